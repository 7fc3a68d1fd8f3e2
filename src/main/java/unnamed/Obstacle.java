/*
 * A rectangular world entity that blocks movement and is drawn as a filled black box. collides
 * tests overlap on each axis separately, and a disabled obstacle never collides. matches compares
 * exact position and size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import org.lorrarix.micro.game.Entity;
import org.lorrarix.micro.util.GameUtil;

public final class Obstacle extends Entity 
{
	public final int   width;
	public final int   height;
	public boolean                  enabled;


	public Obstacle( int x, int y, int width, int height )
	{
		super( x, y );
		this.width = width;
		this.height = height;
		this.enabled = true;
	}


	/**
	 * Tests overlap with a w by h box at (boxX, boxY), the obstacle shifted by (dx, dy); a disabled
	 * obstacle never collides.
	 */
	public final boolean collides( int dx, int dy, int boxX, int boxY, int w, int h )
	{
		if ( this.enabled )
		{
			if ( GameUtil.overlaps( dx + this.getX(), this.width, boxX, w ) && GameUtil.overlaps( dy + this.getY(), this.height, boxY, h ) )
			{
				return true;
			}
		}

		return false;
	}

	public final boolean isBlocking()
	{
		return true;
	}


	/**
	 * The clip is set before filling, so the box is cut to the given view rectangle. x and y
	 * offset the obstacle's own position.
	 */
	public final void draw( Graphics g, int x, int y, int x0, int y0, 
			int w, int h )
	{
		g.setClip( x0, y0, w, h );
		g.setColor( 0 );
		g.fillRect( x + getX(), y + getY(), this.width, this.height );
	}

	public final boolean matches( int x, int y, int width, int height )
	{
		return ( getX() == x ) && ( getY() == y ) && ( this.width == width ) && ( this.height == height );
	}
}
