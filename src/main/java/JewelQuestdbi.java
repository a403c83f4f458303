/*
 * Entry point. The constructor reads application properties, calls DeviceFactory.setup in lobby
 * mode, then builds the display and GameCanvas. startApp, pauseApp and destroyApp forward to the
 * canvas's resume, pause and shutdown.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class JewelQuestdbi extends MIDlet {
   public static boolean lobbyMode;
   public static boolean cheatsEnabled;
   public static String gameVersion;
   
   public GameCanvas canvas;
   public Display display; 

   public JewelQuestdbi() {
      gameVersion = getAppProperty("MIDlet-Version");
      lobbyMode = getAppProperty("PCS-Game-Lobby-URI") != null;
      cheatsEnabled = getAppProperty("Cheats") != null;
      if(lobbyMode) {
	 DeviceFactory.setup(this);
      }
      display = Display.getDisplay(this);
      canvas = new GameCanvas(this);
   }

   public final void startApp() throws MIDletStateChangeException {
      canvas.resume();
      // MicroEmulator answers setCurrent of the displayable already shown with a late hideNotify,
      // which would leave a resumed canvas paused.
      if (display.getCurrent() != canvas) {
         display.setCurrent(canvas);
      }
      // Called directly, so the canvas is unpaused even when setCurrent was skipped.
      canvas.showNotify();
   }

   public final void pauseApp() {
      canvas.pause();
   }

   public final void destroyApp(boolean unconditional) {
      if(canvas != null) {
	 canvas.shutdown();
         // Cleared so a second destroyApp does not shut the canvas down again.
         canvas = null;
      }
   }   
}
