package org.lorrarix.micro.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One layer of a Scene: an optional tile grid, the entities on it, solid hit boxes and trigger
 * hurt boxes. Boxes are in map coordinates.
 */
public final class Stage {
    public final String name;

    /** Tile values by row then column; a value indexes the painted images, negative is empty. */
    private final short[][] tiles;
    /**
     * Pixel size of a tile; paint divides by these when tiles are set.
     */
    private final int tileWidth, tileHeight;

    /** The bottom layer clears the screen area before its tiles when painting full screen. */
    private final boolean firstLayer;

    private final Vector entities = new Vector();
    private final Vector hitBoxes = new Vector();
    private final Vector hurtBoxes = new Vector();

    /** tileArrangement is read with the map but has no use in drawing the tiles. */
    public Stage(short[][] tiles, short tilesWide, short tilesHigh, short tileWidth,
            short tileHeight, String name, int tileArrangement, boolean firstLayer) {
        this.tiles = tiles;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.name = name;
        this.firstLayer = firstLayer;
    }

    /** A layer without tiles. */
    public Stage(short tilesWide, short tilesHigh, short tileWidth, short tileHeight,
            String name, int tileArrangement, boolean firstLayer) {
        this(null, tilesWide, tilesHigh, tileWidth, tileHeight, name, tileArrangement, firstLayer);
    }

    public void setTile(int x, int y, short tile) {
        // Row first: y selects the row. Throws NullPointerException on a layer without tiles.
        tiles[y][x] = tile;
    }

    public void addEntity(Entity e) {
        entities.addElement(e);
    }

    public int entityCount() {
        return entities.size();
    }

    public Entity getEntity(int index) {
        return (Entity) entities.elementAt(index);
    }

    public void addHitBox(HitBox box) {
        hitBoxes.addElement(box);
    }

    public int hitBoxCount() {
        return hitBoxes.size();
    }

    public HitBox getHitBox(int index) {
        return (HitBox) hitBoxes.elementAt(index);
    }

    public void addHurtBox(HitBox box) {
        hurtBoxes.addElement(box);
    }

    public int hurtBoxCount() {
        return hurtBoxes.size();
    }

    public HitBox getHurtBox(int index) {
        return (HitBox) hurtBoxes.elementAt(index);
    }

    /** Offers the images to every entity on the layer through setImageOverride. */
    public void loadImages(Image[] images) {
        for (int i = 0; i < entities.size(); i++) {
            getEntity(i).setImageOverride(images);
        }
    }

    /** Rewinds the animation of every actor on the layer. */
    public void reset() {
        for (int i = 0; i < entities.size(); i++) {
            // Only Actors are rewound; other entities are left as they are.
            if (entities.elementAt(i) instanceof Actor) {
                Animator a = ((Actor) entities.elementAt(i)).getAnimator();
                if (a != null) {
                    a.reset();
                }
            }
        }
    }

    /** Updates every entity once and drops those whose update returns false. */
    public void update() {
        // i advances only for a kept entity, so a removal does not skip the next one.
        for (int i = 0; i < entities.size();) {
            if (getEntity(i).update()) {
                i++;
            } else {
                entities.removeElementAt(i);
            }
        }
    }

    /**
     * Draws the tiles seen in the screen rectangle; map point (0, 0) is drawn at (offsetX,
     * offsetY).
     */
    public void paint(Graphics g, Image[] images, int offsetX, int offsetY, int screenX,
            int screenY, int screenW, int screenH, boolean fullScreen) {
        // The clip replaces the caller's and stays set for paintOverlay.
        g.setClip(screenX, screenY, screenW, screenH);
        if (firstLayer && fullScreen) {
            g.setColor(0);
            g.fillRect(screenX, screenY, screenW, screenH);
        }
        if (tiles != null) {
            // Visible columns. With tileWidth 16, offsetX -40, screenX 0 and screenW 176 they run
            // from 2 to 13; division truncates toward zero, so an edge column may be included and
            // the clip hides it.
            int firstCol = Math.max(0, (screenX - offsetX) / tileWidth);
            int lastCol = Math.min(tiles[0].length - 1, (screenX + screenW - 1 - offsetX) / tileWidth);
            int firstRow = Math.max(0, (screenY - offsetY) / tileHeight);
            int lastRow = Math.min(tiles.length - 1, (screenY + screenH - 1 - offsetY) / tileHeight);
            for (int row = firstRow; row <= lastRow; row++) {
                for (int col = firstCol; col <= lastCol; col++) {
                    // Negative values are empty cells.
                    if (tiles[row][col] >= 0) {
                        g.drawImage(images[tiles[row][col]], offsetX + col * tileWidth,
                                offsetY + row * tileHeight, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        }
    }

    /** Draws the entities over the layer's tiles, in the order they were added. */
    public void paintOverlay(Graphics g, int offsetX, int offsetY, int screenX, int screenY,
            int screenW, int screenH) {
        for (int i = 0; i < entities.size(); i++) {
            Entity e = getEntity(i);
            // The screen origin is the layer offset plus the entity's stage position.
            e.paint(g, offsetX + e.getX(), offsetY + e.getY(), screenX, screenY, screenW, screenH);
        }
    }
}
