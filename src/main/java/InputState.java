/**
 * Keeps a global key bitmask. setKey, called for each key event, sets or clears the bit that
 * keyToMask gives for a key code; codes can share a bit (-5 and 53 both give 65536), and codes
 * mapped to 0 change nothing. poll, called once per frame, copies the mask to keysDown and sets
 * justPressed to bits that are down now but were not at the previous poll. After suspend, all key
 * bits are cleared, and isJustPressed and isHeld report false until after a poll finds no key
 * held. Only those two checks test active; code that reads justPressed or keysDown directly does
 * not.
 */
public final class InputState
{
	private static boolean pending = false;
	    private static boolean active = true;
	    private static byte state = 0; // 0=active, 1=transitioning
	
	    private static int pressed = 0;
	    static int justPressed = 0;
	    static int keysDown = 0;
	    private static int previousKeys = 0;
	
	    static void suspend() {
	        active = false;
	        clearKeys();
	        state = 1;
	    }
	
	    private static void clearKeys() {
	        pressed = 0;
	        keysDown = 0;
	        justPressed = 0;
	        previousKeys = 0;
	    }
	
	    static boolean isJustPressed(int key) {
	        return (key & justPressed) != 0 && active;
	    }
	
	    static boolean isHeld(int key) {
	        return (key & keysDown) != 0 && active;
	    }
	
	    static void poll() {
	        keysDown = pressed;
	        justPressed = keysDown & (~previousKeys);
	        previousKeys = keysDown;
	        active = true;
	
	        // The first poll after suspend only arms pending. Later polls keep input disabled
	        // until all keys are up, then clear pending, so the next poll counts presses afresh.
	        if (state != 0) {
	            state = 0;
	            pending = true;
	            active = false;
	            clearKeys();
	        } else if (pending) {
	            active = false;
	            if (keysDown == 0) {
	                pending = false;
	                clearKeys();
	            }
	        }
	    }
	
	    static void setKey(int key, boolean isDown) {
	        if (isDown) {
	            pressed |= keyToMask(key);
	        } else {
	            pressed &= ~keyToMask(key);
	        }
	    }
	
	    private static final int keyToMask(int k) {
	        switch (k) {
	            case -6:
	                return 131072;
	            case -7:
	                return 262144;
	            case -5:
	                return 65536;
	            case -2:
	                return 32768;
	            case -3:
	                return 8192;
	            case -4:
	                return 16384;
	            case -1:
	                return 4096;
	            case 35:
	            	return 128;
	            case 42:
	            	return 64;
	            case 53:
	            	return 65536;
	            case 56:
	            	return 32768;
	            case 54:
	            	return 16384;
	            case 52:
	            	return 8192;
	            case 50:
	            	return 4096;
	            case 48:
	            	return 32;
	            case 57:
	            	return 16;
	            case 55:
	            	return 0;
	            case 51:
	            	return 0;
	            case 49:
	            	return 0;
	            default:
	                return 0;
	        }
	    }

}
