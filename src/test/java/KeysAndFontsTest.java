/*
 * Checks key handling and bitmap text with the game loop stopped, so that the key mask and the
 * draw buffer keep what a test sets. It covers each key code's bits, a press lasting one frame
 * once the loop runs again, the number font falling back to the main font, and a missing font
 * resource throwing.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class KeysAndFontsTest extends Phone {

   /** Stops the loop's updates and drawing, so that keys and the buffer stay as the test leaves them. */
   private static GameCanvas paused() throws Exception {
      start("");
      GameCanvas canvas = GameCanvas.instance;
      canvas.pause();
      waitFor(() -> !canvas.pendingPause);
      return canvas;
   }

   @Test
   public void keyCodesSetTheirBitsAndAPressLastsOneFrame() throws Exception {
      GameCanvas canvas = paused();
      int[][] cases = {{Canvas.KEY_NUM2, KeyState.TWO}, {Canvas.KEY_NUM5, KeyState.FIVE},
         {Canvas.KEY_STAR, KeyState.STAR}, {Canvas.KEY_POUND, KeyState.POUND}, {-6, KeyState.SOFTLEFT},
         {-7, KeyState.SOFTRIGHT}, {-1, KeyState.UP | KeyState.FIREUP}, {-5, 0x10000010}, {5458, 0x40000000}};
      // The keys are cleared before each code, so the mask must equal that code's bits exactly; -1
      // also sets FIREUP.
      for (int[] c : cases) {
         canvas.keys.clearKeys();
         canvas.keyPressed(c[0]);
         assertEquals(c[1], KeyState.keyMask);
      }
      canvas.keys.clearKeys();
      canvas.showNotify();
      // showNotify restarts the loop, and one press moves the highlight by only one row over 250
      // ms.
      press(-2);
      assertEquals(1, GameCanvas.menu.item);
   }

   @Test
   public void numberFontDrawsDigitsAndFallsBackToMainFont() throws Exception {
      paused();
      GameCanvas.bufferGraphics.setColor(0);
      GameCanvas.bufferGraphics.fillRect(0, 0, 40, 20);
      GameCanvas.numberFont.drawString("1A", 0, 0);
      int[] pixels = new int[3];
      // Reads row 5 of the buffer at x = 3 inside the digit, at x = 9 inside the fallback 'A', and
      // at x = 14 past both glyphs.
      GameCanvas.buffer.getRGB(pixels, 0, 3, 3, 5, 1, 1);
      GameCanvas.buffer.getRGB(pixels, 1, 3, 9, 5, 1, 1);
      GameCanvas.buffer.getRGB(pixels, 2, 3, 14, 5, 1, 1);
      assertEquals(0xFFE040, pixels[0] & 0xFFFFFF);
      assertEquals(0xFFFFFF, pixels[1] & 0xFFFFFF);
      assertEquals(0, pixels[2] & 0xFFFFFF);
   }

   @Test
   public void missingFontResourceThrows() throws Exception {
      start("");
      assertThrows(RuntimeException.class, () -> new BitmapFont("/pics/none.png", "/numbers.font", "/fnt1.def"));
      assertThrows(RuntimeException.class, () -> new BitmapFont("/pics/numbers.png", "/none.font", "/fnt1.def"));
   }
}
