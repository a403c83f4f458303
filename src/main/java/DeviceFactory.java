import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Hands the game the phone's backlight, bound to the MIDlet whose Display it lights.
 */
public final class DeviceFactory {

   public static MIDlet midlet;

   public final static void setup(MIDlet owner) {
      midlet = owner;
   }

   public final static Backlight create() {
      // Lobby mode binds the factory before the canvas exists; otherwise the canvas's MIDlet is used.
      if (!JewelQuestdbi.lobbyMode) {
         midlet = GameCanvas.midlet;
      }
      return new Backlight(Display.getDisplay(midlet));
   }

   public final static void report(Throwable t) {
      t.printStackTrace();
   }
}
