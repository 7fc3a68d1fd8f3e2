package unnamed;

import javax.microedition.lcdui.Graphics;

import org.lorrarix.micro.game.Actor;
import org.lorrarix.micro.game.AnimationData;
import org.lorrarix.micro.game.Animator;
import org.lorrarix.micro.game.Attachable;
import org.lorrarix.micro.game.MobileObject;

public final class Stone extends MobileObject implements Attachable {

    // construction data
    private AnimationData animationData;
    private RolePlayingCanvas stage;
    private int facing;

    // runtime data
    public int posX;
    public int posY;
    public boolean breaking;
    public boolean alive;
    public boolean landed;

    /* <------------------------ OBSTACLES ------------------------> */
    static {
        // The local array is never stored, so this block has no effect outside itself.
        int[][][] stoneZones = {
                Share.smallStoneZones,
                Share.bigStoneZones
        };
    }
    /* <------------------------ OBSTACLES ------------------------> */

    public Stone(AnimationData animationData, Animator animator, RolePlayingCanvas stage, int posX, int posY, boolean facingRight) {
        super(animator, posX, posY);
        this.animationData = animationData;
        this.stage = stage;
        // 0 means facing right and 1 means facing left.
        this.facing = facingRight ? 0 : 1;
        this.alive = true;
    }

    public final boolean isFacingRight() {
        return facing == 0;
    }

    public final boolean isBlockedBy(Actor actor) {
        return !alive;
    }

    public final boolean ignores(Actor actor) {
        return !alive || landed;
    }

    public final boolean canBePushedBy(Actor actor) {
        // A live stone in the air can be pushed by anything except the player screen. Once it has
        // landed or died, any actor may push it.
        return !alive || landed ? true : !(actor instanceof PlayScreen);
    }

    public final boolean update() {
        // Only a live stone that is breaking is moved against map layer 1: posX holds the
        // direction and posY the distance of each step. A stone that has died leaves the map.
        if (alive && breaking)
            move(stage.getMap().layers[1], posX, posY, 0, 0, false, false, true);
        return super.update() && alive;
    }

    public final boolean overlaps(int left, int top, int right, int bottom, int tLeft, int tTop) {
        return alive ? super.overlaps(left, top, right, bottom, tLeft, tTop) : false;
    }

    public final void paint(javax.microedition.lcdui.Graphics g, int tx, int ty, int sx, int sw, int sh, int sy) {
        super.paint(g, tx, ty, sx, sw, sh, sy);
    }

    public final void clipEnded(Animator animator) {
        // This is the animation-end callback. The first end while breaking (the end of the throw)
        // lands the stone, alerts the squirrels and plays the break clip. Any later end detaches
        // the animator and marks the stone dead.
        if (breaking) {
            breaking = false;
            landed = true;
            stage.notifySquirrels(this);
            setAnimator(Animator.copy(animationData.findClip("smallstone_break")));
            getAnimator().setListener(this);
        } else {
            getAnimator().setListener(null);
            alive = false;
        }
    }

    public final void detach(Animator animator) {
        // empty
    }
}
