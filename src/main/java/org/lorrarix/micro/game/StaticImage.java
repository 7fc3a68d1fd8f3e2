package org.lorrarix.micro.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.util.GameUtil;

/**
 * A single image from the entity's image array, drawn with its bottom center at the given point.
 */
public final class StaticImage extends Entity {
	private short imageIndex;
	
   public StaticImage(short imageIndex, int x, int y) {
   	super(x,y);
     	this.imageIndex = imageIndex;   	
   }

   /**
	    * Called once per update cycle.  A static image has nothing to update.
	    * @return Always true, so the image is kept.
	    */
	   public final boolean update() {
	       return true;
	   }

	   /**
	    * Tests whether the image, anchored at its bottom center, overlaps the given region.
	    * 
	    * @param x         The x coordinate of the image's anchor.
	    * @param y         The y coordinate of the image's anchor.
	    * @param clipX     The left edge of the region.
	    * @param clipY     The top edge of the region.
	    * @param clipW     The width of the region.
	    * @param clipH     The height of the region.
	    * @return          True if the image overlaps the region.
	    */
	   public final boolean hitTest(int x, int y, int clipX, int clipY, int clipW, int clipH) {
		   // imageIndex must be a valid index into getImages(), or this throws.
		   Image[] images = getImages();
		   int width = images[imageIndex].getWidth();
		   int height = images[imageIndex].getHeight();
		   // The left edge is half the width left of the anchor and the top is a full height above
		   // it; for a 20x10 image at (100,50) the box is x 90 to 110, y 40 to 50.
		   if (GameUtil.overlaps(x - (width >> 1), width, clipX, clipW) &&
			   GameUtil.overlaps(y - height, height, clipY, clipH)) {
			   return true;
		   }     	
		   return false;
	   }

	   /**
	    * Draws the image onscreen.
	    * 
	    * @param g         The Graphics object to draw with.
	    * @param x         The x coordinate to draw the image.
	    * @param y         The y coordinate to draw the image.
	    * @param clipX     The left edge of the clipping region.
	    * @param clipY     The top edge of the clipping region.
	    * @param clipW     The width of the clipping region.
	    * @param clipH     The height of the clipping region.
	    */
	   public final void paint(Graphics g, int x, int y, int clipX, int clipY, int clipW, int clipH) {		
		   FrameRenderer r = getRenderer(); 
		   Image[] images = getImages();
		   if (r == null) {
			   g.setClip(clipX, clipY, clipW, clipH);
			   // The clip is set only on this path; a renderer is handed the whole image and no
			   // clip.
			   g.drawImage(images[imageIndex], x, y, Graphics.BOTTOM | Graphics.HCENTER);
		   } else {
			   r.drawFrame(g, images[imageIndex], 0, 0, images[imageIndex].getWidth(), images[imageIndex].getHeight(), 0, null, x, y, Graphics.BOTTOM | Graphics.HCENTER);
		   }		
	   }
}
