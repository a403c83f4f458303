import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A font drawn from one image strip, its glyphs side by side. The charset file holds the
 * characters in glyph order; the metrics file the height, then each glyph's width, a line each.
 * A character past the listed widths has no glyph here and goes to the fallback font.
 * The font also holds the string table that every text on screen comes from.
 */
public final class BitmapFont {

   private Image strip;
   private String charset;
   private int height;
   private int[] widths;
   private int[] offsets;
   private String[] strings;
   private BitmapFont fallback;

   public BitmapFont(String image, String metrics, String charsetFile) {
      try {
         strip = Image.createImage(image);
      }
      catch (Exception e) {
         throw new RuntimeException(image);
      }
      charset = lines(charsetFile)[0];
      String[] sizes = lines(metrics);
      height = Integer.parseInt(sizes[0]);
      widths = new int[sizes.length - 1];
      offsets = new int[widths.length];
      for (int i = 0, x = 0; i < widths.length; x += widths[i++]) {
         widths[i] = Integer.parseInt(sizes[i + 1]);
         offsets[i] = x;
      }
   }

   /* The lines of a UTF-8 resource, each ended by a newline; a missing or unreadable one throws.
    */
   private final String[] lines(String path) {
      try {
         InputStream in = getClass().getResourceAsStream(path);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         for (int b = in.read(); b >= 0; b = in.read()) {
            out.write(b);
         }
         in.close();
         String text = new String(out.toByteArray(), "UTF-8");
         Vector lines = new Vector();
         int start = 0;
         for (int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n', start)) {
            lines.addElement(text.substring(start, end));
            start = end + 1;
         }
         String[] result = new String[lines.size()];
         lines.copyInto(result);
         return result;
      }
      catch (Exception e) {
         throw new RuntimeException(path);
      }
   }

   public final void load(String path) {
      strings = lines(path);
   }

   public final String get(int index) {
      return strings[index];
   }

   public final void setFallback(BitmapFont font) {
      fallback = font;
   }

   public final int getHeight() {
      return height;
   }

   private final int glyph(char c) {
      int index = charset.indexOf(c);
      return index < widths.length ? index : -1;
   }

   public final int stringWidth(String text) {
      int width = 0;
      for (int i = 0; i < text.length(); i++) {
         int index = glyph(text.charAt(i));
         if (index >= 0) {
            width += widths[index];
         }
         else if (fallback != null) {
            width += fallback.stringWidth(text.substring(i, i + 1));
         }
      }
      return width;
   }

   public final void drawString(String text, int x, int y) {
      for (int i = 0; i < text.length(); i++) {
         int index = glyph(text.charAt(i));
         if (index >= 0) {
            // Only the glyph's cell of the strip shows through the clip.
            GameCanvas.setClipRect(x, y, widths[index], height);
            GameCanvas.drawToBuffer(strip, x - offsets[index], y);
            x += widths[index];
         }
         else if (fallback != null) {
            String one = text.substring(i, i + 1);
            fallback.drawString(one, x, y);
            x += fallback.stringWidth(one);
         }
      }
      GameCanvas.setClipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }
}
