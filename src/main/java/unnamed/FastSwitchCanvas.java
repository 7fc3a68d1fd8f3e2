package unnamed;

import javax.microedition.lcdui.Graphics;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.engine.ProgressScene;

/**
 * Short transition scene: paints a fill for one frame, then on hide builds the scene chosen by
 * mode.
 */
public final class FastSwitchCanvas extends ProgressScene 
{
	private int            width;
	private int            height;
	private TextPanel renderer;
	private Layout       engine;

	private int mode;


	private RolePlayingCanvas rolePlayingCanvas;
	private String                  title;
	private String                  subtitle;
	private String                  info;
	private boolean                 tab;
	private String                  ability;
	private String                  monster;
	private int                primaryValue;
	private int                extraValue;
	private HeroData        heroData;
	private int                secondaryValue;


	private MailRecord mailbox;
	private boolean                 requires;

	public FastSwitchCanvas( int mode )
	{
		this.mode = mode;

		try
		{
			this.engine = Layout.current();
			this.width  = this.engine.width;
			this.height = this.engine.height;

			// Only modes 2 to 5 load the sprite set; paint draws with it in those modes, so adding
			// such a mode here keeps renderer non-null.
			switch ( this.mode )
			{
			case 2:
			case 3:
			case 4:
			case 5:
				this.renderer = Share.getSpriteSet();
			default:
				break;
			}
		}
		catch ( Throwable t )
		{
			// If Layout.current() threw, engine is still null and this call throws in turn.
			this.engine.logError( t, "FastSwitchCanvas()", 1 );
		}
	}

	/**
	 * The tab argument is not kept; this always goes to the menu scene.
	 */
	public FastSwitchCanvas( boolean tab )
	{
		this( 2 );
	}

	public FastSwitchCanvas( MailRecord mailbox, boolean requires )
	{
		this( 4 );
		this.mailbox = mailbox;
		this.requires = requires;
	}


	/**
	 * subtitle and info are stored crossed, and tick passes them to BattleCanvas in the order
	 * title, subtitle, info, so the swap reaches BattleCanvas as given.
	 */
	public FastSwitchCanvas( RolePlayingCanvas rolePlayingCanvas, String title, String info, String subtitle, 
			boolean tab, String abi, String monster, int primaryValue, 
			int secondaryValue, HeroData heroData, int extraValue )
	{
		this( 5 );
		this.rolePlayingCanvas = rolePlayingCanvas;
		this.title = title;
		this.subtitle = info;
		this.info = subtitle;
		this.tab = tab;
		this.ability = abi;
		this.monster = monster;
		this.primaryValue = primaryValue;
		this.extraValue = extraValue;
		this.heroData = heroData;
		this.secondaryValue = secondaryValue;
	}

	/**
	 * One progress step, so the scene finishes right after its first paint.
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

	public final void paintProgress( Graphics g, int step, int total )
	{
		this.paint( g );
	}

	/**
	 * Mode 0 leaves nextCanvas null and hands setScene a null scene.
	 */
	public final void tick()
	{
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
			nextCanvas = new BattleCanvas( this.rolePlayingCanvas, this.title, this.subtitle, this.info, this.tab, this.ability, this.monster, this.primaryValue, this.secondaryValue, this.heroData, this.extraValue );
			break;
		}

		this.engine.setScene( nextCanvas );
	}
}
