package org.lorrarix.micro.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of everything placed on a Stage: a position, a tag and the images it is drawn from.
 */
public abstract class Entity {

    /** An entity the game singles out (the player does not block it); null when none. */
    public static Entity current;

    /** Tag or script string from the map file, or what the resolver made of it. */
    public Object userData;

    /**
     * Stage position; Stage.paintOverlay adds the layer offset to get the screen point.
     */
    private int x, y;
    private Image[] images;

    protected Entity(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Image[] getImages() {
        return images;
    }

    public void setImages(Image[] images) {
        this.images = images;
    }

    /**
     * Sets the images from outside, as Stage.loadImages does; subclasses that keep their own
     * images override this to refuse.
     */
    public void setImageOverride(Image[] images) {
        // By default the same as setImages.
        this.images = images;
    }

    /** Null draws the frames directly; subclasses drawing through a renderer override this. */
    public FrameRenderer getRenderer() {
        return null;
    }

    /** Collision test used by the game; same arguments as hitTest, which it defaults to. */
    public boolean overlaps(int x, int y, int clipX, int clipY, int clipW, int clipH) {
        // Subclasses may give the game a test that differs from hitTest.
        return hitTest(x, y, clipX, clipY, clipW, clipH);
    }

    /**
     * Called once per update cycle.
     * @return false to have the stage drop the entity.
     */
    public boolean update() {
        // By default an entity stays on the stage for ever.
        return true;
    }

    /** Tests whether the entity drawn at (x, y) overlaps the given region. */
    public boolean hitTest(int x, int y, int clipX, int clipY, int clipW, int clipH) {
        // By default nothing is hit, so a plain entity never collides.
        return false;
    }

    /** Draws the entity with its origin at screen point (x, y), inside the clip region. */
    public void paint(Graphics g, int x, int y, int clipX, int clipY, int clipW, int clipH) {
    }
}
