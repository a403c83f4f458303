/*
 * Turns key press codes into bits of one static mask that the game polls each frame. For digits,
 * star, pound and a few raw codes, updateKeys ORs in a fixed value and returns. Any other code
 * goes through getGameAction to a direction, fire or game-button bit. getKeyMask tests bits, and
 * GameCanvas calls clearKeys after each update and on pause.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyState {
   public static final int UP = 0x1;
   public static final int RIGHT = 0x8;
   public static final int DOWN = 0x2;
   public static final int LEFT = 0x4;
   public static final int POUND = 0x80;

   public static final int ONE = 0x100;
   /**
    * Some digits carry a direction bit too: TWO 0x201 holds UP 0x1, FOUR 0x804 holds LEFT 0x4, SIX
    * 0x2008 holds RIGHT 0x8 and EIGHT 0x8002 holds DOWN 0x2. FIVE 0x1010 holds 0x10, the bit that
    * FIRE sets.
    */
   public static final int TWO = 0x201;
   public static final int THREE = 0x400;
   public static final int FOUR = 0x804;
   public static final int FIVE = 0x1010;
   public static final int SIX = 0x2008;
   public static final int SEVEN = 0x4000;
   public static final int EIGHT = 0x8002;
   public static final int NINE = 0x10000;
   public static final int STAR = 0x20;
   public static final int ZERO = 0x40;
   public static final int SOFTRIGHT = 0x40000;
   public static final int SOFTLEFT = 0x20000;

   /**
    * Set along with a direction bit only when the direction came from getGameAction, never from a
    * digit.
    */
   public static final int FIREUP = 0x100000;
   public static final int FIREDOWN = 0x200000;
   public static final int FIRELEFT = 0x400000;
   public static final int FIRERIGHT = 0x800000;

   public static GameCanvas canvas;
   /**
    * Shared by all instances; keyPressed writes it on the event thread, and the game thread reads
    * and clears it.
    */
   public static int keyMask;

   public KeyState(GameCanvas canvas) {
      KeyState.canvas = canvas;
   }
   
   public final void updateKeys(int keyCode) {

      int gameKey = canvas.getGameAction(keyCode);
      boolean processKey = true;
      
      switch(keyCode) {
      case Canvas.KEY_NUM1:
	 keyMask |= ONE;
	 processKey = false;
	 break;
      case Canvas.KEY_NUM2:
	 keyMask |= TWO;
	 processKey = false;
	 break;
      case Canvas.KEY_NUM3:
	 keyMask |= THREE;
	 processKey = false;
	 break;
      case Canvas.KEY_NUM4:
	 keyMask |= FOUR;
	 processKey = false;
	 break;
      case Canvas.KEY_NUM5:
	 keyMask |= FIVE;
	 processKey = false;
	 break;
      case Canvas.KEY_NUM6:
	 keyMask |= SIX;
	 processKey = false;
	 break;
      case Canvas.KEY_NUM7:
	 keyMask |= SEVEN;
	 processKey = false;
	 break;
      case Canvas.KEY_NUM8:
	 keyMask |= EIGHT;
	 processKey = false;
	 break;
      case Canvas.KEY_NUM9:
	 keyMask |= NINE;
	 processKey = false;
	 break;
      case Canvas.KEY_STAR:
	 keyMask |= STAR;
	 processKey = false;
	 break;	      
      case Canvas.KEY_NUM0:
	 keyMask |= ZERO;
	 processKey = false;
	 break;
      case Canvas.KEY_POUND:
	 keyMask |= POUND;
	 processKey = false;
	 break;
      // -7 and -6 set SOFTRIGHT and SOFTLEFT; 5457 and 5458 set 0x20000000 and 0x40000000. Like
      // the digits, they skip the game-action mapping.
      case -7:
	 keyMask |= SOFTRIGHT;
	 processKey = false;
	 break;
      case -6:
	 keyMask |= SOFTLEFT;
	 processKey = false;
	 break;
      case 5457:
	 keyMask |= 0x20000000;
	 processKey = false;
	 break;
      case 5458:
	 keyMask |= 0x40000000;
	 processKey = false;
	 break;
      }
      
      if (processKey == false) {
	 return;
      }
      
      // Reached only by codes not matched above. FIRE sets 0x10 and 0x10000000, and GAME_A to
      // GAME_D set 0x1000000 through 0x8000000. A code with no game action adds nothing.
      switch(gameKey) {
      case Canvas.LEFT:
	 keyMask |= LEFT;
	 if (keyCode == Canvas.KEY_NUM4) {
	    break;
	 }
	 keyMask |= FIRELEFT;
	 break;
      case Canvas.RIGHT:
	 keyMask |= RIGHT;
	 if (keyCode == Canvas.KEY_NUM6) {
	    break;
	 }
	 keyMask |= FIRERIGHT;
	 break;
      case Canvas.UP:
	 keyMask |= UP;
	 if (keyCode == Canvas.KEY_NUM2) {
	    break;
	 }
	 keyMask |= FIREUP;
	 break;
      case Canvas.DOWN:
	 keyMask |= DOWN;
	 if (keyCode == Canvas.KEY_NUM8) {
	    break;
	 }
	 keyMask |= FIREDOWN;
	 break;
      case Canvas.FIRE:
	 keyMask |= 0x10;
	 if (keyCode != Canvas.KEY_NUM5) {
	    keyMask |= 0x10000000;
	 }
	 break;
      case Canvas.GAME_A:
	 keyMask |= 0x1000000;
	 break;
      case Canvas.GAME_B:
	 keyMask |= 0x2000000;
	 break;
      case Canvas.GAME_C:
	 keyMask |= 0x4000000;
	 break;	      
      case Canvas.GAME_D:
	 keyMask |= 0x8000000;
	 break;
      }
   
   }

   public final void clearKeys() {
      keyMask = 0;
   }

   /**
    * Nonzero when any requested bit is set. For example, after pressing 2, getKeyMask(UP) is 0x201
    * & 0x1 = 1 and getKeyMask(LEFT | RIGHT) is 0.
    */
   public final static int getKeyMask(int mask) {
      return (keyMask & mask);
   }
   
}
