/*
 * A one-step loading scene that builds the shared images through Share, paints a black screen
 * while it runs, and on its first tick hands control to a new MenuCanvas. A load failure is
 * reported to the engine rather than thrown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.engine.ProgressScene;
import org.lorrarix.micro.game.Animator;
import org.lorrarix.micro.game.Attachable;

public final class ETCanvas extends ProgressScene implements Attachable {
    private Layout engine = Layout.getInstance();
    private int screenWidth = this.engine.width;
    private int screenHeight = this.engine.height;

    /**
     * With a total of one, a single loadStep call covers the whole load.
     */
    public final int getMaxValue() {
        return 1;
    }

    /**
     * Any Throwable from loading is reported with the step index and turned into a false result
     * instead of propagating.
     */
    public final boolean loadStep(int index) {
        try {
            Share.loadShareImages();
            return true;
        } catch (Throwable e) {
            this.engine.reportError(e, new StringBuffer().append("ETCanvas.loadResource(").append(index).append(")").toString(), 1);
            return false;
        }
    }

    public final void paint(Graphics g) {
        TextRenderer.fillScreen(g, 0);
    }

    /**
     * The progress values are ignored; only the screen size read when the scene was created is
     * filled.
     */
    public final void paintProgress(Graphics g, int progress, int total) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    public final void tick() {
        // Forcing the pending paint to finish here means the black frame is drawn before the scene
        // is swapped out.
        this.engine.repaint();
        this.engine.serviceRepaints();
        // The shared images are loaded once this tick runs, so the menu follows at once.
        this.clipEnded(null);
    }

    public final void clipEnded(Animator animator) {
        // The end of a clip switches the scene to the menu straight away.
        this.engine.setScene(new MenuCanvas(true));
    }

    public final void detach(Animator animator) {
    }

    public final void start() {
        this.engine.start();
    }

    public final void stop() {
        this.engine.stop();
    }

    public final void pause() {
    }
}
