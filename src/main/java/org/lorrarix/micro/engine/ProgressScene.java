package org.lorrarix.micro.engine;

import javax.microedition.lcdui.Graphics;

/**
 * Base class of progress scenes. The key, pointer and lifecycle callbacks have
 * empty default bodies; subclasses supply the maximum progress value, the
 * load steps and painting, and can draw a default progress bar with
 * {@link #paintProgress(Graphics, int, int)}.
 */
public abstract class ProgressScene {

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void update() {
    }

    public void reset() {
    }

    public void onShow() {
    }

    public void tick() {
    }

/**
     * Returns the maximum progress value.
     */
    public abstract int getMaxValue();

    public abstract boolean loadStep(int step);

    public abstract void paint(Graphics g);

    public void keyPressed(int mask, int keyCode) {
    }

    public void keyReleased(int mask, int keyCode) {
    }

    public void pointerDragged(int x, int y) {
    }

/**
     * Paints the default progress bar using the current {@link Layout}.
     *
     * @param g progress scene canvas
      * @param value current progress value
      * @param max maximum possible progress value, <strong>must be positive</strong>
     */
    public void paintProgress(Graphics g, int value, int max) {
        drawProgress(g, value, max, Layout.current());
    }

/**
     * Draws a progress bar with a percentage label, centred on the layout's x and y.
     *
     * @param g progress scene canvas
      * @param value current progress value
      * @param max maximum possible progress value, <strong>must be positive</strong>
     */
    private static final void drawProgress(Graphics g, int value, int max, Layout lay) {
        // The bar is three quarters of the layout width; a width of 200 gives 200 - 50 = 150.
        int w = lay.width - (lay.width >> 2);
        
        g.fillRect(0, 0, lay.width, lay.height);
        g.setColor(0x808080);
        // Label is right-anchored at the bar's right edge, just below its centre; 24 is RIGHT |
        // TOP. Integer division truncates, so 2 of 3 shows 66%.
        g.drawString(100 * value / max + "%", lay.x + (w >> 1), lay.y + 3, 24);
        // The grey strip offset by two pixels right and down gives the bar a shadow, so it must
        // come before the light bar.
        g.fillRect(lay.x - (w >> 1) + 2, lay.y - 3, w, 5);
        g.setColor(0xEEEEEE);
        g.fillRect(lay.x - (w >> 1), lay.y - 5, w, 5);
        g.setColor(0xFF8000);
        // Fill spans the bar minus a one-pixel border; with w 150 and half progress it is 74
        // pixels wide. A value above max overruns the bar.
        g.fillRect(lay.x - (w >> 1) + 1, lay.y - 4, value * (w - 2) / max, 3);
    }
}
