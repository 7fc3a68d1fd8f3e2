/*
 * An enemy that wanders near its spawn point, chases the player when close, walks back home when
 * the player gets away, and leaves the map after touching the player. Each update first picks a
 * target: the player's position when the player is within 60 pixels, otherwise the far-off point
 * (-30, -30). It then acts on a three-value state: 5 wandering, 6 returning home, 8 chasing.
 * setState copies whether the state is chasing into level.isChasing, which the canvas shares. On
 * contact update calls listener2.onEnemyHit, so setListener must have been called before a chase
 * can reach the player.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.engine.Timer;
import org.lorrarix.micro.game.AnimationData;
import org.lorrarix.micro.game.MobileObject;

public final class Monster
extends MobileObject {
    /**
     * Values 1 to 4 select a step in wander. Any other value that update draws from
     * GameUtil.random(0, 4) moves nothing for that burst.
     */
    private int wanderDirection = 0;
    // 5: wandering, 6: returning home, 8: chasing
    private int state = 5;
    /**
     * Set once the monster has touched the player. It stops painting and leaves the map.
     */
    public boolean recycled = false;
    /**
     * Size of the home rectangle whose top-left corner is the spawn point. isInHomeArea, the
     * return goal and the chase leash all read it.
     */
    public int width = 50;
    public int height = 50;
    public int originX;
    public int originY;
    private int targetX;
    private int targetY;
    /**
     * Sets how long one random wandering burst lasts inside the home rectangle.
     */
    Timer randomWanderTimer = new Timer(1000L);
    RolePlayingCanvas level;
    AnimationData loader;
    RolePlayingCanvas listener2;
    private PlayScreen player;

    public Monster(AnimationData animationData, Image[] images, int x, int y, RolePlayingCanvas level, PlayScreen player) {
        super(animationData.findClip("guaiwu"), x, y);
        this.loader = animationData;
        this.originX = x;
        this.originY = y;
        super.setImageOverride(images);
        this.level = level;
        this.player = player;
        // Starting, ticking, stopping and resetting leaves the timer stopped. The first wandering
        // update inside the home area therefore takes the isStopped branch and picks a direction.
        this.randomWanderTimer.start();
        this.randomWanderTimer.tick();
        this.randomWanderTimer.stop();
        this.randomWanderTimer.reset();
    }

    public final void setListener(RolePlayingCanvas listener) {
        this.listener2 = listener;
    }

    /**
     * Only a real change is applied. States 5 and 6 clear the shared chase flag and 8 sets it. Any
     * other value is stored without touching the flag.
     */
    private void setState(int state) {
        if (this.state != state) {
            switch (state) {
                case 5: 
                case 6: {
                    this.level.isChasing = false;
                    break;
                }
                case 8: {
                    this.level.isChasing = true;
                    break;
                }
            }
            this.state = state;
        }
    }

    @Override
    public final void paint(Graphics graphics, int x, int y, int width, int height, int offsetX, int offsetY) {
        if (this.loader != null && !this.recycled) {
            super.paint(graphics, x, y, width, height, offsetX, offsetY);
        }
    }

    /**
     * A square test, strict on each axis, not a circle. With range 80, offsets of (79, 79) pass
     * and (80, 0) fails.
     */
    private boolean isNearTarget(int x, int y, int range) {
        if (Math.abs(x - this.targetX) < range && Math.abs(y - this.targetY) < range) {
            return true;
        }
        return false;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * isWithinRange uses a circle of radius 60 around the monster. A player at (+50, +50) gives
     * 2500 + 2500 = 5000, which is not below 3600, so the target falls back to (-30, -30). Losing
     * the target while chasing or returning switches the monster to returning home.
     */
    private void updateTarget(int x, int y) {
        if (this.isWithinRange(x, y, 60)) {
            this.targetX = x;
            this.targetY = y;
        } else {
            this.targetX = -30;
            this.targetY = -30;
            if (this.state != 5) {
                this.setState(6);
            }
        }
    }

    /**
     * Both edges count. With originX 100 and width 50, any x from 100 to 150 is home.
     */
    private boolean isInHomeArea(int x, int y) {
        int right = this.originX + this.width;
        int bottom = this.originY + this.height;
        if (x >= this.originX && x <= right && y >= this.originY && y <= bottom) {
            return true;
        }
        return false;
    }

    /**
     * Each call moves at most one step per axis. Direction 8 raises x, 4 lowers x, 2 raises y and
     * 1 lowers y. These calls pass 9 and 5, 5 to move, where wander passes 5 and 0, 0.
     */
    private void moveToward(int x, int y) {
        boolean moved = false;
        if (x == this.getX() && y == this.getY()) {
            return;
        }
        if (x > this.getX()) {
            this.move(this.level.getMap().layers[1], 8, 9, 5, 5, false, false, true);
        } else if (x < this.getX()) {
            this.move(this.level.getMap().layers[1], 4, 9, 5, 5, false, false, true);
        }
        if (y > this.getY()) {
            this.move(this.level.getMap().layers[1], 2, 9, 5, 5, false, false, true);
        } else if (y < this.getY()) {
            this.move(this.level.getMap().layers[1], 1, 9, 5, 5, false, false, true);
        }
    }

    /**
     * Maps choices 1..4 to the move directions up 1, down 2, left 4 and right 8, and remembers the
     * choice.
     */
    private void wander(int direction) {
        boolean moved = false;
        switch (direction) {
            case 1: {
                this.move(this.level.getMap().layers[1], 1, 5, 0, 0, false, false, true);
                break;
            }
            case 2: {
                this.move(this.level.getMap().layers[1], 2, 5, 0, 0, false, false, true);
                break;
            }
            case 3: {
                this.move(this.level.getMap().layers[1], 4, 5, 0, 0, false, false, true);
                break;
            }
            case 4: {
                this.move(this.level.getMap().layers[1], 8, 5, 0, 0, false, false, true);
                break;
            }
        }
        this.wanderDirection = direction;
    }

    @Override
    public final boolean update() {
        int homeX;
        // When the level does not let actors act, the monster drops back to wandering and skips
        // all AI for this frame.
        if (!this.level.canAct) {
            this.setState(5);
            return super.update();
        }
        // While the player is paused or the level is flying, the monster behaves as if the player
        // were out of reach.
        if (!this.player.isPaused() && !this.level.isFlying) {
            this.updateTarget(this.player.getX(), this.player.getY());
        } else {
            this.updateTarget(-30, -30);
        }
        int x = this.getX();
        int y = this.getY();
        switch (this.state) {
            case 5: {
                // Chasing starts from the 80-pixel square test against the target picked above.
                if (this.isNearTarget(x, y, 80)) {
                    this.setState(8);
                    break;
                }
                if (this.isInHomeArea(x, y)) {
                    // A burst cycle has three steps: a stopped timer picks a direction and starts,
                    // a running timer steps in that direction, and an expired timer is stopped and
                    // reset so the next update picks again.
                    if (this.randomWanderTimer.isStopped()) {
                        this.wanderDirection = org.lorrarix.micro.util.GameUtil.random(0, 4);
                        this.randomWanderTimer.reset();
                        this.randomWanderTimer.start();
                        break;
                    }
                    if (this.randomWanderTimer.getRemaining() > 0) {
                        this.wander(this.wanderDirection);
                        break;
                    }
                    this.randomWanderTimer.stop();
                    this.randomWanderTimer.reset();
                    break;
                }
                // Outside home the monster steps back one step per axis. For example, with x = 90
                // and originX = 100, wander(4) moves it right.
                if (x < this.originX) {
                    this.wander(4);
                } else if (x > this.originX + this.width) {
                    this.wander(3);
                }
                if (y < this.originY) {
                    this.wander(2);
                } else if (y > this.originY + this.height) {
                    this.wander(1);
                }
                // Stopping the timer here means a fresh direction is drawn once the monster is
                // back inside.
                this.randomWanderTimer.stop();
                this.randomWanderTimer.reset();
                break;
            }
            case 6: {
                // The goal lies 5 pixels inside the home corner, and arrival needs less than 8
                // pixels on each axis. With origin (100, 100) the goal is (105, 105), and a
                // position of (110, 98) already counts as home.
                homeX = this.originX + 5;
                int homeY = this.originY + 5;
                if (Math.abs(homeX - this.getX()) < 8 && Math.abs(homeY - this.getY()) < 8) {
                    this.setState(5);
                    break;
                }
                this.moveToward(homeX, homeY);
                break;
            }
            case 8: {
                // The chase goes on only while the monster stays within 60 pixels of its home
                // centre and of the target. With width 50 the centre is originX + 25.
                if (this.isWithinRange(this.originX + (this.width >> 1), this.originY + (this.height >> 1), 60) && this.isWithinRange(this.targetX, this.targetY, 60)) {
                    this.moveToward(this.targetX, this.targetY);
                    // The contact test uses the position read before this frame's moveToward, with
                    // a 30-pixel square.
                    if (this.isNearTarget(x, y, 30)) {
                        this.listener2.onEnemyHit(this);
                        this.recycled = true;
                        break;
                    }
                    break;
                }
                // No break follows, so control falls out of the switch with the state now set to
                // returning.
                this.setState(6);
            }
        }
        // a monster that has touched the player leaves the map
        return super.update() && !this.recycled;
    }

    /**
     * Compares squared Euclidean distance, strictly. With range 60, offsets of (36, 48) give 1296
     * + 2304 = 3600, which is not below 3600, so the result is false.
     */
    public final boolean isWithinRange(int x, int y, int range) {
        int distanceX = Math.abs(this.getX() - x);
        int distanceY = Math.abs(this.getY() - y);
        if ((distanceX *= distanceX) + (distanceY *= distanceY) < range * range) {
            return true;
        }
        return false;
    }
}
