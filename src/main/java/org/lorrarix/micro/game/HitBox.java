package org.lorrarix.micro.game;

/**
 * An axis-aligned rectangle with an optional script; sprite boxes are relative to their owner,
 * stage boxes are in map coordinates.
 */
public final class HitBox {
    /**
     * All fields are final; a box never changes after it is made.
     */
    public final int x, y, width, height;

    /** Script or trigger string; only boxes with userData are reported to listeners. */
    public final Object userData;

    /** The Stage or Entity the box belongs to, set only while MobileObject moves. */
    public Object owner;

    public HitBox(int x, int y, int width, int height, Object userData) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.userData = userData;
    }

    /** The copy has no owner. */
    public final HitBox copy() {
        // userData is shared with the copy, not duplicated.
        return new HitBox(x, y, width, height, userData);
    }

    /** Boxes are equal when their rectangles and userData are equal; the owner is ignored. */
    public final boolean equals(Object obj) {
        if (!(obj instanceof HitBox)) {
            return false;
        }
        HitBox b = (HitBox) obj;
        // userData is compared with equals; null matches only null.
        return x == b.x && y == b.y && width == b.width && height == b.height
                && (userData == null ? b.userData == null : userData.equals(b.userData));
    }
}
