package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.engine.ProgressScene;
import org.lorrarix.micro.engine.Timer;
import org.lorrarix.micro.game.Actor;
import org.lorrarix.micro.game.AnimationData;
import org.lorrarix.micro.game.Animator;
import org.lorrarix.micro.game.Entity;
import org.lorrarix.micro.game.HitListener;
import org.lorrarix.micro.game.Scene;
import org.lorrarix.micro.game.Stage;
import org.lorrarix.micro.util.GameState;
import org.lorrarix.micro.util.GameUtil;
import org.lorrarix.micro.util.SymbolTable;
import org.lorrarix.micro.util.TextResource;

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

    // KeyInput masks: fire, 5 and the left soft key act; the right soft key opens the menu
    private static final int CONFIRM = 262176 | 65536;
    /**
     * Index n of KEY_NAMES is Layout mask bit n: "2" at index 7 is 128, the same bit toDirection
     * reads for up.
     */
    private static final int MENU = 131072;
    /**
     * Key names of game.waitForKey by the bit of Layout's key mask they stand for.
     */
    private static final String[] KEY_NAMES = {"fire", "up", "down", "left", "right", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#", "shoft_left", "shoft_right"};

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
    public SymbolTable variables;

    private final Layout layout;
    // the save to continue, null for a new game
    private final MailRecord record;
    private final boolean intro;
    private HeroData hero;
    private GameUI ui;
    private DialogBox dialogBox;
    private TextPanel renderer;
    private Scene map;
    // the map's images (tiles and the sprites of its entities), as /world.str lists them
    private Image[] images;
    private AnimationData entityData;
    private AnimationData heroAnimation;
    // by NPC index: animations, talk zones and "conditions#script" triggers
    private AnimationData[] npcAnimations;
    private int[][][] npcZones;
    private String[][] npcTriggers;
    // the stones on the map
    private final Vector stones = new Vector();
    private int cameraX;
    private int cameraY;
    // direction of the arrow key held down, 0 when none
    private int walkDirection;
    private final Vector scriptQueue = new Vector();
    private final Hashtable scriptCache = new Hashtable();
    private final Timer scriptWaitTimer = new Timer(0);
    private boolean inScriptBlock;
    // set for a script block whose openScriptList conditions fail: it is dropped
    private boolean skipBlock;
    // Layout mask of the keys game.waitForKey waits for, 0 when none
    private int waitKeyMask;
    private String waitKeyLabel;

    public RolePlayingCanvas(MailRecord record, boolean intro) {
        this.layout = Layout.getInstance();
        this.record = record;
        this.intro = intro;
    }

    public int getMaxValue() {
        // Five loading steps, 0 to 4, as loadStep handles them.
        return 5;
    }

    /**
     * Loading step, not a key handler: 0 builds the hero data and the script variables, 1 the
     * dialog box, 2 the in-game menu, 3 the images and animations of the world and its NPCs, 4
     * the map with its entities.
     */
    public boolean loadStep(int step) {
        try {
            if (step == 0) {
                // A shown-again scene keeps its hero and variables; the record is read only on the
                // first load.
                if (this.hero == null) {
                    this.hero = new HeroData();
                    this.variables = new SymbolTable();
                    if (this.record != null) {
                        loadRecord();
                    }
                }
            } else if (step == 1) {
                if (this.dialogBox == null) {
                    this.dialogBox = new DialogBox(Share.cfgDialogColor, this.layout.width - 8, this.layout.height >> 2, Share.defaultFont, Share.cfgDialogLineSpacing);
                    this.renderer = Share.getSpriteSet();
                    // the status box stands where 系统框X/Y坐标 put it, as in the battle
                    GameState screen = new GameState();
                    // The frame position strings are expressions over screen.width and
                    // screen.height, so both are set first.
                    screen.eval("screen.width=" + this.layout.width);
                    screen.eval("screen.height=" + this.layout.height);
                    this.renderer.setPosition((int) screen.eval(Share.systemFrameX), (int) screen.eval(Share.systemFrameY));
                }
            } else if (step == 2) {
                if (this.ui == null) {
                    this.ui = new GameUI(null, null, this, this.hero);
                }
            } else if (step == 3) {
                if (this.images == null) {
                    // One image per line of /world.str, taken from world.bin by the same index.
                    this.images = new Image[TextResource.countLines("/world.str")];
                    for (int i = 0; i < this.images.length; i++) {
                        ResourceEntry entry = Share.loadShareEntry("", "world.bin", i);
                        this.images[i] = Image.createImage(entry.data, 0, entry.data.length);
                    }
                    this.entityData = AnimationData.load("/world.ant");
                    this.heroAnimation = AnimationData.load("/hero.ant");
                    this.names = new String[Share.cfgNpcCount];
                    this.npcAnimations = new AnimationData[Share.cfgNpcCount];
                    this.npcZones = new int[Share.cfgNpcCount][][];
                    this.npcTriggers = new String[Share.cfgNpcCount][];
                    // /npc_N.str: the name, the zones, then one trigger per line
                    for (int i = 0; i < Share.cfgNpcCount; i++) {
                        String[] lines = TextResource.readLines("/npc_" + i + ".str");
                        this.names[i] = lines[0];
                        this.npcZones[i] = Share.parseZones(lines[1]);
                        // Each NPC file needs at least its name and zone lines; the rest are
                        // triggers.
                        this.npcTriggers[i] = new String[lines.length - 2];
                        System.arraycopy(lines, 2, this.npcTriggers[i], 0, lines.length - 2);
                        this.npcAnimations[i] = AnimationData.load("/npc_" + i + ".ant");
                    }
                }
            } else if (this.map == null) {
                // Scene.load calls processEvent for each entity, which needs the images,
                // animations and NPC data of step 3 and the hero data of step 0.
                this.map = Scene.load("/world.map", this.entityData, this);
                this.map.loadImages(this.images);
                // a saved game puts the hero back where he stood, facing as he did
                if (this.record != null) {
                    // player was set by processEvent while the map loaded; the map needs a hero
                    // marker.
                    this.player.setPosition(this.record.rewards[0], this.record.rewards[1]);
                    this.player.setDirection(this.record.rewards[2]);
                }
                // A step of width plus height is larger than any distance on the map, so the
                // camera lands on the hero at once.
                moveCamera(this.map.width + this.map.height);
                // a new game opens with the tutorial fight, which then goes on into the world
                if (this.intro) {
                    this.layout.setScene(new FastSwitchCanvas(null, "1", "-1", (String) this.map.data, false, null, "", 0, 0, this.hero, 1));
                }
            }
            return true;
        } catch (Throwable e) {
            this.layout.reportError(e, "RolePlayingCanvas.loadStep(" + step + ")", 1);
            return false;
        }
    }

    /**
     * Monsters may act again when the world is shown, also after a battle; the arrow held when
     * the fight began is forgotten (its release went to the battle), and the hero's clip, which
     * the battle stopped, plays again.
     */
    public void onShow() {
        this.canAct = true;
        this.walkDirection = 0;
        this.player.getAnimator().play();
    }

    /**
     * One frame: keys, the dialog and the menu, the hero's walk, the entities (not while the menu
     * is open), the camera and the queued scripts.
     */
    public void update() {
        KeyInput.update();
        // Paused, nothing else runs: no walk, no entities, no scripts.
        if (Startup.paused) {
            // Only '*' resumes, as the banner asks.
            if (KeyInput.isPressed(2048)) {
                Startup.paused = false;
            }
            return;
        }
        this.ui.checkInputReady();
        this.ui.updatePanel();
        // a key acts once: on the dialog box, else on the menu, else in the world
        if (this.dialogBox.isBusy()) {
            if (KeyInput.isPressed(CONFIRM)) {
                this.dialogBox.advance();
            }
        } else if (this.ui.menuShown) {
            this.ui.handleKeyIfReady(0);
        } else if (!isBusy()) {
            if (KeyInput.isPressed(MENU)) {
                this.ui.menuShown = true;
                this.ui.setScreen(9);
            } else if (KeyInput.isPressed(CONFIRM)) {
                act();
            }
        }
        // Runs even while busy; walk then uses direction 0, so the hero stops.
        walk();
        this.nameEnabled = !isBusy();
        // Entities stay frozen while any menu dialog is open.
        if (!isMenuOpen()) {
            for (int i = 0; i < this.map.layers.length; i++) {
                this.map.layers[i].update();
            }
            // a broken stone has left the map; now and then it leaves ore in the bag
            for (int i = this.stones.size() - 1; i >= 0; i--) {
                if (!((Stone) this.stones.elementAt(i)).alive) {
                    this.stones.removeElementAt(i);
                    if (GameUtil.chance(1, 2)) {
                        this.hero.getBag().add(Item.randomRareItem());
                    }
                }
            }
        }
        moveCamera(Share.cfgCameraFollowSpeed);
        // Queued scripts wait for the dialog to finish and for a key wait to end.
        if (!this.dialogBox.isBusy() && this.waitKeyMask == 0) {
            processScripts();
        }
    }

    /**
     * Walks the hero in the held direction: a second press of the direction he faces within the
     * double-tap window runs, a carried stone slows him down, and in state 3 he pushes the big
     * stone he holds (any other direction lets go of it).
     */
    private void walk() {
        // Busy counts as no direction, so a dialog or script stops the walk.
        int direction = isBusy() ? 0 : this.walkDirection;
        int state = this.player.getState();
        Stone stone = this.player.getStone();
        // While pushing, letting go of the arrow keeps hold of the big stone; only another
        // direction releases it.
        if (state == 3 && direction != this.player.getDirection()) {
            if (direction == 0) {
                return;
            }
            this.player.close();
            state = 0;
            stone = null;
        }
        if (direction == 0) {
            if (state == 1 || state == 2) {
                this.player.setState(0, false, false);
            }
        } else {
            if (state != 1 && state != 2 && state != 3) {
                // Running needs empty hands, the arrow the hero already faces, and canRun.
                this.player.setState(stone == null && direction == this.player.getDirection() && this.player.canRun() ? 1 : 2, false, false);
            }
            this.player.setDirection(direction);
            // Pushing outranks carrying, which outranks running, which outranks walking.
            int speed = state == 3 ? Share.cfgHeroPushSpeed : stone != null ? Share.cfgHeroCarrySpeed : this.player.getState() == 1 ? Share.cfgHeroRunSpeed : Share.cfgHeroWalkSpeed;
            // A pushed stone takes no detour around obstacles.
            if (this.player.move(this.map.layers[1], direction, speed, state == 3 ? 0 : Share.cfgHeroDetourDistance, state == 3 ? 0 : speed, false, false, false)) {
                this.player.startCooldown();
            }
        }
        // a carried stone goes with the hero; its lift clip draws it above his head
        if (stone != null && state != 3) {
            stone.setX(this.player.getX());
            stone.setY(this.player.getY());
        }
    }

    /**
     * The act key: throws a carried stone or lets go of a pushed one; else talks to an NPC the
     * hero faces in its zone, or takes hold of a stone from one of its zones (a small one is
     * lifted, a big one pushed).
     */
    private void act() {
        Stone stone = this.player.getStone();
        int direction = this.player.getDirection();
        if (stone != null) {
            this.player.releaseStone();
            if (this.player.getState() == 3) {
                this.player.setState(0, false, false);
            } else {
                // thrown from just in front of the hero, so that it does not touch him
                stone.setX(this.player.getX() + (direction == 8 ? 12 : direction == 4 ? -12 : 0));
                stone.setY(this.player.getY() + (direction == 2 ? 12 : direction == 1 ? -12 : 0));
                // posX and posY carry the flight's direction and speed.
                stone.posX = direction;
                stone.posY = Share.cfgStoneThrowSpeed;
                stone.breaking = true;
                stone.setAnimator(Animator.copy(this.entityData.findClip("smallstone_fly")));
                stone.getAnimator().setListener(stone);
            }
            return;
        }
        Stage stage = this.map.layers[1];
        // The first NPC or stone in stage order that answers wins; the rest are not checked.
        for (int i = 0; i < stage.entityCount(); i++) {
            Entity entity = stage.getEntity(i);
            if (entity instanceof Npc && ((Npc) entity).interact()) {
                return;
            }
            // a thrown stone is in the air or has landed and breaks
            if (entity instanceof Stone && !((Stone) entity).breaking && !((Stone) entity).landed) {
                boolean big = "bigstone".equals(entity.userData);
                int[][] zones = big ? Share.bigStoneZones : Share.smallStoneZones;
                for (int j = 0; j < zones.length; j++) {
                    // Each zone is x offset, y offset, width, height and the direction the hero
                    // must face.
                    if (zones[j][4] == direction && this.player.isInside(entity.getX() + zones[j][0], entity.getY() + zones[j][1], zones[j][2], zones[j][3])) {
                        stone = (Stone) entity;
                        this.player.setStone(stone);
                        if (big) {
                            this.player.setState(3, false, false);
                        } else {
                            stone.setAnimator(Animator.copy(this.entityData.findClip("smallstone_lift")));
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Moves the camera at most step pixels per axis toward the hero at the screen centre, kept
     * inside the map.
     */
    private void moveCamera(int step) {
        // min then max: a map narrower than the screen gives 0.
        int x = Math.max(0, Math.min(this.player.getX() - (this.layout.width >> 1), this.map.width - this.layout.width));
        int y = Math.max(0, Math.min(this.player.getY() - (this.layout.height >> 1), this.map.height - this.layout.height));
        // Each axis moves at most step pixels: step 4 and a gap of 10 moves 4 this frame.
        this.cameraX += Math.max(-step, Math.min(step, x - this.cameraX));
        this.cameraY += Math.max(-step, Math.min(step, y - this.cameraY));
    }

    public void paint(Graphics g) {
        this.map.paint(g, this.images, -this.cameraX, -this.cameraY, 0, 0, this.layout.width, this.layout.height, true);
        // the dialog box goes over the menu, as a screen's tip opens it there and takes the keys
        this.ui.drawHud(g);
        this.dialogBox.paint(g, this.layout.centerX, this.layout.height - 4, Graphics.HCENTER | Graphics.BOTTOM, this.images);
        // The clip is reset after the map and dialog painting, so the boxed text is not cut.
        g.setClip(0, 0, this.layout.width, this.layout.height);
        if (Startup.paused) {
            this.renderer.drawBoxedText(g, "按*键继续", this.layout.centerX, this.layout.centerY, Share.defaultFont, 3);
        } else if (this.waitKeyMask != 0) {
            this.renderer.drawBoxedText(g, this.waitKeyLabel, this.layout.centerX, this.layout.centerY, Share.defaultFont, 3);
        }
    }

    /**
     * Hands the engine mask to the menu's dialog that is open, else feeds the key to KeyInput, so
     * that a key used by a dialog does not also act in the world. While a script waits for keys,
     * only one of them gets through, and it is used up by ending the wait.
     */
    public void keyPressed(int mask, int keyCode) {
        // While a script waits for keys, none reach the walk, the menu or KeyInput.
        if (this.waitKeyMask != 0) {
            if ((this.waitKeyMask & mask) != 0) {
                this.waitKeyMask = 0;
            }
            return;
        }
        // The walk direction is taken before the key goes to a dialog, so it is set either way.
        if (toDirection(mask) != 0) {
            this.walkDirection = toDirection(mask);
        }
        // the key goes to the one dialog of the menu that is open
        if (this.ui.helpShown) {
            this.ui.handleDialogKey(mask);
        } else if (this.ui.shopShown || this.ui.dialogShown) {
            this.ui.handleShopKey(mask);
        } else if (this.ui.tradeShown) {
            this.ui.handleTradeKey(mask);
        } else {
            // Only keys no dialog has taken reach KeyInput and so the world.
            KeyInput.press(keyCode);
        }
    }

    public void keyReleased(int mask, int keyCode) {
        // Releases always reach KeyInput, even for a press a dialog took.
        KeyInput.release(keyCode);
        // Only the release of the current direction stops the walk; releasing an earlier arrow
        // after pressing another keeps it.
        if (toDirection(mask) == this.walkDirection) {
            this.walkDirection = 0;
        }
    }

    /**
     * The direction (1 up, 2 down, 4 left, 8 right) of an engine key mask: an arrow or the digit
     * 2, 8, 4 or 6; 0 for any other key.
     */
    private static int toDirection(int mask) {
        // Each pair is an arrow bit and a digit bit of Layout's mask: 2 | 128 is up and digit 2.
        return (mask & (2 | 128)) != 0 ? 1 : (mask & (4 | 8192)) != 0 ? 2 : (mask & (8 | 512)) != 0 ? 4 : (mask & (16 | 2048)) != 0 ? 8 : 0;
    }

    /**
     * The held key is forgotten, as its release may not come.
     */
    public void pause() {
        Startup.paused = true;
        this.walkDirection = 0;
    }

    /**
     * Called by the map loader for every placed entity; the result is put on the map instead,
     * null drops it. A marker's userData names what it stands for, with its parameters:
     * hero, npc(index,speed,horizontal,vertical,areaX,areaY,areaWidth,areaHeight) (the area
     * relative to the marker), monster(...), smallstone, bigstone, squirrel(guard box|right
     * path|left path) (offsets from the marker), bird(speed) and obstacle(width,height). Other
     * entities stay.
     */
    public Entity processEvent(Entity entity) {
        String data = (String) entity.userData;
        if (data == null) {
            return entity;
        }
        // The name is the text before '(', or all of it when there is none.
        String name = data.indexOf('(') < 0 ? data : data.substring(0, data.indexOf('('));
        int x = entity.getX();
        int y = entity.getY();
        Entity result = entity;
        if (name.equals("hero")) {
            // player is set here, during map loading; loadStep depends on it afterwards.
            result = this.player = new PlayScreen(this.heroAnimation, this, x, y);
            this.player.setListener(this);
            this.hero.body = this.player;
        } else if (name.equals("npc")) {
            int[] p = toInts(Share.parseParams(data));
            Npc npc = new Npc(x, y, p[0], p[2] != 0, p[3] != 0);
            npc.setLevel(this);
            npc.setAnimations(this.npcAnimations);
            npc.setImages(this.images);
            npc.setTalkZones(this.npcZones);
            npc.setTriggers(this.npcTriggers);
            npc.speed = p[1];
            npc.addBlocker(x + p[4], y + p[5], p[6], p[7]);
            npc.setDirection(2);
            result = npc;
        } else if (name.equals("monster")) {
            Monster monster = new Monster(this.entityData, this.images, x, y, this, this.player);
            monster.setListener(this);
            result = monster;
        } else if (name.equals("smallstone") || name.equals("bigstone")) {
            result = new Stone(this.entityData, ((Actor) entity).getAnimator(), this, x, y, true);
            this.stones.addElement(result);
        } else if (name.equals("squirrel")) {
            // When the roll fails the squirrel is not placed; null keeps it off the map.
            if (!GameUtil.chance(Share.cfgSquirrelChance, 100)) {
                return null;
            }
            String[] parts = Share.parseOptions(data);
            Squirrel squirrel = new Squirrel(this.entityData, this, x, y);
            int[] p = toInts(GameUtil.split(parts[0], ","));
            squirrel.addGuardBox(p[0], p[1], p[2], p[3]);
            for (int path = 0; path < 2; path++) {
                p = toInts(GameUtil.split(parts[path + 1], ","));
                // Values go in x,y pairs; an odd last value is ignored.
                for (int i = 0; i + 1 < p.length; i += 2) {
                    squirrel.addPathPoint(x + p[i], y + p[i + 1], path);
                }
            }
            result = squirrel;
        } else if (name.equals("bird")) {
            result = new Walker(((Actor) entity).getAnimator(), this.images, this, x, y, 0, toInts(Share.parseParams(data))[0]);
        } else if (name.equals("obstacle")) {
            int[] p = toInts(Share.parseParams(data));
            result = new Obstacle(x, y, p[0], p[1]);
        }
        // Keeps the marker text on the new entity; onEnemyHit reads a monster's parameters from
        // it.
        result.userData = data;
        return result;
    }

    private int[] toInts(String[] texts) {
        int[] values = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // Parameters are expressions over the script variables, not only literals.
            values[i] = (int) this.variables.evaluate(texts[i]);
        }
        return values;
    }

    public Scene getMap() {
        return this.map;
    }

    public Vector getStones() {
        return this.stones;
    }

    public int getCameraX() {
        return this.cameraX;
    }

    public int getCameraY() {
        return this.cameraY;
    }

    /**
     * True while a dialog, the in-game menu, a key wait or queued scripts are running.
     */
    public boolean isBusy() {
        return this.dialogBox.isBusy() || isMenuOpen() || this.waitKeyMask != 0 || this.scriptQueue.size() > 0;
    }

    private boolean isMenuOpen() {
        return this.ui.menuShown || this.ui.dialogShown || this.ui.helpShown || this.ui.shopShown || this.ui.tradeShown;
    }

    /**
     * Every non-empty condition must hold: eventMarked(n) needs event n set, !eventMarked(n)
     * needs it clear, and any other text fails.
     */
    public boolean checkConditions(String[] conds) {
        for (int i = 0; i < conds.length; i++) {
            String cond = conds[i].trim();
            // An unset event reads 0, so eventMarked fails and !eventMarked passes for it;
            // !eventMarked fails only on exactly 1.
            if (cond.startsWith("eventMarked")) {
                if (this.variables.evaluate("event" + Share.parseOptions(cond)[0]) == 0L) {
                    return false;
                }
            } else if (cond.startsWith("!eventMarked")) {
                if (this.variables.evaluate("event" + Share.parseOptions(cond)[0]) == 1L) {
                    return false;
                }
            } else if (cond.length() > 0) {
                // Any text other than these two forms fails the whole statement.
                return false;
            }
        }
        return true;
    }

    /**
     * Runs a script with host as the object it acts on (an Item, a Squirrel or null). Statements
     * are split at ';', each "object.command(params)[conditions]"; one whose conditions fail is
     * skipped. The statements between script.openScriptList() and script.closeScriptList() are
     * queued (the whole block is dropped when the conditions of its opening fail), and update
     * runs the queue up to each script.wait(ms) or script.break() whose conditions hold.
     */
    public void runScript(Object script, Object host) {
        String text;
        if (script == null || (text = ((String) script).trim()).length() == 0) {
            return;
        }
        // A trailing ';' is dropped so splitting gives no empty last statement.
        if (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1);
        }
        String[] cmds = Share.splitSemicolon(text);
        for (int i = 0; i < cmds.length; i++) {
            String cmd = cmds[i].trim();
            String name = Share.extractName(cmd);
            // inScriptBlock outlives this call, so a block can run on into later runScript calls.
            if (cmd.startsWith("script") && name.equals("openScriptList")) {
                this.inScriptBlock = true;
                this.skipBlock = !checkConditions(Share.parseBracketParams(cmd));
            } else if (cmd.startsWith("script") && name.equals("closeScriptList")) {
                this.inScriptBlock = false;
            } else if (this.inScriptBlock) {
                if (!this.skipBlock) {
                    // The host is queued with the statement, so it runs later against the same
                    // object.
                    this.scriptQueue.addElement(new Object[] {cmd, host});
                }
            } else if (checkConditions(Share.parseBracketParams(cmd))) {
                runCommand(cmd, name, Share.parseParams(cmd), host);
            }
        }
    }

    /**
     * One statement of a script; an unknown one does nothing.
     */
    private void runCommand(String cmd, String name, String[] p, Object host) {
        if (cmd.startsWith("dialogBox")) {
            if (name.equals("setPlace")) {
                this.dialogBox.setAnchor((int) this.variables.evaluate(p[0]), (int) this.variables.evaluate(p[1]), (int) this.variables.evaluate(p[2]), (int) this.variables.evaluate(p[3]));
            } else if (name.equals("showDialogBox")) {
                this.dialogBox.setMirrored(p[0].equals("type_right"));
                this.dialogBox.setText(p[1]);
                // The text reveals step by step and takes keys through update's CONFIRM check.
                this.dialogBox.setActive(false);
                this.dialogBox.setRevealing(true);
            }
        } else if (cmd.startsWith("script")) {
            try {
                if (name.equals("load")) {
                    // Cached by file name; include takes rows from the cache before reading the
                    // file.
                    this.scriptCache.put(p[0], TextResource.readLines("/" + p[0] + ".str"));
                } else if (name.equals("include")) {
                    // the rows script.load cached, else the row read from the file
                    String[] rows = (String[]) this.scriptCache.get(p[0]);
                    int row = (int) this.variables.evaluate(p[1]);
                    // The row is an expression; an included row runs as a script of its own, with
                    // the same host.
                    runScript(rows == null ? TextResource.readLine("/" + p[0] + ".str", row) : rows[row], host);
                }
            } catch (IOException e) {
                this.layout.reportError(e, "RolePlayingCanvas.parse(script,host)", 1);
            }
        } else if (cmd.startsWith("game")) {
            if (name.equals("markEvent")) {
                this.variables.evaluate("event" + p[0] + "=1");
            } else if (name.equals("unmarkEvent")) {
                this.variables.evaluate("event" + p[0] + "=0");
            } else if (name.equals("openTask")) {
                // a side task of /task.str that 任务 lists from now on
                this.hero.setSideTask(Integer.parseInt(p[0]), 1);
            } else if (name.equals("waitForKey")) {
                String[] keys = GameUtil.split(p[0], "|");
                this.waitKeyLabel = p[1];
                for (int i = 0; i < keys.length; i++) {
                    for (int bit = 0; bit < KEY_NAMES.length; bit++) {
                        if (KEY_NAMES[bit].equals(keys[i])) {
                            // Masks add up; a list with no known key name leaves the mask 0, so
                            // nothing waits.
                            this.waitKeyMask |= 1 << bit;
                        }
                    }
                }
            }
        } else if (cmd.startsWith("player")) {
            if (name.equals("addGold")) {
                this.hero.addGold(Integer.parseInt(p[0]));
            }
        } else if (cmd.startsWith("system")) {
            if (name.equals("showInfo")) {
                this.ui.showStatus(p[0]);
            } else if (name.equals("hideMenu")) {
                this.ui.menuShown = false;
            } else if (name.equals("openShop")) {
                // openShop(buy|sell,name,stock,name,stock...): the goods, 购买 or 卖出 chosen
                Inventory goods = new Inventory();
                // Name and stock come in pairs after the buy or sell word at index 0.
                for (int i = 1; i + 1 < p.length; i += 2) {
                    goods.add(new Item(p[i], Integer.parseInt(p[i + 1])));
                }
                this.ui.openShop(goods, p[0].equals("buy"));
            } else if (name.equals("openPrompt")) {
                // openPrompt(file,label,row,label,row): an answer runs its row of /file.str
                this.ui.openPrompt(p[1], "script.include(" + p[0] + "," + p[2] + ")", p[3], "script.include(" + p[0] + "," + p[4] + ")");
            } else if (name.equals("openTrade")) {
                this.ui.tradeShown = true;
                this.ui.showMessage(p[0], null);
            }
        } else if (cmd.startsWith("user")) {
            // an item's script used from the menu: the hero is its user
            if (name.equals("addHP")) {
                // Healing never goes above the maximum.
                this.hero.setHp(Math.min(this.hero.getCurrentHp() + (int) this.variables.evaluate(p[0]), this.hero.getMaxHp()));
            }
        } else if (cmd.startsWith("item") && host instanceof Item) {
            // the bonuses as the battle's units set them
            Item item = (Item) host;
            if (name.equals("remove")) {
                // one of a stack is used up before the item leaves the bag
                if (item.getCount() > 1) {
                    item.setCount(item.getCount() - 1);
                } else {
                    this.hero.getBag().remove(item, 1);
                }
            } else if (name.equals("setAtkAdj")) {
                item.setAttackBonus((int) this.variables.evaluate(p[0]));
            } else if (name.equals("setDefAdj")) {
                item.setDefenseBonus((int) this.variables.evaluate(p[0]));
            } else if (name.equals("setHpAdj")) {
                item.setMaxPowerBonus((int) this.variables.evaluate(p[0]));
            } else if (name.equals("setJiLiSpeedAdj")) {
                item.setSpeedBonus((int) this.variables.evaluate(p[0]));
            }
        } else if (cmd.startsWith("squirrel")) {
            // sent by a squirrel's guard box when the hero or a stone comes near
            if (name.equals("guard")) {
                ((Squirrel) host).flee();
            }
        }
    }

    /**
     * Runs the queued statements up to a script.wait or script.break whose conditions hold; a
     * wait also holds the queue for its time.
     */
    private void processScripts() {
        // The queue stays still while a block is still being collected or a wait's time is
        // running.
        if (this.scriptWaitTimer.getRemaining() <= 0L && !this.inScriptBlock) {
            while (this.scriptQueue.size() > 0) {
                Object[] entry = (Object[]) this.scriptQueue.firstElement();
                String cmd = (String) entry[0];
                String name = Share.extractName(cmd);
                // Taken off before running, so a wait or break is used up, and one whose
                // conditions fail is dropped.
                this.scriptQueue.removeElementAt(0);
                if (cmd.startsWith("script") && (name.equals("wait") || name.equals("break"))) {
                    if (checkConditions(Share.parseBracketParams(cmd))) {
                        if (name.equals("wait")) {
                            this.scriptWaitTimer.setDuration(this.variables.evaluate(Share.parseParams(cmd)[0]));
                            this.scriptWaitTimer.restart();
                        }
                        break;
                    }
                } else {
                    // Runs at once unless it opens a new block.
                    runScript(cmd, entry[1]);
                }
            }
        }
    }

    /**
     * Scares the squirrels whose guard boxes the stone's hit boxes touch.
     */
    public void notifySquirrels(Stone stone) {
        Stage stage = this.map.layers[1];
        for (int i = 0; i < stage.entityCount(); i++) {
            if (stage.getEntity(i) instanceof Squirrel) {
                stone.checkCollisionWith((Actor) stage.getEntity(i), true, this);
            }
        }
    }

    /**
     * A monster has reached the hero: monsters stop acting until the world is shown again, and
     * the fight its marker monster(enemy ids A,enemy ids B,escape percent,battle.str row of the
     * fight's script or -1) tells begins; the monster leaves the map (Monster.recycled).
     */
    public void onEnemyHit(Monster monster) {
        this.canAct = false;
        String[] p = Share.parseParams((String) monster.userData);
        // -1 means the fight runs no script.
        int row = Integer.parseInt(p[3]);
        this.layout.setScene(new FastSwitchCanvas(this, p[0], p[1], (String) this.map.data, false, null, row < 0 ? "" : "script.include(battle," + row + ")", Integer.parseInt(p[2]), 0, this.hero, 1));
    }

    /**
     * Saves the game into the slot, stamped with the time of the save: the ints are the hero's
     * place and facing, then HeroData's values; the strings the map's name, the script variables
     * as "name=value;..." and HeroData's items.
     */
    public void saveGame(int slot) {
        int[] heroValues = this.hero.getSaveValues();
        // 3 ints of place and facing first, which is why loadRecord reads HeroData's values from
        // index 3.
        int[] values = new int[3 + heroValues.length];
        values[0] = this.player.getX();
        values[1] = this.player.getY();
        values[2] = this.player.getDirection();
        System.arraycopy(heroValues, 0, values, 3, heroValues.length);
        StringBuffer events = new StringBuffer();
        String[] keys = this.variables.keys();
        for (int i = 0; i < keys.length; i++) {
            // property with a bare name reads the value back, giving "name=value;".
            events.append(keys[i]).append('=').append(this.variables.property(keys[i])).append(';');
        }
        Share.saveRecord(new MailRecord(slot, values, System.currentTimeMillis(), (String) this.map.data, events.toString(), this.hero.getItemText()));
    }

    /**
     * Takes back the script variables and the hero's values and items of the save to continue;
     * his place waits for the map.
     */
    private void loadRecord() {
        String[] events = Share.splitSemicolon(this.record.content);
        // the text ends with ';', so the last piece is empty
        for (int i = 0; i < events.length - 1; i++) {
            // Each "name=value" piece sets that variable again.
            this.variables.property(events[i]);
        }
        this.hero.setSaveValues(this.record.rewards, 3);
        // After setSaveValues, so the level is known when wearing recomputes the stats.
        this.hero.setItemText(this.record.sender, this);
    }

    /**
     * Takes the stone off the map, leaving no ore (the trade's 是).
     */
    public void removeStone(int index) {
        ((Stone) this.stones.elementAt(index)).alive = false;
        // Removed here at once, so update's loop never finds it broken and gives no ore for it.
        this.stones.removeElementAt(index);
    }

    /**
     * The trade's reward: one draw from the 抽奖 table into the bag.
     */
    public void giveRewards() {
        this.hero.getBag().add(Item.randomItem());
    }
}
