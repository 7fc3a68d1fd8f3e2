package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.engine.ProgressScene;
import org.lorrarix.micro.game.Entity;
import org.lorrarix.micro.game.HitListener;
import org.lorrarix.micro.game.Scene;
import org.lorrarix.micro.util.ExpressionEvaluator;

/**
 * The world scene: the map with the hero, NPCs, monsters, stones and squirrels on it, the dialog
 * box, the in-game menu and the scripts they run. Its loading steps only build what is still
 * missing, so the scene can be shown again after a battle.
 */
public final class RolePlayingCanvas extends ProgressScene implements HitListener {
    /**
     * Read and cleared by the battle when it fades out after a defeat.
     */
    public static boolean goToMenu;

    public PlayScreen player;
    public boolean canAct = true;
    public boolean isChasing;
    public boolean isFlying;
    public boolean nameEnabled;
    /**
     * NPC names by NPC index.
     */
    public String[] names;
    /**
     * Script variables; the eventN flags live here.
     */
    public ExpressionEvaluator variables;

    private final Layout layout;
    // the save to continue, null for a new game
    private final MailRecord record;
    private final boolean intro;
    private HeroData hero;
    private GameUI ui;
    private DialogBox dialogBox;
    private Scene map;
    // the stones on the map
    private final Vector blocks = new Vector();
    private int cameraX;
    private int cameraY;

    public RolePlayingCanvas(MailRecord record, boolean intro) {
        this.layout = Layout.getInstance();
        this.record = record;
        this.intro = intro;
    }

    public int getMaxValue() {
        return 3;
    }

    /**
     * Loading step, not a key handler: 0 builds the hero data and the script variables, 1 the
     * dialog box, 2 the in-game menu.
     */
    public boolean handleKey(int step) {
        try {
            if (step == 0) {
                if (this.hero == null) {
                    this.hero = new HeroData();
                    this.variables = new ExpressionEvaluator();
                }
            } else if (step == 1) {
                if (this.dialogBox == null) {
                    this.dialogBox = new DialogBox(Share.cfgOption10, this.layout.width - 8, this.layout.height >> 2, Share.defaultFont, Share.cfgOption11);
                }
            } else if (this.ui == null) {
                this.ui = new GameUI(null, null, this, this.hero);
            }
            return true;
        } catch (Throwable e) {
            this.layout.reportError(e, "RolePlayingCanvas.handleKey(" + step + ")", 1);
            return false;
        }
    }

    public void update() {
        KeyInput.update();
        this.ui.checkScoreReady();
        this.ui.handleKeyIfReady(0);
        this.ui.updatePanel();
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, this.layout.width, this.layout.height);
        g.setColor(0);
        g.fillRect(0, 0, this.layout.width, this.layout.height);
        this.ui.drawHud(g);
    }

    /**
     * Feeds the key to KeyInput and hands the engine mask to the menu's dialogs.
     */
    public void pointerPressed(int mask, int keyCode) {
        KeyInput.press(keyCode);
        this.ui.handleDialogKey(mask);
        this.ui.handleShopKey(mask);
        this.ui.handleRankKey(mask);
    }

    public void pointerReleased(int mask, int keyCode) {
        KeyInput.release(keyCode);
    }

    public void pause() {
        Startup.paused = true;
    }

    /**
     * Called by the map loader for every placed entity; the result is put on the map instead,
     * null drops it.
     */
    public Entity processEvent(Entity entity) {
        return entity;
    }

    public Scene getMap() {
        return this.map;
    }

    public Vector getBlocks() {
        return this.blocks;
    }

    public int getCameraX() {
        return this.cameraX;
    }

    public int getCameraY() {
        return this.cameraY;
    }

    /**
     * True while a dialog or the in-game menu is open.
     */
    public boolean isBusy() {
        return this.dialogBox.isBusy() || this.ui.menuShown || this.ui.dialogShown || this.ui.helpShown || this.ui.shopShown || this.ui.tradeShown;
    }

    /**
     * Every non-empty condition must hold: eventMarked(n) needs event n set, !eventMarked(n)
     * needs it clear, and any other text fails.
     */
    public boolean checkConditions(String[] conds) {
        for (int i = 0; i < conds.length; i++) {
            String cond = conds[i].trim();
            if (cond.startsWith("eventMarked")) {
                if (this.variables.evaluate("event" + Share.parseOptions(cond)[0]) == 0L) {
                    return false;
                }
            } else if (cond.startsWith("!eventMarked")) {
                if (this.variables.evaluate("event" + Share.parseOptions(cond)[0]) == 1L) {
                    return false;
                }
            } else if (cond.length() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs a script with host as the object it acts on (an Item, a Squirrel or null).
     */
    public void runScript(Object script, Object host) {
    }

    public void notifySquirrels(Stone stone) {
    }

    public void onEnemyHit(Monster monster) {
    }

    public void setSaveSlot(int slot) {
    }

    public void removeBlock(int index) {
        this.blocks.removeElementAt(index);
    }

    public void giveRewards() {
    }
}
