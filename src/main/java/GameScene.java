import javax.microedition.lcdui.Graphics;

/**
 * One board of 8x8 jewels of 6 kinds, cell x + 8 * y. A run of three or more alike is cleared
 * and the cells under it turn gold; the board is won when every cell is gold before the clock
 * runs out.
 */
public final class GameScene {

   private static final int[] COLORS = {0xE02020, 0x20C020, 0x3060FF, 0xFF8000, 0xC040C0, 0xF0F0F0};

   // The jewel kind of each cell, -1 while it is empty.
   public int[] cells = new int[64];
   public boolean[] gold = new boolean[64];
   public int cursor;
   public boolean picked;
   public int score;
   public long timeLeft = 120000;
   public boolean finishRequested;
   private long lastFrame = GameCanvas.frameStart;

   public GameScene() {
      // A jewel is dealt again while it ends a run to its left or above it.
      for (int i = 0; i < 64; i++) {
         do {
            cells[i] = GameCanvas.random.nextInt(6);
         } while (runAt(i - 2, 1) || runAt(i - 16, 8));
      }
   }

   /* Whether three alike start at cell i and go on by step (1: right, 8: down).
    */
   private final boolean runAt(int i, int step) {
      if (i < 0 || i + 2 * step > 63 || (step == 1 && i % 8 > 5)) {
         return false;
      }
      int kind = cells[i];
      return kind >= 0 && cells[i + step] == kind && cells[i + 2 * step] == kind;
   }

   private final void swap(int a, int b) {
      int kind = cells[a];
      cells[a] = cells[b];
      cells[b] = kind;
   }

   /* Clears every run to gold, lets the jewels above fall and new ones drop in, again while runs
    * form. Returns whether any run was cleared.
    */
   private final boolean clearRuns() {
      boolean cleared = false;
      while (true) {
         boolean[] hit = new boolean[64];
         boolean found = false;
         for (int i = 0; i < 64; i++) {
            for (int step = 1; step <= 8; step += 7) {
               if (runAt(i, step)) {
                  hit[i] = hit[i + step] = hit[i + 2 * step] = found = true;
               }
            }
         }
         if (!found) {
            return cleared;
         }
         cleared = true;
         for (int i = 0; i < 64; i++) {
            if (hit[i]) {
               gold[i] = true;
               score += 10;
               cells[i] = -1;
            }
         }
         for (int x = 0; x < 8; x++) {
            int to = 56 + x;
            for (int from = to; from >= 0; from -= 8) {
               if (cells[from] >= 0) {
                  cells[to] = cells[from];
                  to -= 8;
               }
            }
            for (; to >= 0; to -= 8) {
               cells[to] = GameCanvas.random.nextInt(6);
            }
         }
      }
   }

   /* Called when the MIDlet is paused or hidden: the board ends.
    */
   public final void stop() {
      finishRequested = true;
   }

   public final void update() {
      if (finishRequested) {
         return;
      }
      // Game time leaves out stalls, so they do not run the clock down.
      timeLeft -= GameCanvas.frameStart - lastFrame;
      lastFrame = GameCanvas.frameStart;
      if (JewelQuestdbi.cheatsEnabled) {
         if (KeyState.getKeyMask(0x20000000) != 0) {
            for (int i = 0; i < 64; i++) {
               gold[i] = true;
            }
         }
         if (KeyState.getKeyMask(0x40000000) != 0) {
            timeLeft = 0;
         }
      }
      int x = cursor % 8;
      int y = cursor / 8;
      int to = cursor;
      if (KeyState.getKeyMask(KeyState.LEFT) != 0 && x > 0) {
         to--;
      }
      else if (KeyState.getKeyMask(KeyState.RIGHT) != 0 && x < 7) {
         to++;
      }
      else if (KeyState.getKeyMask(KeyState.UP) != 0 && y > 0) {
         to -= 8;
      }
      else if (KeyState.getKeyMask(KeyState.DOWN) != 0 && y < 7) {
         to += 8;
      }
      if (KeyState.getKeyMask(0x10) != 0) {
         picked = !picked;
      }
      else if (to != cursor) {
         if (picked) {
            swap(cursor, to);
            // A swap that makes no run goes back.
            if (!clearRuns()) {
               swap(cursor, to);
            }
            picked = false;
         }
         cursor = to;
      }
      boolean won = true;
      for (int i = 0; i < 64; i++) {
         won &= gold[i];
      }
      if (KeyState.getKeyMask(KeyState.SOFTLEFT | KeyState.SOFTRIGHT) != 0) {
         GameCanvas.pendingMenu = true;
         finishRequested = true;
      }
      else if (won) {
         finishRequested = true;
      }
      else if (timeLeft <= 0) {
         GameCanvas.pendingRetry = true;
         finishRequested = true;
      }
   }

   public final void render() {
      Graphics g = GameCanvas.bufferGraphics;
      int width = GameCanvas.screenWidth;
      g.setColor(0);
      g.fillRect(0, 0, width, GameCanvas.screenHeight);
      int left = (width - 160) / 2;
      for (int i = 0; i < 64; i++) {
         int x = left + i % 8 * 20;
         int y = 40 + i / 8 * 20;
         if (gold[i]) {
            g.setColor(0xC8A000);
            g.fillRect(x, y, 20, 20);
         }
         g.setColor(COLORS[cells[i]]);
         g.fillArc(x + 3, y + 3, 14, 14, 0, 360);
         if (i == cursor) {
            g.setColor(picked ? 0xFF0000 : 0xFFFFFF);
            g.drawRect(x, y, 19, 19);
         }
      }
      BitmapFont font = GameCanvas.font;
      BitmapFont numbers = GameCanvas.numberFont;
      int line = 6 + font.getHeight();
      String time = font.get(10);
      String seconds = String.valueOf((timeLeft + 999) / 1000);
      font.drawString(font.get(9), 2, 4);
      numbers.drawString(String.valueOf(score), 2, line);
      font.drawString(time, width - 2 - font.stringWidth(time), 4);
      numbers.drawString(seconds, width - 2 - numbers.stringWidth(seconds), line);
   }
}
