package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.game.Entity;
import org.lorrarix.micro.game.Stage;

/**
 * A new game's world on the real MIDlet, the engine's loop held: the test runs the frames (update
 * and paint) itself, keys go in through Layout.
 */
final class WorldDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
    final Layout layout;
    final RolePlayingCanvas rpg;
    final PlayScreen hero;
    private Graphics g;

    /** A new game from the main menu's 新的旅程, or as that entry does it (FastSwitchCanvas mode 4). */
    WorldDriver(boolean fromMenu) throws Exception {
        if (GameDriver.running() && !(GameDriver.scene() instanceof MenuCanvas)) {
            Layout.getInstance().setScene(new FastSwitchCanvas(2));
        }
        GameDriver.start();
        this.layout = Layout.getInstance();
        if (fromMenu) {
            MenuCanvas menu = GameDriver.waitFor(MenuCanvas.class);
            while ((Integer) GameDriver.get(menu, "state") != 1 || (Integer) GameDriver.get(menu, "selection") != 0) {
                GameDriver.key((Integer) GameDriver.get(menu, "state") != 1 ? BACK : UP);
            }
            GameDriver.key(FIRE);
        } else {
            this.layout.setScene(new FastSwitchCanvas(null, true));
        }
        this.rpg = GameDriver.waitFor(RolePlayingCanvas.class);
        this.layout.suspend();
        Thread.sleep(3 * this.layout.getInterval());
        this.hero = this.rpg.player;
        this.g = Image.createImage(176, 208).getGraphics();
    }

    /** Lets the loop run again, back to the main menu. */
    void close() {
        this.layout.setScene(new FastSwitchCanvas(2));
        this.layout.resume();
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            this.rpg.update();
            this.rpg.onHide();
            this.rpg.paint(this.g);
        }
    }

    void hold(int key, int frames) {
        this.layout.keyPressed(key);
        frames(frames);
        this.layout.keyReleased(key);
        frames(1);
    }

    Entity find(Class<?> type) {
        Stage stage = this.rpg.getMap().layers[1];
        for (int i = 0; i < stage.entityCount(); i++) {
            if (type.isInstance(stage.getEntity(i))) {
                return stage.getEntity(i);
            }
        }
        return null;
    }

    String clip() {
        return this.hero.getAnimator().name;
    }
}
