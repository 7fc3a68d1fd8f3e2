/*
 * A decorative squirrel that sits idle until startled, then runs through one of two point lists
 * and disappears after the last point. state is 0 while idle, 1 while running and 2 once gone. In
 * state 2 update returns true without updating the actor, and overlaps reports no overlap. flee
 * plays a fear clip and registers itself as that clip's listener, and clipEnded starts the run.
 * run starts the run at once without the fear clip. In both cases the side of the player the
 * squirrel is on picks the list: a squirrel right of the player uses rightPath.
 */
package unnamed;

import java.util.Vector;

import org.lorrarix.micro.game.Actor;
import org.lorrarix.micro.game.Animator;
import org.lorrarix.micro.game.Attachable;
import org.lorrarix.micro.game.HitBox;
import org.lorrarix.micro.game.Sprite;

public final class Squirrel
extends Actor
implements Attachable {
    private org.lorrarix.micro.game.AnimationData animationData;
    private RolePlayingCanvas canvas;
    private int fleeDirection;
    private int state;
    /**
     * Free positions recorded by moveTo, seeded with the spawn point.
     */
    private Vector positions;
    /**
     * Filled through addPathPoint with path 0 and used when fleeDirection is 0. Points are
     * consumed from the front, in the order they were added.
     */
    private Vector rightPath;
    private Vector leftPath;
    /**
     * Offset still to cover to the current point. (0, 0) makes the next running update take the
     * next point.
     */
    private int remainingX;
    private int remainingY;

    public Squirrel(org.lorrarix.micro.game.AnimationData animationData, RolePlayingCanvas canvas, int x, int y) {
        super(animationData.findClip(org.lorrarix.micro.util.GameUtil.chance(1, 2) ? "squirrelstand_left" : "squirrelstand_right"), x, y);
        this.animationData = animationData;
        this.canvas = canvas;
        this.positions = new Vector();
        this.rightPath = new Vector();
        this.leftPath = new Vector();
        this.positions.addElement(new int[]{x, y});
        this.state = 0;
        org.lorrarix.micro.game.Animator animator;
        // The squirrel starts on a randomly chosen frame of its idle clip rather than frame 0.
        if ((animator = this.getAnimator()).frames.length > 0) {
            animator.setFrame(org.lorrarix.micro.util.GameUtil.random(1, animator.frames.length) - 1);
        }
    }

    public final void moveTo(int x, int y) {
        Actor player = this.canvas.player;
        Vector blocks = this.canvas.getStones();
        boolean blocked = false;
        this.setX(x);
        this.setY(y);
        // The player is tested with both flag values of checkCollisionWith, unlike Npc.walkTo,
        // which tests only false.
        if (player.checkCollisionWith(this, false, null) || player.checkCollisionWith(this, true, null)) {
            blocked = true;
        }
        int count = blocks.size();
        int index = 0;
        while (index < count) {
            if (((Stone)blocks.elementAt(index)).checkCollisionWith(this, false, null)) {
                blocked = true;
                break;
            }
            ++index;
        }
        if (!blocked) {
            this.positions.addElement(new int[]{x, y});
        }
        // settle on a randomly chosen position that was recorded as free
        int[] position = (int[])this.positions.elementAt(org.lorrarix.micro.util.GameUtil.random(0, this.positions.size() - 1));
        this.setX(position[0]);
        this.setY(position[1]);
    }

    /**
     * The boxes go onto every frame of the clip that is current at the call, each carrying the
     * script text "squirrel.guard()".
     */
    public final void addGuardBox(int x, int y, int width, int height) {
        Sprite[] frames = this.getAnimator().frames;
        int index = 0;
        while (index < frames.length) {
            frames[index].addHurtBox(new HitBox(x, y, width, height, "squirrel.guard()"));
            ++index;
        }
    }

    /**
     * Path 0 feeds rightPath and 1 feeds leftPath. Any other value is ignored.
     */
    public final void addPathPoint(int x, int y, int path) {
        switch (path) {
            case 0: {
                this.rightPath.addElement(new int[]{x, y});
                return;
            }
            case 1: {
                this.leftPath.addElement(new int[]{x, y});
                return;
            }
        }
    }

    /**
     * Only switches to the fear clip and listens for its end. The run begins in clipEnded, once the
     * clip calls back.
     */
    public final void flee() {
        // Only an idle squirrel reacts, so repeated calls during a run change nothing.
        if (this.state == 0) {
            this.fleeDirection = this.getX() > this.canvas.player.getX() ? 0 : 1;
            this.setAnimator(Animator.copy(this.animationData.findClip(this.fleeDirection == 0 ? "squirrelfear_left" : "squirrelfear_right")));
            this.getAnimator().setListener(this);
        }
    }

    public final void run() {
        if (this.state == 0) {
            this.fleeDirection = this.getX() > this.canvas.player.getX() ? 0 : 1;
            this.setAnimator(Animator.copy(this.animationData.findClip(this.fleeDirection == 0 ? "squirrelrun_right" : "squirrelrun_left")));
            this.state = 1;
        }
    }

    @Override
    public final boolean update() {
        // Once gone, the squirrel stops animating.
        if (this.state == 2) {
            return true;
        }
        if (this.state == 1) {
            int[] target;
            int x = this.getX();
            int y = this.getY();
            // The update that takes a new point does not move. With no point left the squirrel
            // switches to gone.
            if (this.remainingX == 0 && this.remainingY == 0) {
                target = null;
                switch (this.fleeDirection) {
                    case 0: {
                        if (this.rightPath.size() <= 0) break;
                        target = (int[])this.rightPath.firstElement();
                        this.rightPath.removeElementAt(0);
                        break;
                    }
                    case 1: {
                        if (this.leftPath.size() <= 0) break;
                        target = (int[])this.leftPath.firstElement();
                        this.leftPath.removeElementAt(0);
                    }
                }
                if (target == null) {
                    this.state = 2;
                    return true;
                }
                this.remainingX = target[0] - x;
                this.remainingY = target[1] - y;
            } else {
                int distanceX = Math.abs(this.remainingX);
                int distanceY = Math.abs(this.remainingY);
                // The larger axis moves by cfgSquirrelSpeed, capped at the distance left. The
                // other axis scales in 10-bit fixed point: for a remaining (40, -10) at speed 4,
                // stepY = (10240*4/40) >> 10 = 1. The else branch runs only when distanceY is at
                // least distanceX and both are not zero, so its divisor is never zero.
                if (distanceX > distanceY) {
                    int stepX = Math.min(Share.cfgSquirrelSpeed, distanceX);
                    // scale the minor axis step in 10-bit fixed point
                    int stepY = (distanceY << 10) * stepX / distanceX >> 10;
                    if (this.remainingX > 0) {
                        this.setX(x + stepX);
                        this.remainingX -= stepX;
                    } else if (this.remainingX < 0) {
                        this.setX(x - stepX);
                        this.remainingX += stepX;
                    }
                    if (this.remainingY > 0) {
                        this.setY(y + stepY);
                        this.remainingY -= stepY;
                    } else if (this.remainingY < 0) {
                        this.setY(y - stepY);
                        this.remainingY += stepY;
                    }
                } else {
                    int stepY = Math.min(Share.cfgSquirrelSpeed, distanceY);
                    int stepX = (distanceX << 10) * stepY / distanceY >> 10;
                    if (this.remainingX > 0) {
                        this.setX(x + stepX);
                        this.remainingX -= stepX;
                    } else if (this.remainingX < 0) {
                        this.setX(x - stepX);
                        this.remainingX += stepX;
                    }
                    if (this.remainingY > 0) {
                        this.setY(y + stepY);
                        this.remainingY -= stepY;
                    } else if (this.remainingY < 0) {
                        this.setY(y - stepY);
                        this.remainingY += stepY;
                    }
                }
            }
        }
        return super.update();
    }

    @Override
    public final boolean overlaps(int x, int y, int width, int height, int offsetX, int offsetY) {
        // A gone squirrel never reports an overlap, whatever its last frame covered.
        if (this.state != 2 && super.overlaps(x, y, width, height, offsetX, offsetY)) {
            return true;
        }
        return false;
    }

    @Override
    public final void clipEnded(Animator animator) {
        this.setAnimator(Animator.copy(this.animationData.findClip(this.fleeDirection == 0 ? "squirrelrun_right" : "squirrelrun_left")));
        this.state = 1;
    }

    @Override
    public final void detach(Animator animator) {
    }
}
