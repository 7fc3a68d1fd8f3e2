package org.lorrarix.micro.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One animation clip: its sprites are shown one per step, looping or a set number of times. The
 * registered Attachable gets clipEnded(this) each time the clip reaches its end.
 */
public final class Animator {

    public final String name;

    /** The sprites of the clip, one per step. */
    public final Sprite[] frames;

    /** Optional layer object of the clip (raw name or resolved), handed to frame renderers. */
    private final Object layer;

    /**
     * Shared with every copy of the clip.
     */
    private final Frame[] poses;

    /** How many times the clip plays before it finishes; 0 or less loops for ever. */
    private int playCount;
    private int played;
    private int index;
    private boolean finished;
    private int mode;
    private Attachable listener;

    Animator(Sprite[] frames, String name, Object layer, int playCount, short frame,
            Frame[] poses, Attachable listener) {
        this.frames = frames;
        this.name = name;
        this.layer = layer;
        this.playCount = playCount;
        this.index = frame;
        this.poses = poses;
        this.listener = listener;
    }

    /**
     * Returns an independent copy: own sprites (and boxes), frame index, play count and no
     * listener. Poses stay shared.
     */
    public static Animator copy(Animator clip) {
        Sprite[] frames = new Sprite[clip.frames.length];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = Sprite.copy(clip.frames[i]);
        }
        return new Animator(frames, clip.name, clip.layer, clip.playCount, (short) 0,
                clip.poses, null);
    }

    /** Clips are equal when names and sprites are; playback state is not compared. */
    static boolean contentEquals(Animator a, Animator b) {
        if (!a.name.equals(b.name) || a.frames.length != b.frames.length) {
            return false;
        }
        for (int i = 0; i < a.frames.length; i++) {
            if (!a.frames[i].equals(b.frames[i])) {
                return false;
            }
        }
        return true;
    }

    /** The sprite now showing, or null when the clip has no sprites. */
    public Sprite currentSprite() {
        // An index past the end, as setFrame allows, gives null; a negative one throws
        // ArrayIndexOutOfBoundsException.
        return index < frames.length ? frames[index] : null;
    }

    /**
     * Steps to the next sprite. Past the last one the clip either finishes on its last sprite
     * (when its play count is used up) or starts again; either way the listener is told.
     */
    public void advance() {
        // A finished or empty clip neither moves nor calls the listener.
        if (finished || frames.length == 0) {
            return;
        }
        if (++index < frames.length) {
            return;
        }
        // played counts completed passes. With 3 sprites and a play count of 2, the 3rd advance
        // wraps to 0 and the 6th finishes on sprite 2, with the listener told both times.
        if (playCount > 0 && ++played >= playCount) {
            index = frames.length - 1;
            finished = true;
        } else {
            index = 0;
        }
        if (listener != null) {
            listener.clipEnded(this);
        }
    }

    /** Rewinds to the first sprite and plays again. */
    public void reset() {
        index = 0;
        // play also clears the pass count, so a rewound clip gets its full play count.
        play();
    }

    public void setFrame(int index) {
        // Does not clear finished; a finished clip stays on the new sprite until play.
        this.index = index;
    }

    /** Plays again from the current sprite with the full play count. */
    public void play() {
        played = 0;
        finished = false;
    }

    /** Stops on the current sprite without telling the listener. */
    public void stop() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    /** @param count 1 plays the clip once; 0 or less loops for ever. */
    public void setPlayCount(int count) {
        playCount = count;
    }

    /** Sets the direction (1 up, 2 down, 4 left, 8 right) a sequence is played for. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Registers the end-of-clip callback; null clears it. */
    public void setListener(Attachable listener) {
        this.listener = listener;
    }

    /** Draws the current sprite's frame at (x, y) plus the sprite offset. */
    public void paint(Graphics g, Image[] images, int x, int y, int clipX, int clipY, int clipW,
            int clipH, FrameRenderer renderer) {
        Sprite sprite = currentSprite();
        if (sprite != null) {
            // layer goes to the frame so a renderer can use it.
            sprite.currentFrame().paint(g, images, x + sprite.x, y + sprite.y, clipX, clipY,
                    clipW, clipH, layer, renderer);
        }
    }
}
