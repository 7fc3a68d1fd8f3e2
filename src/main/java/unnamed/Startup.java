/*
 * The game's MIDlet entry point. The constructor creates the engine layout, turns on logging and
 * loads the shared config. A config failure is reported rather than thrown. It then starts on a
 * black FastSwitchCanvas whose tick moves to ETCanvas. The lifecycle callbacks forward resume,
 * pause and stop to the engine.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import org.lorrarix.micro.engine.Layout;

public final class Startup extends MIDlet implements GameConstants 
{
	private Layout               engine;
	/**
	 * Set true on each pause. Outside the constructor, this class never clears it.
	 */
	public static boolean               paused;

	public Startup()
	{
		super();
		paused = false;
		this.engine = Layout.create( this, 176, 208, -6, -7 );
		this.engine.setLogging( true );

		try
		{
			Share.loadConfig();
		}
		catch ( Throwable t )
		{
			this.engine.reportError( t, "Startup()", 1 );
		}

		com.emag.open.b.a( 10976, "YOUR_APP_ID", "YOUR_APP_KEY" );

		this.engine.setScene( new FastSwitchCanvas( 1 ) );
		this.engine.start();
		this.engine.resume();
	}

	protected final void startApp()
	{
		engine.resume();
	}

	protected final void pauseApp()
	{
		engine.pause();
		// The flag is set after the engine has already been paused.
		paused = true;
	}

	protected final void destroyApp( boolean unconditional )
	{
		this.engine.stop();
	}
}
