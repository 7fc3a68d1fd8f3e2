package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key state read once per frame. Scenes feed the raw key codes with press and release; update
 * latches the presses of the last frame. Mask bits: digit n is 1 << n, '#' 1024, '*' 2048, up 4096,
 * down 8192, left 16384, right 32768, left soft key 65536, right soft key 131072, fire 262144.
 */
public final class KeyInput {
	// Frames a key must be held before isRepeated reports it again.
	private static final int REPEAT_DELAY = 5;

	private static int held;
	private static int latched;
	private static int pressed;
	private static int heldFrames;

	private KeyInput() {
	}

	/**
	 * Standard MIDP key codes: -1 to -4 are the arrows, -5 fire, -6 and -7 the soft keys.
	 */
	private static int maskOf(int keyCode) {
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			return 1 << (keyCode - Canvas.KEY_NUM0);
		}
		switch (keyCode) {
		case Canvas.KEY_POUND:
			return 1024;
		case Canvas.KEY_STAR:
			return 2048;
		case -1:
			return 4096;
		case -2:
			return 8192;
		case -3:
			return 16384;
		case -4:
			return 32768;
		case -6:
			return 65536;
		case -7:
			return 131072;
		case -5:
			return 262144;
		default:
			return 0;
		}
	}

	public static final synchronized void press(int keyCode) {
		int mask = maskOf(keyCode);
		// latched keeps a press even when the key is released before the next update, so a quick
		// tap between frames still counts.
		held |= mask;
		latched |= mask;
	}

	public static final synchronized void release(int keyCode) {
		held &= ~maskOf(keyCode);
	}

	/**
	 * Makes the presses since the last update visible to isPressed for one frame.
	 */
	public static final synchronized void update() {
		// Presses latched since the last update become visible here, and the latch starts over for
		// the next frame.
		pressed = latched;
		latched = 0;
		// heldFrames counts only frames with a key held and no new press; a new press starts it
		// over.
		heldFrames = (held != 0 && pressed == 0) ? heldFrames + 1 : 0;
	}

	public static final boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	/**
	 * True on the frame a key is pressed and on every frame once it has been held a while.
	 */
	public static final boolean isRepeated(int mask) {
		// With REPEAT_DELAY 5, a held key repeats from the sixth frame after its last press on.
		return isPressed(mask) || ((held & mask) != 0 && heldFrames > REPEAT_DELAY);
	}

	/**
	 * clear forgets held keys but keeps presses already latched; reset does the reverse.
	 */
	public static final synchronized void clear() {
		held = 0;
		heldFrames = 0;
	}

	public static final synchronized void reset() {
		latched = 0;
		pressed = 0;
	}
}
