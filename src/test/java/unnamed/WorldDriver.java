package unnamed;

import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.game.Entity;
import org.lorrarix.micro.game.Stage;
import org.lorrarix.micro.util.GameState;

/**
 * A new game's world on the real MIDlet, the engine's loop held: the test runs the frames (update
 * and paint) itself, keys go in through Layout.
 */
final class WorldDriver {
    final Layout layout;
    final RolePlayingCanvas rpg;
    final PlayScreen hero;
    /** The tutorial fight a new game from the main menu went through. */
    BattleCanvas tutorial;
    private Graphics g;

    /**
     * A new game from the main menu's 新的旅程, through its tutorial fight (its lines paged, the
     * wolf beaten), or the world as the program starts it after that fight.
     */
    WorldDriver(boolean fromMenu) throws Exception {
        // A scene left running by an earlier test is swapped for the main menu first, as close
        // does.
        if (GameDriver.running() && !(GameDriver.scene() instanceof MenuCanvas)) {
            Layout.getInstance().setScene(new FastSwitchCanvas(2));
        }
        GameDriver.start();
        this.layout = Layout.getInstance();
        if (fromMenu) {
            MenuCanvas menu = GameDriver.waitFor(MenuCanvas.class);
            // Backs out until the menu's state is 1, then moves up until selection 0.
            while ((Integer) GameDriver.get(menu, "state") != 1 || (Integer) GameDriver.get(menu, "selection") != 0) {
                GameDriver.key((Integer) GameDriver.get(menu, "state") != 1 ? BACK : UP);
            }
            GameDriver.key(FIRE);
            BattleCanvas bc = this.tutorial = GameDriver.waitFor(BattleCanvas.class);
            DialogBox box = (DialogBox) GameDriver.get(bc, "dialogBox");
            // Waits for the box to be busy before pressing, so the presses page its lines.
            GameDriver.until(() -> box.isBusy());
            GameState state = (GameState) GameDriver.get(bc, "gameState");
            // At most 30 presses; stops as soon as event808 is set.
            for (int i = 0; i < 30 && state.eval("event808") == 0; i++) {
                GameDriver.key(FIRE);
            }
            // With the enemy's power at 1, the one turn taken here finishes the fight.
            BattleDriver.enemy(bc, 0).setPower(1);
            BattleDriver.calm(bc);
            BattleDriver.turn(bc);
            GameDriver.key('1');
        } else {
            this.layout.setScene(new FastSwitchCanvas(null, false));
        }
        this.rpg = GameDriver.waitFor(RolePlayingCanvas.class);
        // Holds the loop, then waits three intervals so a frame it was running ends before the
        // test runs frames itself.
        this.layout.suspend();
        Thread.sleep(3 * this.layout.getInterval());
        this.hero = this.rpg.player;
        // An off-screen 176 x 208 target, the screen size the camera test assumes, so paint runs
        // without a display.
        this.g = Image.createImage(176, 208).getGraphics();
    }

    /** Lets the loop run again, back to the main menu. */
    void close() {
        this.layout.setScene(new FastSwitchCanvas(2));
        this.layout.resume();
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Same order each frame: update, tick, then paint.
            this.rpg.update();
            this.rpg.tick();
            this.rpg.paint(this.g);
        }
    }

    void hold(int key, int frames) {
        // The key is down for the given frames. The release gets one frame of its own, so hold(k,
        // 1) runs two frames.
        this.layout.keyPressed(key);
        frames(frames);
        this.layout.keyReleased(key);
        frames(1);
    }

    Entity find(Class<?> type) {
        // Layer 1 holds the map's entities; the first instance of the type is returned, null if
        // none.
        Stage stage = this.rpg.getMap().layers[1];
        for (int i = 0; i < stage.entityCount(); i++) {
            if (type.isInstance(stage.getEntity(i))) {
                return stage.getEntity(i);
            }
        }
        return null;
    }

    /** Whether the entity is still on the map's entity layer. */
    boolean onMap(Entity entity) {
        Stage stage = this.rpg.getMap().layers[1];
        for (int i = 0; i < stage.entityCount(); i++) {
            if (stage.getEntity(i) == entity) {
                return true;
            }
        }
        return false;
    }

    String clip() {
        return this.hero.getAnimator().name;
    }
}
