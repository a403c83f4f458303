/*
 * Drives the menus by key codes on the running MIDlet. It checks that the highlight moves and
 * wraps and that Play starts a board. It checks that the backlight option is applied and survives
 * a restart, and that exit and destroy both release the backlight. It checks that a hide and show
 * pass through the paused screen, and that lobby mode binds the device factory.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends Phone {

   @Test
   public void startsOnMainMenuWithVersionAndRunningLoop() throws Exception {
      start("");
      waitMenu(1);
      assertEquals("1.0.0", JewelQuestdbi.gameVersion);
      assertEquals("Play", GameCanvas.font.get(0));
      long frame = GameCanvas.frameStart;
      waitFor(() -> GameCanvas.frameStart != frame);
   }

   @Test
   public void highlightMovesAndWrapsAndPlayStartsBoard() throws Exception {
      start("");
      // -2 moves down to 1, '2' moves up to 0, and -1 wraps up to 2 of the three main items; '8'
      // wraps down to 0, where '5' chooses Play.
      press(-2);
      assertEquals(1, GameCanvas.menu.item);
      press('2');
      assertEquals(0, GameCanvas.menu.item);
      press(-1);
      assertEquals(2, GameCanvas.menu.item);
      press('8');
      press('5');
      waitFor(() -> GameCanvas.state == 1 && GameCanvas.gameScene != null);
   }

   @Test
   public void backlightSettingIsAppliedAndReadAtNextStart() throws Exception {
      start("");
      assertFalse(GameCanvas.device.lit);
      press(-2);
      // Item 1 opens options, where row 0 is highlighted through Settings; fire there toggles flag
      // 1 and lights the screen.
      press(-5);
      assertEquals(MainMenu.OPTIONS, MainMenu.screen);
      assertEquals(0, Settings.selected);
      press(-5);
      assertTrue(Settings.isEnabled(1));
      assertTrue(GameCanvas.device.lit);
      press(-6);
      waitMenu(1);
      assertEquals(-1, Settings.selected);
      // The flag is read back from the record store when the MIDlet starts again.
      restart();
      assertTrue(GameCanvas.device.lit);
   }

   @Test
   public void exitEndsLoopAndReleasesBacklight() throws Exception {
      start("");
      GameCanvas canvas = GameCanvas.instance;
      GameCanvas.device.setLit(true);
      // Up from Play wraps to Exit.
      press(-1);
      press(-5);
      waitFor(() -> canvas.stopped);
      assertFalse(GameCanvas.device.lit);
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof JewelQuestdbi);
   }

   @Test(timeout = 10000)
   public void destroyAppOfPausedMidletWaitsForLoopAndReleasesBacklight() throws Exception {
      start("");
      GameCanvas.device.setLit(true);
      MIDletBridge.getMIDletAccess().pauseApp();
      // The loop polls while paused, long enough to be compiled.
      Thread.sleep(2000);
      MIDletBridge.getMIDletAccess().destroyApp(true);
      assertTrue(GameCanvas.instance.stopped);
      assertFalse(GameCanvas.device.lit);
   }

   @Test
   public void hideReleasesBacklightAndContinueGoesBack() throws Exception {
      start("");
      press(-2);
      press(-5);
      GameCanvas.device.setLit(true);
      GameCanvas.instance.hideNotify();
      assertFalse(GameCanvas.device.lit);
      // After a hide the paused screen shows, and choosing its item returns to the screen before
      // it, here options.
      GameCanvas.instance.showNotify();
      waitMenu(24);
      press(-5);
      waitMenu(MainMenu.OPTIONS);
   }

   @Test
   public void lobbyModeBindsFactoryBeforeCanvas() throws Exception {
      start("PCS-Game-Lobby-URI: lobby\n");
      assertTrue(JewelQuestdbi.lobbyMode);
      assertSame(GameCanvas.midlet, DeviceFactory.midlet);
      waitMenu(1);
   }
}
