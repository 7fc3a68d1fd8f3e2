/*
 * A short placeholder scene whose tick builds the next scene from the mode chosen at construction
 * and hands it to the current Layout. Modes 0 and 1 fill the screen white or black. Modes 2 to 5
 * fetch the shared renderer and draw a progress bar. The mode-specific constructors store the
 * arguments that tick later passes on unchanged to the target scene's constructor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.engine.ProgressScene;

public final class FastSwitchCanvas extends ProgressScene 
{
	private int            width;
	private int            height;
	private TextPanel renderer;
	private Layout       engine;

	/**
	 * Picks both what paint draws and which scene tick builds.
	 */
	private int mode;


	private RolePlayingCanvas rolePlayingCanvas;
	private String                  enemyIdsA;
	private String                  enemyIdsB;
	private String                  path;
	private boolean                 showDebug;
	private String                  portraitIds;
	private String                  battleScript;
	private int                escapeRate;
	private int                difficulty;
	private HeroData        heroData;
	private int                stage;


	private MailRecord mailbox;
	private boolean                 requires;

	public FastSwitchCanvas( int mode )
	{
		this.mode = mode;

		// A failure while reading the layout or fetching the renderer is reported through the
		// engine rather than thrown.
		try
		{
			this.engine = Layout.current();
			this.width  = this.engine.width;
			this.height = this.engine.height;

			switch ( this.mode )
			{
			case 2:
			case 3:
			case 4:
			case 5:
				// Only modes 2 to 5 get a renderer. paint uses it only for those same modes.
				this.renderer = Share.getSpriteSet();
			default:
				break;
			}
		}
		catch ( Throwable t )
		{
			this.engine.reportError( t, "FastSwitchCanvas()", 1 );
		}
	}

	public FastSwitchCanvas( boolean tab )
	{
		this( 2 );
	}

	/**
	 * Mode 4 carries a mailbox and a flag that are passed straight to the role-playing scene.
	 */
	public FastSwitchCanvas( MailRecord mailbox, boolean requires )
	{
		this( 4 );
		this.mailbox = mailbox;
		this.requires = requires;
	}


	/**
	 * Mode 5 keeps every battle setting so that tick can pass each one, in the same order, to the
	 * BattleCanvas constructor.
	 */
	public FastSwitchCanvas( RolePlayingCanvas rolePlayingCanvas, String enemyIdsA, String enemyIdsB, String path, 
			boolean showDebug, String portraitIds, String battleScript, int escapeRate, 
			int stage, HeroData heroData, int difficulty )
	{
		this( 5 );
		this.rolePlayingCanvas = rolePlayingCanvas;
		this.enemyIdsA = enemyIdsA;
		this.enemyIdsB = enemyIdsB;
		this.path = path;
		this.showDebug = showDebug;
		this.portraitIds = portraitIds;
		this.battleScript = battleScript;
		this.escapeRate = escapeRate;
		this.difficulty = difficulty;
		this.heroData = heroData;
		this.stage = stage;
	}

	/**
	 * The scene reports a maximum value of 1, and loadStep succeeds at once without doing any
	 * work.
	 */
	public final int getMaxValue()
	{
		return 1;
	}

	public final boolean loadStep( int step )
	{
		return true;
	}

	public final void paint( Graphics g )
	{
		switch ( this.mode )
		{
		case 0:
			g.setColor( 0x00FFFFFF );
			g.fillRect( 0, 0, this.width, this.height );
			break;

		case 1:
			g.setColor( 0x00000000 );
			g.fillRect( 0, 0, this.width, this.height );
			break;

		case 2:
		case 3:
		case 4:
		case 5:
			renderer.drawPercent( g, 0, 1, this.width, this.height );
		default:
			break;
		}
	}

	/**
	 * Progress drawing ignores step and total and just repaints the mode's screen.
	 */
	public final void paintProgress( Graphics g, int step, int total )
	{
		this.paint( g );
	}

	public final void tick()
	{
		// Mode 0, or any mode outside 1 to 5, leaves this null, and null is what gets passed to
		// setScene.
		ProgressScene nextCanvas = null;

		switch ( this.mode )
		{

		case 1:
			nextCanvas = new ETCanvas();
			break;

		case 2:
			nextCanvas = new MenuCanvas( false );
			break;

		case 3:
			nextCanvas = new SelectionCanvas();
			break;

		case 4:
			nextCanvas = new RolePlayingCanvas( this.mailbox, this.requires );
			break;

		case 5:
			nextCanvas = new BattleCanvas( this.rolePlayingCanvas, this.enemyIdsA, this.enemyIdsB, this.path, this.showDebug, this.portraitIds, this.battleScript, this.escapeRate, this.stage, this.heroData, this.difficulty );
			break;
		}

		this.engine.setScene( nextCanvas );
	}
}
