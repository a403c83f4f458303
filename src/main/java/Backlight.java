import javax.microedition.lcdui.Display;

/**
 * The phone's backlight through MIDP 2.0 flashBacklight, where a duration of 0 hands it back.
 */
public final class Backlight {

   public boolean lit;
   private Display display;

   public Backlight(Display display) {
      this.display = display;
   }

   public final void setLit(boolean on) {
      lit = on;
      display.flashBacklight(on ? Integer.MAX_VALUE : 0);
   }

   public final void release() {
      setLit(false);
   }
}
