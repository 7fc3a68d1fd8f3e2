package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.engine.Layout;

/**
 * A new game on the real MIDlet with the engine's loop held: the test runs the world's frames,
 * presses keys and reads back the strings the last frame painted.
 */
final class MenuDriver {
    private final WorldDriver world;
    final RolePlayingCanvas rpg;
    final GameUI ui;
    final HeroData hero;
    private final StringBuffer painted = new StringBuffer();
    /**
     * Only the strings drawn are recorded, for screen(). Every other call does nothing. getFont
     * returns a real font so painting code that asks for one gets it.
     */
    private final Graphics g = new Graphics() {
        public void drawString(String s, int x, int y, int anchor) {
            painted.append(s);
        }
        public void setColor(int rgb) {
        }
        public int getColor() {
            return 0;
        }
        public void setColor(int r, int gr, int b) {
        }
        public void fillRect(int x, int y, int w, int h) {
        }
        public void drawRect(int x, int y, int w, int h) {
        }
        public void drawLine(int x1, int y1, int x2, int y2) {
        }
        public void drawImage(Image img, int x, int y, int anchor) {
        }
        public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
        }
        public void setClip(int x, int y, int w, int h) {
        }
        public void setFont(Font font) {
        }
        public Font getFont() {
            return Share.defaultFont;
        }
    };

    /**
     * A new game's world as the program starts it after 新的旅程's tutorial fight; the tips the
     * menu's screens run are marked as seen.
     */
    MenuDriver() throws Exception {
        this.world = new WorldDriver(false);
        this.rpg = this.world.rpg;
        this.ui = (GameUI) GameDriver.get(this.rpg, "ui");
        this.hero = (HeroData) GameDriver.get(this.rpg, "hero");
        this.rpg.variables.evaluate("event11201=1");
        this.rpg.variables.evaluate("event11203=1");
        // the menu takes keys once its 500 ms input timer has run
        for (int i = 0; i < 20 && !(Boolean) GameDriver.get(this.ui, "inputReady"); i++) {
            Thread.sleep(50);
            frames(1);
        }
    }

    /** Lets the engine's loop run again, back to the main menu. */
    void close() {
        this.world.close();
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            this.rpg.update();
            this.rpg.tick();
            // Cleared before each paint, so screen() holds only the last frame's strings.
            this.painted.setLength(0);
            this.rpg.paint(this.g);
        }
    }

    /** Presses and releases a key through Layout, as a player does. */
    void key(int keyCode) {
        // Each key costs three frames: one with it down and two after its release, so the screen
        // has reacted before the next key.
        Layout.getInstance().keyPressed(keyCode);
        frames(1);
        Layout.getInstance().keyReleased(keyCode);
        frames(2);
    }

    /** Opens the menu from the world with the right soft key and lets it slide in. */
    void menu() {
        key(-7);
        frames(20);
    }

    /** Opens the menu and chooses entry n. */
    void open(int entry) {
        // The menu is opened fresh on each call, so entry counts start from its top.
        menu();
        for (int i = 0; i < entry; i++) {
            key(-2);
        }
        key(-6);
    }

    int mode() throws Exception {
        return (Integer) GameDriver.get(this.ui, "mode");
    }

    /** The strings the last frame painted, in order, joined. */
    String screen() {
        return this.painted.toString();
    }
}
