package org.lorrarix.micro.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.util.GameUtil;

/**
 * A Frame object represents a single frame of a sprite animation.  It consists of settings
 * for the top left corner, the width, and height of the frame, as well as the regions and
 * placements of frame parts.
 */
public final class Frame {
	/**
	 * Bounding box of all parts, relative to the frame origin; all zero when there are no
	 * placements.
	 */
	public final int left, top, width, height;
	private final int[][] regions;
	private final int[][] placements;

	Frame(int[][] regions, int[][] placements) {
		this.regions = regions;
		this.placements = placements;
		if (placements.length > 0) {
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
			int[] playoutElement, regionsElement;
			for (int i=0; i<placements.length; i++) {
				playoutElement = placements[i];
				// Each placement holds a region index, an x offset, a y offset and a transform;
				// each region holds an image index, a source x and y, a width and a height.
				regionsElement = regions[playoutElement[0]];
				if (playoutElement[1] < minX) {
					minX = playoutElement[1];
				}
				if (playoutElement[2] < minY) {
					minY = playoutElement[2];
				}
				int x,y;
				// Transform bits 0x0004 and 0x0010 swap a part's width and height, so both bounds
				// and drawing use the rotated size.
				if (((playoutElement[3] & 0x0004) == 0) && ((playoutElement[3] & 0x0010) == 0)) {
					x = playoutElement[1] + regionsElement[3];
					y = playoutElement[2] + regionsElement[4];
				} else {
					x = playoutElement[1] + regionsElement[4];
					y = playoutElement[2] + regionsElement[3];
				}
				if (x > maxX) {
					maxX = x;
				}
				if (y > maxY) {
					maxY = y;
				}
			}
			// Width spans the lowest left to the highest right edge; parts at x 0 (width 8) and x
			// 10 (width 4) give left 0 and width 14.
			left = minX; top = minY; width = maxX - minX; height = maxY - minY;
		} else {
			left = 0; top = 0; width = 0; height = 0;
		}
	}

    public final boolean intersects(int x, int y, int clipX, int clipY, int clipW, int clipH) {
    	// A frame with no parts never intersects, even though its zero box sits at the origin.
    	if (placements.length > 0) {
	    	if (GameUtil.overlaps(x + left, width, clipX, clipW) &&
	        	GameUtil.overlaps(y + top, height, clipY, clipH)) {
	        	return true;
	    	}
	    	else {
	        	return false;
	    	}
    	}
    	else {
    		return false;
    	}
    }
	/**
	 * Draws the parts of the frame onscreen.
	 * @param g			Graphics object to draw with.
	 * @param images	Array of images to draw from.
	 * @param x			X location of the frame on the screen.
	 * @param y			Y location of the frame on the screen.
	 */
	public final void paint(Graphics g, Image[] images, int x, int y,
							int clipX, int clipY, int clipW, int clipH,
							Object userData,
							FrameRenderer renderer) {
		drawParts(this, g, images, x, y, clipX, clipY, clipW, clipH, userData, renderer);
	}
	
	public final boolean equals(Object obj) {
		return Frame.matches(this, obj);
	}

	/**
	 * Draws the parts of a frame onscreen.
	 * @param g				Graphics object to draw with.
	 * @param images		Array of Images to draw from.
	 * @param x				X location of the frame on the screen.
	 * @param y				Y location of the frame on the screen.
	 */
	private static void drawParts(Frame frame,  Graphics g, Image[] images, int x, int y,
								  int clipX, int clipY, int clipW, int clipH,
								  Object userData,
								  FrameRenderer renderer) {
		
	   // The whole frame is tested first so that frames fully outside the clip skip the per-part
	   // loop.
	   if (frame.intersects(x,y,clipX,clipY,clipW,clipH)) {
	      int clipRight = clipX + clipW;
	      int clipBottom = clipY + clipH;
	   
			int placementCount;
			int i;
			int[] placement;
			int[] region;
			int regionWidth, regionHeight, transform, realWidth, realHeight, realX, realY, realRight, realBottom, introLeft, introTop, introRight, introBottom, drawX, drawY, partX, partY, partWidth, partHeight;
	
			placementCount = frame.placements.length;
			for (i=0; i<placementCount; i++) {
				placement = frame.placements[i];
				region = frame.regions[placement[0]];
				regionWidth = region[3];
				regionHeight = region[4];
				transform = placement[3];
				realX = x + placement[1];
				realY = y + placement[2];
	         if (((transform & 0x0004) == 0) && ((transform & 0x0010) == 0)) {
					realWidth = regionWidth;
					realHeight = regionHeight;
				} else {
					realWidth = regionHeight;
					realHeight = regionWidth;
				}
	
				// Only parts overlapping the clip region are drawn, trimmed to that region
				if (GameUtil.overlaps(realX, realWidth, clipX, clipW) &&
					 GameUtil.overlaps(realY, realHeight, clipY, clipH)) {
					realRight = realX + realWidth;
					realBottom = realY + realHeight;
	
					// The intro values are how far each screen edge of the part sticks out past
					// the clip, zero when it lies inside.
					introLeft = (realX < clipX) ? clipX - realX : 0;
					introTop = (realY < clipY) ? clipY - realY : 0;
					
					introRight = (realRight > clipRight) ? realRight - clipRight : 0;
					introBottom = (realBottom > clipBottom) ? realBottom - clipBottom : 0;
	
					drawX = realX + introLeft;
					drawY = realY + introTop;
	
					// Map the trimmed screen edges onto the source region according to the transform
					switch(transform) {
						case 0:
							partX = region[1] + introLeft;
							partY = region[2] + introTop;
							partWidth = regionWidth - introLeft - introRight;
							partHeight = regionHeight - introTop - introBottom;
							break;
						case 1:
						case 10:
							partX = region[1] + introRight;
							partY = region[2] + introTop;
							partWidth = regionWidth - introLeft - introRight;
							partHeight = regionHeight - introTop - introBottom;
							break;
						case 2:
						case 9:
							partX = region[1] + introLeft;
							partY = region[2] + introBottom;
							partWidth = regionWidth - introLeft - introRight;
							partHeight = regionHeight - introTop - introBottom;
							break;
						case 3:
						case 8:
							partX = region[1] + introRight;
							partY = region[2] + introBottom;
							partWidth = regionWidth - introLeft - introRight;
							partHeight = regionHeight - introTop - introBottom;
							break;
						case 4:
							partX = region[1] + introTop;
							partY = region[2] + introRight;
							// For swapping transforms the source width is trimmed by the top and
							// bottom overhang, since it shows up vertically on screen.
							partWidth = regionWidth - introTop - introBottom;
							partHeight = regionHeight - introLeft - introRight;
							break;
						case 5:
						case 18:
							partX = region[1] + introTop;
							partY = region[2] + introLeft;
							partWidth = regionWidth - introTop - introBottom;
							partHeight = regionHeight - introLeft - introRight;
							break;
						case 6:
						case 17:
							partX = region[1] + introBottom;
							partY = region[2] + introRight;
							partWidth = regionWidth - introTop - introBottom;
							partHeight = regionHeight - introLeft - introRight;
							break;
						case 7:
						case 16:
							partX = region[1] + introBottom;
							partY = region[2] + introLeft;
							partWidth = regionWidth - introTop - introBottom;
							partHeight = regionHeight - introLeft - introRight;
							break;
						default:
							partX = region[1] + introLeft;
							partY = region[2] + introTop;
							partWidth = regionWidth - introLeft - introRight;
							partHeight = regionHeight - introTop - introBottom;
							break;
					}
					if (renderer == null) {
						// The part is drawn already trimmed at its clipped top-left, so no clip
						// needs to be set on g.
						Layout.drawPart(g, images[region[0]], partX, partY,
								partWidth, partHeight, transform, drawX, drawY,
								Graphics.LEFT | Graphics.TOP);
					}
					else {
						renderer.drawFrame(g, images[region[0]], partX, partY,
										   partWidth, partHeight, transform, userData,
										   drawX, drawY,
										   Graphics.LEFT | Graphics.TOP);
					}
				}
			} // done drawing all the frame parts
	   }
	}

	/**
	 * Used by equals; regions and placements are compared value by value, not by reference.
	 */
	private static boolean matches(Frame f1, Object obj) {
		Frame f2;
		if (obj instanceof Frame) {
			f2 = (Frame) obj;
		} else {
			return false;
		}
		if ((f1.left != f2.left) ||
			(f1.top != f2.top) ||
			(f1.width != f2.width) ||
			(f1.height != f2.height) ||
			(f1.regions.length != f2.regions.length) ||
			(f1.placements.length != f2.placements.length)
			) {
			return false;
		}
		for (int i=0; i<f1.regions.length; i++) {
			if (f1.regions[i].length != f2.regions[i].length) {
				return false;
			}
			for (int j=0; j<f1.regions[i].length; j++) {
				if (f1.regions[i][j] != f2.regions[i][j]) {
					return false;
				}
			}
		}
		for (int i=0; i<f1.placements.length; i++) {
			if (f1.placements[i].length != f2.placements[i].length) {
				return false;
			}
			for (int j=0; j<f1.placements[i].length; j++) {
				if (f1.placements[i][j] != f2.placements[i][j]) {
					return false;
				}
			}
		}
		return true;
	}	
}
