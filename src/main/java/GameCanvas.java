/*
 * Runs the game loop on gameThread. Each frame stamps frameStart, updates either the menu or the
 * game scene as state selects, draws into the off-screen buffer, copies it to the screen through
 * paint, then sleeps out the rest of an 83 ms budget. pause and hideNotify stop drawing and raise
 * pendingPause; showNotify clears paused. requestExit and shutdown set destroyRequested, which
 * ends the loop, releases the device and tells the MIDlet it is destroyed. Most state is static,
 * so other classes reach it through instance and the static members.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

   // 0 = menu, 1 = in game
   public static byte state;
   public Thread gameThread; 
   public static MainMenu menu;   
   public static GameScene gameScene;   

   public Thread timerThread;
   
   public static Random random;
   public static long frameStart;
   
   public static Backlight device;
   /**
    * Set by hideNotify and consumed by update, which then picks the menu screen shown after a
    * hide.
    */
   public boolean hidden = false;
   // Set by the phone's threads while the game loop polls them, so no copy of them may be cached.
   public volatile boolean pendingPause = false;
   public volatile boolean paused = false;
   /**
    * Set only as run's last step; shutdown spins until it turns true.
    */
   public boolean stopped = false;
   public static boolean finished = false;
   public volatile boolean destroyRequested = false;
   /**
    * Set by showNotify and never cleared, so resume starts gameThread only before the first
    * showNotify. A Thread cannot be started twice.
    */
   public boolean showing = false;
      
   public static Image buffer;
   public static Graphics bufferGraphics;   

   public static BitmapFont font;
   public static BitmapFont numberFont;

   public static JewelQuestdbi midlet;

   public static GameCanvas instance;
   public static boolean pendingMenu;
   public static boolean pendingRetry;
   public static int screenWidth;
   public static int screenHeight;
   
   public static KeyState keys;

   static {
      // At class load no canvas is registered with FrameTimer yet, so this call never waits.
      random = new Random(FrameTimer.getGameTime());
   }
   
   public GameCanvas(JewelQuestdbi midlet) {
      super();

      setFullScreenMode(true);
      screenWidth = getWidth();
      screenHeight = getHeight();

      instance = this;
      pendingMenu = false;

      // Full-screen buffer that all rendering targets; paint only copies it.
      GameCanvas.buffer = Image.createImage(screenWidth, screenHeight);
      GameCanvas.bufferGraphics = GameCanvas.buffer.getGraphics();
      GameCanvas.bufferGraphics.setClip(0,0, screenWidth, screenHeight);

      GameCanvas.midlet = midlet;

      font = new BitmapFont("/pics/fnt1.png", "/fnt1.font", "/fnt1.def");
      font.load("/data/en.dat");

      // If the number font fails to build, the main font is used for numbers as well.
      try {
	 numberFont = new BitmapFont("/pics/numbers.png", 
					"/numbers.font", "/fnt1.def");
	 numberFont.setFallback(font);
      } catch (Exception e) {
	 numberFont = font;
      }

      menu = new MainMenu();
      menu.init();
      enterMenu();
      
      gameThread = new Thread(this);
      keys = new KeyState(this);
      device = DeviceFactory.create();
      
      // The backlight follows Settings flag 1.
      if (Settings.isEnabled(1)) {
	 device.setLit(true);
      }
      else {
	 device.setLit(false);
      }
      
      Settings.select(-1);
      
      // Each canvas starts one watchdog thread, which runs from here on.
      if (timerThread == null) {
	 timerThread = new Thread(new FrameTimer(this));
         timerThread.start();
      } 
   }

   public final static void initGameScene() {
      gameScene = new GameScene();
   }   

   public final void run() {
      finished = false;
      while(!finished) {
	 if (!paused) {
	    update();
	    renderState();
	    // Checked again because a hide during update or render may have paused the canvas; in that
	    // case repaint is skipped.
	    if (!paused) {
	       repaint();
	       serviceRepaints();
	    }
	 }
	 // Handled even while paused: it stops the game scene and drops the keys pressed before the
	 // pause.
	 if (pendingPause) {
	    pendingPause = false;
	    if (gameScene != null) {
	       gameScene.stop();
	    }
	    keys.clearKeys(); 
	 }
	 // The loop finishes the current frame and sleep before exiting.
	 if (destroyRequested) {
	    finished = true;
	 }
	 // An 83 ms budget gives about 12 frames per second (1000 / 83 ≈ 12).
	 sleepFrame(83);	 
      }
      device.release();
      stopped = true;
      midlet.notifyDestroyed();
   }

   public final void paint(Graphics g) {
      if (!paused) {
	 g.setClip(0, 0, screenWidth, screenHeight);
	 g.drawImage(buffer, 0,0, Graphics.TOP | Graphics.LEFT);
      }     
   }

   /**
    * Static helpers that draw into and clip the shared buffer, not the screen.
    */
   public final static void drawToBuffer(Image image, int x, int y) {
      bufferGraphics.drawImage(image,x,y, 
                               Graphics.TOP | Graphics.LEFT);
   }

   public final static void setClipRect(int x, int y, int w, int h) {
      bufferGraphics.setClip(x,y,w,h);
   }
   
   public final synchronized void keyPressed(int keyCode) {
      keys.updateKeys(keyCode);
   }

   public final void keyReleased(int keyCode) {
   }

   public final void resume() {
      keys.clearKeys();
      if (!paused && !showing) {
	 gameThread.start();
      }
   }
   
   public final void pause() {
      if (!paused) {
	 paused = true;
	 pendingPause = true;
      }
   }

   /**
    * Busy-waits until run has released the device and set stopped.
    */
   public final void shutdown() {
      pause();
      destroyRequested = true;
      while(!stopped) {
         Thread.yield();
      }
      gameThread = null;
   }

   private final synchronized void update() {

      frameStart = FrameTimer.getGameTime();

      switch(state) {
      case 0:
	 if (hidden) {
	    hidden = false;
	    // A hide while in the menu sends the menu to screen 24.
	    MainMenu.setScreen(24);
	 }
	 menu.update();
	 if (menu.exitRequested) {
	    menu.exitRequested = false;
	    // Device released before state switches to the game scene.
	    device.release();
	    enterGame();
	 }
	 break;
      case 1:
	 gameScene.update();
	 if (gameScene.finishRequested) {
	    gameScene.finishRequested = false;
	    enterMenu();
	    // The first matching case wins: hidden, then pendingRetry, then pendingMenu, else screen
	    // 1. Each flag is cleared when used.
	    if (hidden) {
	       hidden = false;
	       MainMenu.setScreen(1);
	       MainMenu.setScreen(24);
	    }
	    else if (pendingRetry) {
	       pendingRetry = false;
	       MainMenu.setScreen(22);
	    }
	    else if (pendingMenu) {
	       pendingMenu = false;
	       MainMenu.setScreen(1);
	       menu.reset();
	    }
	    else {
	       MainMenu.setScreen(1);
	    }
	    // Restores the full clip, since the scene may have narrowed it through setClipRect.
	    bufferGraphics.setClip(0,0,screenWidth,screenHeight);
	 }
      	 break;
      }
      // Keys are cleared after every update, so a press is seen by at most one frame. keyPressed
      // waits for a running update, so a press is not cleared before a frame has seen it.
      keys.clearKeys();
   }   
   
   private final void sleepFrame(int frameBudget) {
      try {
         // Example: with a budget of 83 and 30 ms elapsed, it sleeps 53 ms; at 83 ms or more it
         // does not sleep. Stalls found by FrameTimer are not counted as elapsed time.
         long lapsedTime = FrameTimer.getGameTime() - frameStart;
	 int amt = (int)(frameBudget - lapsedTime);
	 if (amt > 0) {
	    Thread.sleep(amt);
	 }
      }
      catch(InterruptedException e) {
         DeviceFactory.report(e);
      }
   }

   private final void renderState() {
      switch(state) {
      case 0:
	 menu.render();
	 break;
      case 1:
	 gameScene.render();
	 break;
      default:
	 break;
      }
   }
   
   public final static void enterGame() {
      state = 1;
   }

   public final static void enterMenu() {
      state = 0;
   }   

   /**
    * Same flags that shutdown sets, but it returns at once; the loop exits on its next pass.
    */
   public final static void requestExit() {
      instance.pendingPause = true;
      instance.destroyRequested = true;
   }   
   
   /**
    * Let FrameTimer run the platform's visibility callbacks directly.
    */
   public final void hideNow() {
      hideNotify();
   }
   
   public final void showNow() {
      showNotify();
   }

   public final void hideNotify() {
      hidden = true;
      if (device != null) {
	 device.release();
      }
      pause();
   }

   public final void showNotify() {
      // Resetting frameStart makes the next sleepFrame measure from the resume.
      frameStart = FrameTimer.getGameTime();
      showing = true;
      paused = false;
   }

   /**
    * Stall threshold in milliseconds, used both by FrameTimer's watchdog and by getGameTime.
    */
   public final long getWaitTimeout() {
      return 2000;
   }
}
