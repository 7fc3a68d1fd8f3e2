package org.lorrarix.micro.engine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * The engine's canvas and main loop. It owns the current {@link ProgressScene}: a scene that is set
 * is first loaded in steps ({@link ProgressScene#loadStep(int)} for each step below
 * {@link ProgressScene#getMaxValue()}, with {@link ProgressScene#paintProgress(Graphics, int, int)}
 * painted between steps), then reset and shown, and from then on every frame gets
 * {@link ProgressScene#update()}, the {@link ProgressScene#tick()} and a paint.
 * Keys reach the scene as keyPressed/keyReleased(mask, keyCode), with the mask bits
 * 1 fire, 2 up, 4 down, 8 left, 16 right, 32 '0', 64 to 2048 '1' to '6', 4096 '7', 8192 '8',
 * 16384 '9', 32768 '*', 65536 '#', 131072 left soft key and 262144 right soft key.
 */
public class Layout extends Canvas implements Runnable {
	/**
	 * Set by create; getInstance and current both return it, and both give null before the first
	 * create.
	 */
	private static Layout instance;

	/**
	 * paint sets this font on every frame; defaultFont keeps the font first assigned here.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static Font defaultFont = font;

	/** Engine codes of the part transforms used by Frame, indexed by code, as Sprite transforms. */
	private static final int[] TRANSFORMS = {
		Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180,
		Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_ROT270,
		Sprite.TRANS_ROT180, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR, Sprite.TRANS_NONE,
		Sprite.TRANS_NONE, Sprite.TRANS_NONE, Sprite.TRANS_NONE, Sprite.TRANS_NONE,
		Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT270
	};

	public int width, height, screenWidth, screenHeight, x, y, centerX, centerY;
	public MIDlet midlet;

	private final int leftSoftKey, rightSoftKey;
	/**
	 * Target frame length in milliseconds; run sleeps off whatever part of it a frame leaves.
	 */
	private final int interval = 50;
	private boolean logging;
	private volatile boolean running, paused;
	private Thread thread;

	private ProgressScene scene;
	private ProgressScene nextScene;
	private boolean sceneChanged;
	private int step;
	private boolean loading;

	private Layout(MIDlet midlet, int width, int height, int leftSoftKey, int rightSoftKey) {
		setFullScreenMode(true);
		this.midlet = midlet;
		this.width = this.screenWidth = width;
		this.height = this.screenHeight = height;
		// Halving by shift: a 176 by 208 screen gives a centre of (88, 104).
		this.x = this.centerX = width >> 1;
		this.y = this.centerY = height >> 1;
		this.leftSoftKey = leftSoftKey;
		this.rightSoftKey = rightSoftKey;
	}

	/**
	 * Builds the engine for a screen of width by height with the given soft key codes, and shows it.
	 */
	public static Layout create(MIDlet midlet, int width, int height, int leftSoftKey, int rightSoftKey) {
		instance = new Layout(midlet, width, height, leftSoftKey, rightSoftKey);
		Display.getDisplay(midlet).setCurrent(instance);
		return instance;
	}

	public static Layout getInstance() {
		return instance;
	}

	public static Layout current() {
		return instance;
	}

	public final void setLogging(boolean logging) {
		this.logging = logging;
	}

	/**
	 * Prints an error with the place it happened when logging is on; the level is printed with it.
	 */
	public final void reportError(Throwable t, String where, int level) {
		if (this.logging) {
			System.out.println("[" + level + "] " + where + ": " + t);
			t.printStackTrace();
		}
	}

	/**
	 * Makes scene the current one from the next frame on; it is loaded again from step 0.
	 */
	public final synchronized void setScene(ProgressScene scene) {
		this.nextScene = scene;
		this.sceneChanged = true;
	}

	public final int getInterval() {
		return this.interval;
	}

	/**
	 * Starts the loop thread unless it runs already.
	 */
	public final synchronized void start() {
		// The thread field, not running, marks a live loop, so after stop a new start makes a new
		// thread.
		if (this.thread == null) {
			this.running = true;
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	public final synchronized void stop() {
		this.running = false;
		this.thread = null;
	}

	public final void pause() {
		this.paused = true;
		ProgressScene s = this.scene;
		if (s != null) {
			s.pause();
		}
	}

	public final void suspend() {
		this.paused = true;
	}

	public final void resume() {
		this.paused = false;
	}

	public final void quit() {
		stop();
		this.midlet.notifyDestroyed();
	}

	public final void run() {
		Thread self = Thread.currentThread();
		// The old thread leaves at its next check once stop clears the field or a new start
		// replaces it.
		while (this.running && this.thread == self) {
			long began = System.currentTimeMillis();
			if (!this.paused) {
				try {
					// A throw from a frame is reported and the loop goes on with the next frame.
					tick();
				} catch (Throwable t) {
					reportError(t, "Layout.run()", 1);
				}
			}
			// Frame time is taken off the interval: a 35 ms frame sleeps 15 ms, and a frame of 49
			// ms or more still sleeps 1 ms.
			long rest = this.interval - (System.currentTimeMillis() - began);
			try {
				Thread.sleep(rest > 1 ? rest : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * One frame: a loading step while the scene loads, else update, tick and a paint.
	 */
	private void tick() {
		// setScene may run on another thread; nextScene and sceneChanged are read and cleared
		// together under the same lock.
		synchronized (this) {
			if (this.sceneChanged) {
				this.scene = this.nextScene;
				this.sceneChanged = false;
				this.step = 0;
				this.loading = true;
			}
		}
		ProgressScene s = this.scene;
		if (s == null) {
			return;
		}
		if (this.loading) {
			// One load step per frame, steps 0 to getMaxValue() - 1; a step returning false is
			// reported and loading goes on.
			if (this.step < s.getMaxValue()) {
				if (!s.loadStep(this.step)) {
					reportError(new IllegalStateException("step " + this.step), s.getClass().getName() + ".loadStep", 1);
				}
				this.step++;
			} else {
				// The frame after the last step ends loading: reset, then onShow, and this frame
				// already paints the scene itself.
				this.loading = false;
				s.reset();
				s.onShow();
			}
		} else {
			s.update();
			s.tick();
		}
		if (s == this.scene) {
			// serviceRepaints waits for the paint, so the frame sleep starts only after it is
			// drawn.
			repaint();
			serviceRepaints();
		}
	}

	protected final void paint(Graphics g) {
		ProgressScene s = this.scene;
		if (s == null) {
			return;
		}
		g.setFont(font);
		if (this.loading) {
			// step here is the number of steps already done.
			s.paintProgress(g, this.step, s.getMaxValue());
		} else {
			s.paint(g);
		}
	}

	/**
	 * The engine mask of a key code; 0 for a key the engine does not use.
	 */
	private int maskOf(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// Digits shift from bit 32: '0' gives 32, '1' 64, '6' 2048, '9' 16384.
			return 32 << (keyCode - KEY_NUM0);
		}
		if (keyCode == KEY_STAR) {
			return 32768;
		}
		if (keyCode == KEY_POUND) {
			return 65536;
		}
		// Soft keys are matched before getGameAction, so a soft key that is also a game action
		// gives the soft key bit.
		if (keyCode == this.leftSoftKey) {
			return 131072;
		}
		if (keyCode == this.rightSoftKey) {
			return 262144;
		}
		// getGameAction throws IllegalArgumentException for a key code that is not valid; such
		// keys map to 0.
		try {
			switch (super.getGameAction(keyCode)) {
			case FIRE:
				return 1;
			case UP:
				return 2;
			case DOWN:
				return 4;
			case LEFT:
				return 8;
			case RIGHT:
				return 16;
			default:
				return 0;
			}
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/**
	 * The action bit (fire, a direction or a soft key) of an engine key mask, or 0.
	 */
	public int getGameAction(int mask) {
		// Number, star and pound bits are dropped: 1024 | 2 gives 2.
		return mask & (1 | 2 | 4 | 8 | 16 | 131072 | 262144);
	}

	public void keyPressed(int keyCode) {
		ProgressScene s = this.scene;
		// Key and pointer input is not passed on while a scene loads.
		if (s != null && !this.loading) {
			s.keyPressed(maskOf(keyCode), keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		ProgressScene s = this.scene;
		if (s != null && !this.loading) {
			s.keyReleased(maskOf(keyCode), keyCode);
		}
	}

	protected void pointerDragged(int x, int y) {
		ProgressScene s = this.scene;
		if (s != null && !this.loading) {
			s.pointerDragged(x, y);
		}
	}

	/**
	 * Draws one frame part; transform is Frame's engine code (0 to 6, 8 to 10, 16 to 18).
	 */
	public static void drawPart(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		if (width > 0 && height > 0) {
			// Codes 11 to 15 and codes outside the table draw untransformed.
			g.drawRegion(image, srcX, srcY, width, height,
					transform >= 0 && transform < TRANSFORMS.length ? TRANSFORMS[transform] : Sprite.TRANS_NONE, x, y, anchor);
		}
	}

	/**
	 * Draws a region scaled to width + extraWidth by height + extraHeight, one pixel row (or
	 * column, when the width changes) at a time; step is the strip thickness.
	 */
	public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int step, int extraHeight, int extraWidth, int x, int y, int anchor) {
		int w = width + extraWidth, h = height + extraHeight;
		if (w <= 0 || h <= 0 || width <= 0 || height <= 0) {
			return;
		}
		// Each strip is drawn LEFT | TOP, so the anchor is applied here to the scaled size:
		// HCENTER with w 40 moves x left by 20.
		x -= (anchor & Graphics.RIGHT) != 0 ? w : (anchor & Graphics.HCENTER) != 0 ? w >> 1 : 0;
		y -= (anchor & Graphics.BOTTOM) != 0 ? h : (anchor & Graphics.VCENTER) != 0 ? h >> 1 : 0;
		step = step < 1 ? 1 : step;
		// Only one axis is scaled; when extraWidth is not 0 the strips are full source height and
		// extraHeight only moves the anchor.
		if (extraWidth == 0) {
			for (int row = 0; row < h; row += step) {
				// The source row is row * height / h: a height of 10 drawn at h 20 with step 1
				// reads source rows 0, 0, 1, 1, and so on.
				g.drawRegion(image, srcX, srcY + row * height / h, width, Math.min(step, height - row * height / h),
						Sprite.TRANS_NONE, x, y + row, Graphics.LEFT | Graphics.TOP);
			}
		} else {
			for (int col = 0; col < w; col += step) {
				g.drawRegion(image, srcX + col * width / w, srcY, Math.min(step, width - col * width / w), height,
						Sprite.TRANS_NONE, x + col, y, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * Draws text in the colour set on g with a one-pixel outline of outlineColor.
	 */
	public static void drawOutlinedString(Graphics g, int outlineColor, String text, int x, int y, int anchor) {
		// The caller's colour is restored before the last draw, so the text uses it and g is left
		// as it was.
		int color = g.getColor();
		g.setColor(outlineColor);
		// The four offset copies form the outline; the centred text is drawn last so it lies on
		// top.
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}
}
