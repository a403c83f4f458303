/*
 * Measures stalls of the game thread and keeps them out of game time. The run loop, started on its
 * own thread by GameCanvas, sleeps in 200 ms steps. When one step takes longer than the canvas
 * wait timeout, it sets paused, wakes any waiter and sends the canvas through hideNow and showNow.
 * getGameTime is called by the game loop and takes the stalled time out of the clock it returns.
 * All fields are static, so every instance and thread shares one clock.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class FrameTimer extends Canvas implements Runnable {

   public static long pausedTotal;
   public static long lastTick;
   public static Object lock;
   public static GameCanvas gameCanvas;
   public static boolean paused;
   
   static {
      pausedTotal = 0;
      lastTick = -1;
      lock = new Object();
      paused = false;
   }      

   public FrameTimer(GameCanvas canvas) {
      gameCanvas = canvas;
   }
   
   /* Current time minus the time lost to detected stalls.
    */
   public final static long getGameTime() {
      long now = System.currentTimeMillis();

      // A caller whose gap since its last call exceeds the timeout waits until the watchdog's next
      // notifyAll. The watchdog calls notifyAll on every cycle, which lets it set paused before
      // the check below.
      if (!paused && gameCanvas != null && lastTick != -1 && 
	  (now - lastTick) > gameCanvas.getWaitTimeout()) {
	 synchronized(lock) {
	    try {
	       lock.wait();
	    }
	    catch(Exception e) { }
	 }
      }
      
      if (paused) {
	 // Example: lastTick 1000, now 4500 and pausedTotal 0 give pausedTotal 3500 and a return of
	 // 1000, as if the stall had taken no time.
	 pausedTotal += now - lastTick;
	 paused = false;
      }
      
      // Reread after any wait, so that the time spent waiting does not count toward the next
      // call's gap.
      lastTick = System.currentTimeMillis();      
      return now - pausedTotal;
   }

   /* Detects stalls longer than the wait timeout and forces a
    * hide/show cycle on the canvas.
    */
   public final void run() {
      while(true) {
	 try {
	    long last = System.currentTimeMillis();
	    Thread.sleep(200);
	    
	    long now = System.currentTimeMillis();
	    
	    if ((now - last) > gameCanvas.getWaitTimeout()) {
	       paused = true;

	       synchronized(lock) {
		  lock.notifyAll();
	       }
	       
	       // Each of the three 200 ms sleeps spaces out the wake-up, the hide and the show.
	       Thread.sleep(200);
		  
	       try {
		  gameCanvas.hideNow();
	       }
	       catch(Throwable t) { } 
	       
	       try {
		  Thread.sleep(200);
	       }
	       catch(InterruptedException e) { }
	       
	       try {
		  gameCanvas.showNow();
	       }
	       catch(Throwable t) { }		    
	    }
	    else {
	       synchronized(lock) {
		  lock.notifyAll();
	       }
	    }
	 }
	 catch(Throwable t) { 
	 }
      }
   }

   public final void paint(Graphics g) { }
   
}
