/*
 * A non-player character that either walks back and forth along waypoints or, with no waypoints,
 * wanders in timed random bursts that continue only inside its rectangles. It also shows the
 * player's conversation scripts when the player stands in a talk zone facing the right way.
 * Animations, talk zones, triggers and level.names are arrays shared by many NPCs and read at this
 * NPC's index. So setLevel, setAnimations, setTalkZones and setTriggers must run before update,
 * paint, interact or any direction or mode change. Animation clips follow from the pair
 * (direction, moveMode) through updateAnimation. update moves the NPC only when at least one walk
 * flag is set, speed is positive and the NPC is enabled.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.engine.Timer;
import org.lorrarix.micro.game.Actor;
import org.lorrarix.micro.game.Animator;
import org.lorrarix.micro.game.MobileObject;

public final class Npc
extends MobileObject {
    private RolePlayingCanvas level;
    private Timer wanderTimer;
    public final int index;
    private org.lorrarix.micro.game.AnimationData[] animations;
    /**
     * For each index, a list of zones {dx, dy, width, height, direction}. The offsets are relative
     * to the NPC's position, and direction must equal the player's facing.
     */
    private int[][][] talkZones;
    /**
     * For each index, strings of the form "conditions#script", where conditions is a
     * comma-separated list.
     */
    private String[][] triggers;
    /**
     * Positions {x, y} that walkTo found free. It is seeded with the spawn point, so walkTo always
     * has a place to fall back to.
     */
    public final Vector path;
    /**
     * Rectangles {x, y, width, height}. A wander burst starts or goes on only while the NPC lies
     * inside one of them, widened by a margin on one side.
     */
    public final Vector blockers;
    /**
     * 0 stand, 1 walk, 2 run, matching the clip names. playAnimation sets it to -1, so the next
     * valid setMoveMode always counts as a change and reloads the clip.
     */
    public int moveMode;
    /**
     * 1 up, 2 down, 4 left, 8 right, matching the clip names.
     */
    public int direction;
    /**
     * Points {x, y}. While this list is non-empty, following it replaces random wandering.
     */
    public final Vector waypoints;
    public int pathIndex;
    /**
     * Offset still to travel to the current waypoint. (0, 0) means a new offset is computed on the
     * next update.
     */
    public int pendingX;
    public int pendingY;
    /**
     * Pixels per update, used for both waypoint steps and wander steps.
     */
    public int speed;
    public boolean running;
    public boolean needsRepath;
    public boolean stopOnHit;
    public boolean enabled;
    /**
     * A pair of movement permissions. With neither set the NPC never moves, and with only one set
     * wandering is limited to that axis.
     */
    public boolean walksHorizontally;
    public boolean walksVertically;
    /**
     * Steps left in the current wander burst. A positive value takes priority over drawing a new
     * burst.
     */
    public int stepsRemaining;
    public int idleTimer;
    /**
     * Counts every interact call made while the player is facing the NPC, matched or not.
     * setPosition sets it back to zero.
     */
    public int interactCount;
    public final Vector matchedScripts;

    public Npc(int x, int y, int index, boolean walksHorizontally, boolean walksVertically) {
        super(null, x, y);
        this.index = index;
        this.walksHorizontally = walksHorizontally;
        this.walksVertically = walksVertically;
        this.path = new Vector();
        this.blockers = new Vector();
        this.waypoints = new Vector();
        this.matchedScripts = new Vector();
        // The stand time is drawn once here from the configured range and drawn again each time a
        // new burst direction is chosen.
        this.wanderTimer = new Timer(org.lorrarix.micro.util.GameUtil.random(Share.cfgNpcMinStandTime, Share.cfgNpcMaxStandTime));
        this.path.addElement(new int[]{x, y});
        this.stopOnHit = true;
        // enabled starts false, so this call takes effect and restarts the stand timer. A new NPC
        // therefore stands for one stand time before wandering.
        this.setEnabled(true);
        this.running = false;
        this.resetIdle();
    }

    public final void setLevel(RolePlayingCanvas level) {
        this.level = level;
    }

    public final void setAnimations(org.lorrarix.micro.game.AnimationData[] animations) {
        this.animations = animations;
    }

    public final void setImages(Image[] images) {
        super.setImageOverride(images);
    }

    public final void setTalkZones(int[][][] zones) {
        this.talkZones = zones;
    }

    public final void setTriggers(String[][] triggers) {
        this.triggers = triggers;
    }

    /**
     * Unlike teleport, this also clears the walkTo history down to the new point and resets the
     * interaction count.
     */
    public final void setPosition(int x, int y) {
        this.setX(x);
        this.setY(y);
        this.path.removeAllElements();
        this.path.addElement(new int[]{x, y});
        this.interactCount = 0;
    }

    /**
     * Unchanged or unknown directions are ignored, so the clip reloads only on a real turn.
     */
    public final void setDirection(int direction) {
        if (this.direction != direction) {
            switch (direction) {
                case 1: 
                case 2: 
                case 4: 
                case 8: {
                    this.direction = direction;
                    this.updateAnimation();
                    return;
                }
            }
        }
    }

    public final void setMoveMode(int mode) {
        if (this.moveMode != mode) {
            switch (mode) {
                case 0: 
                case 1: 
                case 2: {
                    this.moveMode = mode;
                    this.updateAnimation();
                    return;
                }
            }
        }
    }

    /**
     * The clip comes straight from this NPC's animation data and restarts at frame 0. It does not
     * change direction.
     */
    public final void playAnimation(String name) {
        Animator animator = this.animations[this.index].findClip(name);
        animator.setFrame(0);
        this.setAnimator(animator);
        this.moveMode = -1;
    }

    public final void teleport(int x, int y) {
        this.setX(x);
        this.setY(y);
    }

    /**
     * Tries the spot, then checks it against the player and each Stone. A free spot is appended to
     * path. The NPC then moves to an entry picked by GameUtil.random(0, size - 1), which can be
     * any earlier free spot. For example, with path [(10, 10)] and a free (40, 10), the NPC ends
     * at one of those two points.
     */
    public final void walkTo(int x, int y) {
        Actor player = this.level.player;
        Vector blocks = this.level.getStones();
        boolean blocked = false;
        this.setX(x);
        this.setY(y);
        if (player.checkCollisionWith(this, false, null)) {
            blocked = true;
        }
        int count = blocks.size();
        int blockIndex = 0;
        while (blockIndex < count) {
            if (((Stone)blocks.elementAt(blockIndex)).checkCollisionWith(this, false, null)) {
                blocked = true;
                break;
            }
            ++blockIndex;
        }
        if (!blocked) {
            this.path.addElement(new int[]{x, y});
        }
        // settle on a randomly chosen position that was recorded as free
        int[] position = (int[])this.path.elementAt(org.lorrarix.micro.util.GameUtil.random(0, this.path.size() - 1));
        this.setX(position[0]);
        this.setY(position[1]);
    }

    public final void addBlocker(int x, int y, int width, int height) {
        this.blockers.addElement(new int[]{x, y, width, height});
    }

    public final void addWaypoint(int x, int y) {
        this.waypoints.addElement(new int[]{x, y});
    }

    /**
     * With waypoints empty, update falls back to wandering.
     */
    public final void clearPath() {
        this.waypoints.removeAllElements();
        this.pendingX = 0;
        this.pendingY = 0;
        this.pathIndex = 0;
        this.needsRepath = false;
    }

    /**
     * Flipping the direction also advances the index at once and forces a new offset. With three
     * waypoints, index 2 and heading forward, setReverse(true) leaves index 1.
     */
    public final void setReverse(boolean reverse) {
        if (this.reverse != reverse) {
            this.reverse = reverse;
            this.needsRepath = true;
            this.advanceWaypoint();
        }
    }

    /**
     * Enabling ends any burst and restarts the stand timer. Disabling shows the stand clip.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                this.stepsRemaining = 0;
                this.wanderTimer.reset();
                this.wanderTimer.start();
            } else {
                this.setMoveMode(0);
            }
        }
    }

    /**
     * Deliberately ignores the call on Npc itself. Images are set through setImages, which calls
     * the superclass version.
     */
    @Override
    public final void setImageOverride(Image[] images) {
    }

    /**
     * Evaluates every trigger for this index and gathers the scripts whose conditions hold, then
     * runs one of them picked at random. It returns true only when a script ran.
     */
    public final boolean interact() {
        if (this.isPlayerFacing()) {
            this.interactCount = 1 + this.interactCount;
            int triggerIndex = 0;
            while (triggerIndex < this.triggers[this.index].length) {
                // each trigger has the form "conditions#script"
                String[] parts = org.lorrarix.micro.util.GameUtil.split(this.triggers[this.index][triggerIndex], "#");
                if (this.level.checkConditions(org.lorrarix.micro.util.GameUtil.split(parts[0], ","))) {
                    this.matchedScripts.addElement(parts[1].trim());
                }
                ++triggerIndex;
            }
            if (this.matchedScripts.size() > 0) {
                int choice = org.lorrarix.micro.util.GameUtil.random(0, this.matchedScripts.size() - 1);
                this.level.runScript((String)this.matchedScripts.elementAt(choice), null);
                // Emptying the list keeps scripts from this call out of the next draw.
                this.matchedScripts.removeAllElements();
                return true;
            }
        }
        return false;
    }

    public final void resetIdle() {
        this.idleTimer = org.lorrarix.micro.util.GameUtil.random(0, 99);
    }

    /**
     * Both edges count, as in the home test.
     */
    public final boolean isInRect(int x, int y, int width, int height) {
        int currentX = this.getX();
        int currentY = this.getY();
        if (currentX >= x && currentX <= x + width && currentY >= y && currentY <= y + height) {
            return true;
        }
        return false;
    }

    private boolean isPlayerFacing() {
        // An NPC with no triggers is never treated as faced, so interact does nothing.
        if (this.triggers[this.index] != null && this.triggers[this.index].length > 0) {
            PlayScreen player = this.level.player;
            int playerDirection = player.getDirection();
            int x = this.getX();
            int y = this.getY();
            if (this.talkZones[this.index] != null) {
                int rectIndex = 0;
                while (rectIndex < this.talkZones[this.index].length) {
                    int[] rect = this.talkZones[this.index][rectIndex];
                    // A zone matches when the player's facing equals the zone's fifth value and
                    // the player is inside the zone rectangle, offset from the NPC's position.
                    if (rect[4] == playerDirection && player.isInside(x + rect[0], y + rect[1], rect[2], rect[3])) {
                        return true;
                    }
                    ++rectIndex;
                }
            }
        }
        return false;
    }

    /**
     * Loads the clip named "<mode>_<direction>", such as "walk_left". Unknown combinations,
     * including moveMode -1, return without touching the animator. Any loaded clip restarts at
     * frame 0.
     */
    private void updateAnimation() {
        switch (this.direction) {
            case 1: {
                switch (this.moveMode) {
                    case 0: {
                        this.setAnimator(this.animations[this.index].findClip("stand_up"));
                        break;
                    }
                    case 1: {
                        this.setAnimator(this.animations[this.index].findClip("walk_up"));
                        break;
                    }
                    case 2: {
                        this.setAnimator(this.animations[this.index].findClip("run_up"));
                        break;
                    }
                    default: {
                        return;
                    }
                }
                break;
            }
            case 2: {
                switch (this.moveMode) {
                    case 0: {
                        this.setAnimator(this.animations[this.index].findClip("stand_down"));
                        break;
                    }
                    case 1: {
                        this.setAnimator(this.animations[this.index].findClip("walk_down"));
                        break;
                    }
                    case 2: {
                        this.setAnimator(this.animations[this.index].findClip("run_down"));
                        break;
                    }
                    default: {
                        return;
                    }
                }
                break;
            }
            case 4: {
                switch (this.moveMode) {
                    case 0: {
                        this.setAnimator(this.animations[this.index].findClip("stand_left"));
                        break;
                    }
                    case 1: {
                        this.setAnimator(this.animations[this.index].findClip("walk_left"));
                        break;
                    }
                    case 2: {
                        this.setAnimator(this.animations[this.index].findClip("run_left"));
                        break;
                    }
                    default: {
                        return;
                    }
                }
                break;
            }
            case 8: {
                switch (this.moveMode) {
                    case 0: {
                        this.setAnimator(this.animations[this.index].findClip("stand_right"));
                        break;
                    }
                    case 1: {
                        this.setAnimator(this.animations[this.index].findClip("walk_right"));
                        break;
                    }
                    case 2: {
                        this.setAnimator(this.animations[this.index].findClip("run_right"));
                        break;
                    }
                    default: {
                        return;
                    }
                }
                break;
            }
            default: {
                return;
            }
        }
        if (this.getAnimator() != null) {
            this.getAnimator().setFrame(0);
        }
    }

    /**
     * Ping-pongs through the waypoints, turning around at either end. With a single waypoint the
     * index stays at 0.
     */
    private void advanceWaypoint() {
        // With three waypoints and starting forward, the index runs 0, 1, 2, then turns back to 1,
        // 0, then forward again to 1.
        if (this.reverse) {
            if (this.pathIndex > 0) {
                --this.pathIndex;
            } else {
                this.reverse = false;
                this.pathIndex = Math.min(this.pathIndex + 1, this.waypoints.size() - 1);
            }
        } else if (this.pathIndex < this.waypoints.size() - 1) {
            ++this.pathIndex;
        } else {
            this.reverse = true;
            this.pathIndex = Math.max(this.pathIndex - 1, 0);
        }
    }

    /**
     * True while the NPC walks back toward waypoint 0.
     */
    public boolean reverse;

    @Override
    public final boolean update() {
        if ((this.walksVertically || this.walksHorizontally) && this.speed > 0 && this.enabled) {
            if (this.waypoints.size() > 0) {
                int startX = this.getX();
                int startY = this.getY();
                // The update that computes a new offset does not move. If the NPC already stands
                // on the waypoint, the offset is (0, 0) and the waypoint advances in the same
                // update.
                if (this.needsRepath || this.pendingX == 0 && this.pendingY == 0) {
                    int[] waypoint = (int[])this.waypoints.elementAt(this.pathIndex);
                    this.needsRepath = false;
                    this.pendingX = waypoint[0] - startX;
                    this.pendingY = waypoint[1] - startY;
                } else {
                    int distanceX = Math.abs(this.pendingX);
                    int distanceY = Math.abs(this.pendingY);
                    int squareX = distanceX * distanceX;
                    int squareY = distanceY * distanceY;
                    int squareSpeed = this.speed * this.speed;
                    // split the speed between both axes in proportion to the remaining distance
                    int stepX = Math.min(org.lorrarix.micro.util.GameUtil.sqrt(squareX * squareSpeed / (squareX + squareY)), distanceX);
                    int stepY = Math.min(org.lorrarix.micro.util.GameUtil.sqrt(squareY * squareSpeed / (squareX + squareY)), distanceY);
                    this.setMoveMode(this.running ? 2 : 1);
                    // The larger remaining axis sets the facing. If rounding made both steps 0, a
                    // one-pixel step keeps the NPC moving, on both axes when the distances are
                    // equal.
                    if (distanceX >= distanceY) {
                        if (stepX == 0 && stepY == 0) {
                            stepX = 1;
                            if (distanceX == distanceY) {
                                stepY = 1;
                            }
                        }
                        if (this.pendingX > 0) {
                            this.setDirection(8);
                            this.move(this.level.getMap().layers[1], 8, stepX, 0, 0, false, false, this.stopOnHit);
                        } else if (this.pendingX < 0) {
                            this.setDirection(4);
                            this.move(this.level.getMap().layers[1], 4, stepX, 0, 0, false, false, this.stopOnHit);
                        }
                        if (this.pendingY > 0) {
                            this.move(this.level.getMap().layers[1], 2, stepY, 0, 0, false, false, this.stopOnHit);
                        } else if (this.pendingY < 0) {
                            this.move(this.level.getMap().layers[1], 1, stepY, 0, 0, false, false, this.stopOnHit);
                        }
                    } else {
                        if (stepX == 0 && stepY == 0) {
                            stepY = 1;
                        }
                        if (this.pendingX > 0) {
                            this.move(this.level.getMap().layers[1], 8, stepX, 0, 0, false, false, this.stopOnHit);
                        } else if (this.pendingX < 0) {
                            this.move(this.level.getMap().layers[1], 4, stepX, 0, 0, false, false, this.stopOnHit);
                        }
                        if (this.pendingY > 0) {
                            this.setDirection(2);
                            this.move(this.level.getMap().layers[1], 2, stepY, 0, 0, false, false, this.stopOnHit);
                        } else if (this.pendingY < 0) {
                            this.setDirection(1);
                            this.move(this.level.getMap().layers[1], 1, stepY, 0, 0, false, false, this.stopOnHit);
                        }
                    }
                    // Measures what move actually achieved, so a move cut short by collision is
                    // still taken off the remaining offset. No movement at all counts as blocked
                    // and turns the NPC around.
                    int movedX = this.getX() - startX;
                    int movedY = this.getY() - startY;
                    if (movedX == 0 && movedY == 0) {
                        this.setReverse(!this.reverse);
                    }
                    this.pendingX -= movedX;
                    this.pendingY -= movedY;
                }
                if (this.pendingX == 0 && this.pendingY == 0) {
                    this.advanceWaypoint();
                }
            } else if (this.stepsRemaining > 0) {
                int insideBlocker = 0;
                int count = this.blockers.size();
                int blockerIndex = 0;
                while (blockerIndex < count) {
                    int[] blocker = (int[])this.blockers.elementAt(blockerIndex);
                    // Each rectangle grows by speed on the side the NPC moves away from. For
                    // blocker (100, 100, 50, 50), speed 4 and direction 8, the test spans x from
                    // 96 to 150.
                    int left = this.direction == 8 ? blocker[0] - this.speed : blocker[0];
                    int top = this.direction == 2 ? blocker[1] - this.speed : blocker[1];
                    int width = this.direction != 4 && this.direction != 8 ? blocker[2] : blocker[2] + this.speed;
                    int height = this.direction != 1 && this.direction != 2 ? blocker[3] : blocker[3] + this.speed;
                    if (this.isInRect(left, top, width, height)) {
                        insideBlocker = 1;
                        break;
                    }
                    ++blockerIndex;
                }
                // The move is attempted only when the NPC is inside a rectangle. Any failure ends
                // the burst.
                if (insideBlocker != 0 && this.move(this.level.getMap().layers[1], this.direction, this.speed, 0, 0, false, false, this.stopOnHit)) {
                    --this.stepsRemaining;
                } else {
                    this.stepsRemaining = 0;
                }
                // At the end of a burst the NPC stands and the stand timer starts counting again.
                if (this.stepsRemaining == 0) {
                    this.setMoveMode(0);
                    this.wanderTimer.start();
                } else {
                    this.setMoveMode(this.running ? 2 : 1);
                }
            } else if (this.wanderTimer.getRemaining() == 0) {
                // One random draw fixes both the burst length and, through its remainder by 4, the
                // direction.
                this.stepsRemaining = org.lorrarix.micro.util.GameUtil.random(Share.cfgNpcMinMoveDistance, Share.cfgNpcMaxMoveDistance);
                // 0: up, 1: down, 2: left, 3: right
                int choice = this.stepsRemaining % 4;
                // The margin covers a whole minimum-length burst. With speed 2 and a minimum of
                // 10, rectangles grow by 20 pixels.
                int reach = this.speed * Share.cfgNpcMinMoveDistance;
                boolean insideBlocker = false;
                // Only walksVertically turns horizontal choices into vertical ones. Only
                // walksHorizontally turns vertical choices into horizontal ones.
                if (this.walksVertically != this.walksHorizontally) {
                    if (this.walksVertically) {
                        switch (choice) {
                            case 2: {
                                choice = 0;
                                break;
                            }
                            case 3: {
                                choice = 1;
                                break;
                            }
                        }
                    } else {
                        switch (choice) {
                            case 0: {
                                choice = 2;
                                break;
                            }
                            case 1: {
                                choice = 3;
                                break;
                            }
                        }
                    }
                }
                int count = this.blockers.size();
                int blockerIndex = 0;
                while (blockerIndex < count) {
                    int[] blocker = (int[])this.blockers.elementAt(blockerIndex);
                    // Same side rule as the step test: choosing right (3) extends the left edge,
                    // down (1) the top, left (2) the right and up (0) the bottom.
                    int left = choice == 3 ? blocker[0] - reach : blocker[0];
                    int top = choice == 1 ? blocker[1] - reach : blocker[1];
                    int width = choice == 2 || choice == 3 ? blocker[2] + reach : blocker[2];
                    int height = choice == 0 || choice == 1 ? blocker[3] + reach : blocker[3];
                    if (this.isInRect(left, top, width, height)) {
                        insideBlocker = true;
                        break;
                    }
                    ++blockerIndex;
                }
                // When no rectangle contains the NPC, direction and timer stay unchanged.
                // stepsRemaining is already positive, though, so the next update runs the step
                // branch with the current direction.
                if (insideBlocker) {
                    switch (choice) {
                        case 0: {
                            this.setDirection(1);
                            break;
                        }
                        case 1: {
                            this.setDirection(2);
                            break;
                        }
                        case 2: {
                            this.setDirection(4);
                            break;
                        }
                        case 3: {
                            this.setDirection(8);
                            break;
                        }
                    }
                    this.wanderTimer.setDuration(org.lorrarix.micro.util.GameUtil.random(Share.cfgNpcMinStandTime, Share.cfgNpcMaxStandTime));
                    this.wanderTimer.reset();
                }
            }
        }
        return super.update();
    }

    @Override
    public final void paint(Graphics graphics, int x, int y, int width, int height, int offsetX, int offsetY) {
        super.paint(graphics, x, y, width, height, offsetX, offsetY);
        // The current frame's height lifts the name above the sprite, so this needs an animator.
        int frameHeight = this.getAnimator().currentSprite().currentFrame().height;
        if (this.level.nameEnabled && org.lorrarix.micro.util.GameUtil.isNear(this.level.player.getX(), this.level.player.getY(), this.getX(), this.getY(), 50)) {
            // Opens the clip to the full 240x320 screen, so the name is not cut by the clip left
            // from painting the sprite.
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.setFont(Layout.font);
            // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the white name sits centred with
            // its bottom at the sprite's top, in screen coordinates after subtracting the camera.
            TextPanel.drawColoredString(graphics, 0, this.level.names[this.index], this.getX() - this.level.getCameraX(), this.getY() - this.level.getCameraY() - frameHeight, 33);
        }
    }
}
