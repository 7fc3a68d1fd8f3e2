package unnamed;

import javax.microedition.lcdui.Graphics;

import org.lorrarix.micro.engine.ProgressScene;

/**
 * Scene of FastSwitchCanvas mode 3. Nothing in the game builds that mode, so this scene has one
 * empty loading step and paints a black screen.
 */
public final class SelectionCanvas extends ProgressScene {

    /**
     * A single step is enough, as loadStep has nothing to load.
     */
    public final int getMaxValue() {
        return 1;
    }

    public final boolean loadStep(int step) {
        return true;
    }

    public final void paint(Graphics g) {
        TextRenderer.fillScreen(g, 0);
    }
}
