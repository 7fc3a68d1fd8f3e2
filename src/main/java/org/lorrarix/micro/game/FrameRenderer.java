package org.lorrarix.micro.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An interface for pluggable frame layout rendering handlers.
 *
 */
public interface FrameRenderer {

    /**
     * Implementations draw one frame from the shared frame image; data carries whatever per-frame
     * layout the renderer needs.
     */
    void drawFrame(Graphics g, Image frames, int x, int y, int dLeft, int dTop, int clipWidth, Object data, int rLeft, int rTop, int anchor);
}
