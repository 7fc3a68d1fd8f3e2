/*
 * Draws a dialog box that opens over a few frames, shows wrapped text a window of lines at a time,
 * and scrolls one line per advance. setText wraps the text and sizes the line window. setRevealing
 * starts the opening, and paint grows the box on each call and draws the visible lines. advance
 * scrolls or closes the box. Text must be set before a reveal is started, because setRevealing
 * refuses while no lines fit. paint and advance share the opening state, which is cw and ch for
 * the current size, w2 and h2 for the remaining size, the step counters, offset and scroll.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.game.Animator;
import org.lorrarix.micro.game.Frame;
import org.lorrarix.micro.util.GameUtil;

public final class DialogBox 
{
	private int fillColor;
	private int w;
	private int w2;
	/**
	 * Current drawn width while opening. It equals w once the opening is done; ch does the same
	 * for the height.
	 */
	private int cw;
	private int ch;
	private int padX;
	private int padY;
	private int h;
	private int h2;
	private boolean                 revealing;
	private boolean                 active;
	private String[]                lines;
	private String                  text;
	private Font                    font;
	private int                     textWidth;
	private int                     textHeight;
	private int            lineSpacing;
	private int            displayedLines;
	private int            offset;
	private int            lineHeight;
	private int            scroll;

	/**
	 * Opening frames left on each axis. A reset sets three.
	 */
	private int            widthSteps;
	private int            heightSteps;
	private boolean                 mirrored;
	private Animator                avatar;

	private TextPanel renderer;

	public DialogBox( int fillColor, int w, int h, Font font, int lineSpacing ) throws IOException
	{
		this.fillColor = fillColor;
		this.font = font;
		this.lineSpacing = lineSpacing;
		// The fill behind the text is drawn by this shared renderer.
		this.renderer = Share.getSpriteSet();

		this.w = w;
		this.h = h;
		this.padX = 10;
		this.padY = 10;
		// Text area is the box minus 10 pixels of padding on each side, e.g. a 160-wide box gives
		// 140.
		this.textWidth = w - ( this.padX << 1 );
		this.textHeight = h - ( this.padY << 1 );
		this.lineHeight = font.getHeight() + lineSpacing;
	}


	public final void setPortrait( Animator avatar )
	{
		this.avatar = avatar;
	}


	public final void setText( String s )
	{
		this.text = s;

		// Null text clears the lines and sets displayedLines to -1, so a later setRevealing(true)
		// stays off until real text is set.
		if ( s == null )
		{
			this.lines = null;
			this.displayedLines = -1;
			this.setRevealing( false );
			return;
		}

		// Setting new text during a reveal restarts the opening from a closed box at the first
		// line.
		if ( this.revealing )
		{
			this.cw = 0;
			this.ch = 0;
			this.w2 = this.w;
			this.h2 = this.h;
			this.widthSteps = 3;
			this.heightSteps = 3;
			this.offset = 0;
			this.scroll = 0;
		}

		// Literal backslash-n pairs in the string become real line breaks before the text is
		// wrapped to the text width.
		this.lines = GameUtil.wrapText( GameUtil.replace( s, "\\n", "\n" ), this.textWidth, this.font );
		// n lines need n*lineHeight - lineSpacing pixels, since the last line has no trailing
		// spacing. For example, a text height of 60, a font height of 12 and a spacing of 2 give
		// (60+2)/14 = 4 lines, using 54 pixels. At least one line is always shown.
		this.displayedLines = Math.max( ( this.textHeight + this.lineSpacing )
				/ this.lineHeight, 1 );
	}

	public final void setMirrored( boolean mirrored )
	{
		this.mirrored = mirrored;
	}


	public final void setRevealing( boolean revealing )
	{
		// State is reset only on a change from off to on, so repeated true calls do not restart
		// the opening.
		if ( revealing && !this.revealing )
		{
			this.cw = 0;
			this.ch = 0;
			this.w2 = this.w;
			this.h2 = this.h;
			this.widthSteps = 3;
			this.heightSteps = 3;
			this.offset = 0;
			this.scroll = 0;
		}

		// A reveal cannot start while displayedLines is 0 (before any text) or -1 (null text).
		this.revealing = ( revealing && this.displayedLines > 0 );
	}

	public final void setActive( boolean active )
	{
		this.active = active;
	}

	/**
	 * True while the box is opening or drawing, or still marked active.
	 */
	public final boolean isBusy()
	{
		return this.revealing || this.active;
	}

	/**
	 * A size change rewraps the text; during a reveal it also restarts the opening from zero.
	 */
	public final void resize( int width, int height )
	{
		this.w = width;
		this.h = height;
		this.textWidth = width - ( this.padX << 1 );
		this.textHeight = height - ( this.padY << 1 );
		this.setText( this.text );

		// Turning the reveal off and on forces the reset branch in setRevealing, because that
		// branch runs only on an off-to-on change.
		if ( this.revealing )
		{
			this.setRevealing( false );
			this.setRevealing( true );
		}
	}

	private int            anchorX;
	private int            anchorY;
	private int            anchorFlags;
	private boolean                 anchored = false;
	private int            anchorColor;


	/**
	 * Once set, the anchor overrides the position, alignment and text colour passed to paint,
	 * until advance closes the box.
	 */
	public final void setAnchor( int x, int y, int color, int flags )
	{
		this.anchorX = x;
		this.anchorY = y;
		this.anchorColor = color;
		this.anchorFlags = flags;
		this.anchored = true;
	}


	public final void advance()
	{
		// Advance scrolls while lines remain below the window. Before the box has fully opened, a
		// call does nothing. Once the last window is shown, or when there are no lines, the call
		// closes the box instead.
		if ( this.lines != null && this.offset + this.displayedLines < this.lines.length )
		{
			// Scroll only once the box has fully opened
			if ( this.cw == this.w && this.ch == this.h )
			{
				// scroll starts at one full line height, and paint counts it down to slide the
				// text into place.
				this.scroll = this.lineHeight;
				this.offset += 1;
			}
		}
		else
		{
			// Closing clears the reveal, the active flag, any scroll in progress and the anchor.
			this.setRevealing( false );
			this.setActive( false );
			this.scroll = 0;
			this.anchored = false;
		}
	}


	public final void paint( Graphics g, int x, int y, int flags, Image[] images )
	{
		if ( this.anchored )
		{
			x = this.anchorX;
			y = this.anchorY;
			flags = this.anchorFlags;
		}

		// The anchor flags say which point of the box x and y name. RIGHT moves the box left by
		// its full width and HCENTER by half. The vertical flags do the same for the height.
		x -= ( flags & Graphics.RIGHT ) != 0 ? this.w : ( ( flags & Graphics.HCENTER ) != 0 ? this.w >> 1 : 0 );
		y -= ( flags & Graphics.BOTTOM )  != 0 ? this.h : ( ( flags & Graphics.VCENTER ) != 0 ? this.h >> 1 : 0 );

		// The portrait is drawn only while active, and only when sprite images are supplied.
		if ( this.active && this.avatar != null && images != null )
		{
			int avX;
			Frame avatarFrame = this.avatar.currentSprite().currentFrame();
			avX = x;

			if ( this.mirrored )
			{
				// When mirrored, the portrait sits against the right edge of the box.
				avX = x + this.w - avatarFrame.width;
			}

			avatarFrame.paint( g, images, avX, y, avX + avatarFrame.left, y + avatarFrame.top, avatarFrame.width, avatarFrame.height, null, null );
		}

		if ( this.revealing )
		{
			// Opening animation: each step grows the box by 60% of what remains
			if ( this.widthSteps > 0 )
			{
				if ( this.widthSteps > 1 )
				{
					// With w = 160, the steps add 96 (remaining 64), then 38 (remaining 26). The
					// last step adds the whole remainder, so cw ends exactly at 160 after three
					// paints.
					int  delta = this.w2 * 6 / 10;
					this.w2 -= delta;
					this.cw += delta;
				}
				else
				{
					this.cw += this.w2;
				}

				this.widthSteps -= 1;
			}

			if ( this.heightSteps > 0 )
			{
				if ( this.heightSteps > 1 )
				{
					int  delta = this.h2 * 6 / 10;
					this.h2 -= delta;
					this.ch += delta;
				}
				else
				{
					this.ch += this.h2;
				}

				this.heightSteps -= 1;
			}

			int  dx = x;

			if ( this.mirrored )
			{
				// When mirrored, the box grows leftward from its right edge.
				dx = x + ( this.w - this.cw );
			}

			this.renderer.fillRectColor( g, dx, y, this.cw, this.ch, this.fillColor, 0 );

			if ( this.lines != null && this.lines.length > 0 )
			{
				int color = 0xF9CC41;

				if ( this.anchored )
				{
					color = this.anchorColor;
				}

				g.setColor( color );
				// The clip shrinks by the part of the box not yet opened, so no text spills
				// outside the growing box.
				g.setClip( dx + this.padX, y + this.padY, this.textWidth - ( this.w - this.cw ), this.textHeight - ( this.h - this.ch ) );

				if ( this.scroll > 0 )
				{
					// While scrolling, the line above slides up too, by cfgDialogScrollSpeed
					// pixels per frame.
					TextPanel.drawLines( g, 0x301403, this.lines, this.offset - 1, this.displayedLines + 1, x + this.padX, y + this.padY + this.scroll - this.lineHeight, this.lineHeight, this.font );
					// With a line height of 14 and a speed of 4, scroll runs 14, 10, 6, 2, 0. It
					// then falls through to the plain draw on the next frame.
					this.scroll = Math.max( this.scroll - Share.cfgDialogScrollSpeed, 0 );
				}
				else
				{
					TextPanel.drawLines( g, 0x301403, this.lines, this.offset, this.displayedLines, x + this.padX, y + this.padY + this.scroll, this.lineHeight, this.font );
				}
			}


            // The arrow shows only when the box is fully open and more lines wait below the
            // window.
            if ( this.cw == this.w && this.ch == this.h && this.offset + this.displayedLines < this.lines.length )
			{
				TextRenderer.drawDirectionArrow( g, x + this.w - 10, y + this.h - 5, true );
			}
		}
	}
}
