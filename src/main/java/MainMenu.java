import javax.microedition.lcdui.Graphics;

/**
 * The menu screens by number: 1 main, 2 options, 22 retry after the clock ran out, 24 paused
 * after a hide. Up/down (or 2/8) move the highlight, fire (or 5) chooses.
 */
public final class MainMenu {

   public static final int OPTIONS = 2;

   // Each screen's items, as rows of the string table.
   private static final int[] MAIN = {0, 1, 2};
   private static final int[] OPTION_ROWS = {3};
   private static final int[] RETRY = {6, 7};
   private static final int[] PAUSED = {8};

   public static int screen;
   public static int previous;
   public int item;
   public boolean exitRequested;
   // The backlight flag the options screen shows, read from the record store only when it changes.
   private boolean backlight;

   public final void init() {
      setScreen(1);
   }

   public final void reset() {
      item = 0;
   }

   public final static void setScreen(int next) {
      if (next != screen) {
         previous = screen;
         screen = next;
      }
   }

   private final static int[] items() {
      switch (screen) {
      case 1:
         return MAIN;
      case 22:
         return RETRY;
      case 24:
         return PAUSED;
      default:
         return OPTION_ROWS;
      }
   }

   public final void update() {
      int count = items().length;
      // The highlight is kept from screen to screen, so a shorter list wraps it.
      item %= count;
      if (KeyState.getKeyMask(KeyState.UP) != 0) {
         item = (item + count - 1) % count;
      }
      if (KeyState.getKeyMask(KeyState.DOWN) != 0) {
         item = (item + 1) % count;
      }
      if (screen == OPTIONS) {
         Settings.select(item);
         if (KeyState.getKeyMask(KeyState.SOFTLEFT | KeyState.SOFTRIGHT) != 0) {
            Settings.select(-1);
            setScreen(1);
         }
      }
      if (KeyState.getKeyMask(0x10) == 0) {
         return;
      }
      if (screen == 1 && item == 1) {
         backlight = Settings.isEnabled(1);
         setScreen(OPTIONS);
      }
      else if (screen == 1 && item == 2) {
         GameCanvas.requestExit();
      }
      else if (screen == 22 && item == 1) {
         setScreen(1);
      }
      else if (screen == 24) {
         setScreen(previous);
      }
      else if (screen == OPTIONS) {
         Settings.toggle(1);
         backlight = Settings.isEnabled(1);
         GameCanvas.device.setLit(backlight);
      }
      else {
         // Play, or Retry: a new board.
         GameCanvas.initGameScene();
         exitRequested = true;
      }
   }

   public final void render() {
      Graphics g = GameCanvas.bufferGraphics;
      BitmapFont font = GameCanvas.font;
      int width = GameCanvas.screenWidth;
      int height = font.getHeight();
      g.setColor(0);
      g.fillRect(0, 0, width, GameCanvas.screenHeight);
      int[] rows = items();
      int lit = screen == OPTIONS ? Settings.selected : item;
      for (int i = 0; i < rows.length; i++) {
         String text = font.get(rows[i]);
         if (screen == OPTIONS) {
            text += " " + font.get(backlight ? 4 : 5);
         }
         int y = 60 + i * 2 * height;
         if (i == lit) {
            g.setColor(0x2050C0);
            g.fillRect(0, y - height / 2, width, 2 * height);
         }
         font.drawString(text, (width - font.stringWidth(text)) / 2, y);
      }
      if (screen == 1) {
         font.drawString(JewelQuestdbi.gameVersion, 2, GameCanvas.screenHeight - height - 2);
      }
   }
}
