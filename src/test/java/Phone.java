/*
 * Shared helpers for the game tests: start or restart the MIDlet, enter a board, press a key, and
 * poll until a state holds. Tests read and set the game's static fields, such as
 * GameCanvas.instance, directly while the MIDlet runs.
 */
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's Headless in this JVM, from the built JAD plus attributes. */
public abstract class Phone {

   static void start(String attributes) throws Exception {
      Path jad = Files.createTempFile("jewels", ".jad");
      // The built JAD with extra attribute lines appended, such as the cheat or lobby flag.
      Files.writeString(jad, Files.readString(Path.of("target/jewels.jad")) + attributes);
      GameCanvas old = GameCanvas.instance;
      Headless.main(new String[] {"--appclassloader", "system", "JewelQuestdbi", "--propertiesjad", jad.toString()});
      // A new GameCanvas that is showing means the MIDlet has started.
      waitFor(() -> GameCanvas.instance != old && GameCanvas.instance.showing);
   }

   /** The phone starts the MIDlet again; the record store stays. */
   static void restart() throws InterruptedException {
      GameCanvas old = GameCanvas.instance;
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      waitFor(() -> GameCanvas.instance != old && GameCanvas.instance.showing);
   }

   static GameScene play(String attributes) throws Exception {
      start(attributes);
      press(-5);
      waitFor(() -> GameCanvas.state == 1);
      return GameCanvas.gameScene;
   }

   static void press(int keyCode) throws InterruptedException {
      GameCanvas.instance.keyPressed(keyCode);
      // The pause gives the game loop time to take the key before the next call.
      Thread.sleep(250);
   }

   static void waitMenu(int screen) throws InterruptedException {
      waitFor(() -> GameCanvas.state == 0 && MainMenu.screen == screen);
   }

   static void waitFor(BooleanSupplier condition) throws InterruptedException {
      // Polls every 20 ms, at most 250 times or about five seconds, then fails if the condition
      // still does not hold.
      for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
         Thread.sleep(20);
      }
      assertTrue(condition.getAsBoolean());
   }
}
