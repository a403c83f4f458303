/*
 * Drives boards through the running MIDlet by key presses and public fields. A swap that makes a
 * run turns its cells gold and refills them, and one that makes none goes back. An all-gold board
 * or a soft key leads to the main menu, a run-down clock to the retry screen, and a pause or a
 * stall ends or holds the board. Cheat keys act only when the JAD turns them on.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class BoardTest extends Phone {

   @Test
   public void swapWithRunClearsToGoldAndRefillsAndOneWithoutGoesBack() throws Exception {
      GameScene board = play("");
      // A board with no run, where swapping cells 2 and 3 lines up three of kind 5 in the top row.
      for (int i = 0; i < 64; i++) {
         // Each cell is (x + 2y) mod 6, so row neighbours differ by 1 and column neighbours by 2,
         // and no three alike line up; the top row below becomes 5,5,2,5,4,5,0,1.
         board.cells[i] = (i % 8 + 2 * (i / 8)) % 6;
      }
      board.cells[0] = board.cells[1] = board.cells[3] = 5;
      board.cursor = 63;
      // -5 picks and -3 moves left, swapping cells 63 and 62 to 2,3 → 3,2 in the bottom row; no
      // run forms, so the swap goes back and the score stays 0.
      press(-5);
      press(-3);
      assertEquals(62, board.cursor);
      assertEquals(2, board.cells[62]);
      assertEquals(3, board.cells[63]);
      assertEquals(0, board.score);
      board.cursor = 2;
      press('5');
      press('6');
      assertTrue(board.gold[0] && board.gold[1] && board.gold[2]);
      assertFalse(board.gold[63]);
      // A refill can form more runs, so the score is at least 30 and not exactly 30.
      assertTrue(board.score >= 30);
      for (int kind : board.cells) {
         assertTrue(kind >= 0);
      }
      assertEquals(1, GameCanvas.state);
   }

   @Test
   public void allGoldReturnsToMainMenu() throws Exception {
      GameScene board = play("");
      java.util.Arrays.fill(board.gold, true);
      waitMenu(1);
   }

   @Test
   public void clockOutShowsRetryWhichDealsNewBoardOrGoesToMenu() throws Exception {
      GameScene board = play("");
      board.timeLeft = 0;
      waitMenu(22);
      press(-5);
      waitFor(() -> GameCanvas.state == 1 && GameCanvas.gameScene != board);
      GameCanvas.gameScene.timeLeft = 0;
      waitMenu(22);
      press(-2);
      press(-5);
      waitMenu(1);
   }

   @Test
   public void softKeyQuitsToMainMenuWithHighlightReset() throws Exception {
      play("");
      GameCanvas.menu.item = 2;
      press(-7);
      waitMenu(1);
      assertEquals(0, GameCanvas.menu.item);
   }

   @Test
   public void pauseStopsBoardAndResumeShowsMainMenu() throws Exception {
      GameScene board = play("");
      MIDletBridge.getMIDletAccess().pauseApp();
      waitFor(() -> board.finishRequested);
      assertEquals(1, GameCanvas.state);
      MIDletBridge.getMIDletAccess().startApp();
      waitMenu(1);
   }

   @Test
   public void stallIsLeftOutOfGameTimeAndClockThenPausedScreen() throws Exception {
      GameScene board = play("");
      long timeLeft = board.timeLeft;
      long pausedTotal = FrameTimer.pausedTotal;
      long pid = ProcessHandle.current().pid();
      // The whole JVM is frozen from outside for three seconds, and the clock must lose less than
      // 1.5 s of that time.
      new ProcessBuilder("sh", "-c", "kill -STOP " + pid + "; sleep 3; kill -CONT " + pid).start().waitFor();
      waitMenu(24);
      assertTrue(FrameTimer.pausedTotal - pausedTotal >= 2500);
      assertTrue(timeLeft - board.timeLeft < 1500);
   }

   @Test
   public void cheatKeysEndBoardOnlyWithCheats() throws Exception {
      GameScene board = play("");
      // Without the Cheats attribute neither key ends the board; with it, 5457 wins the board and
      // 5458 runs its clock out.
      press(5457);
      press(5458);
      assertFalse(board.finishRequested);
      play("Cheats: on\n");
      press(5457);
      waitMenu(1);
      press(-5);
      press(5458);
      waitMenu(22);
   }
}
