/*
 * Moves a sprite sideways by Share.cfgBirdSpeed each update, rightward when its animator's name
 * ends in "right". The sprite starts on a random frame and stops updating 30 pixels past an edge.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.lorrarix.micro.game.Actor;
import org.lorrarix.micro.game.Animator;
import org.lorrarix.micro.util.GameUtil;

public final class Walker extends Actor {

    private RolePlayingCanvas stage;
    // vertical step per update
    private int speed;
    private int tick;
    private boolean movingRight;

    public Walker(Animator animator, Image[] images, RolePlayingCanvas stage, int posX, int posY, int hp, int speed) {
        super(animator, posX, posY);
        this.stage = stage;
        this.speed = speed;
        movingRight = animator.name.endsWith("right");
        setImages(images);
        animator = getAnimator();
        if (animator.frames.length > 0)
            animator.setFrame(GameUtil.random(1, animator.frames.length) - 1);
    }

    public final boolean update() {
        setX(getX() + (movingRight ? Share.cfgBirdSpeed : -Share.cfgBirdSpeed));
        // With speed 1 or less, tick counts updates and lifts by tick/4, capped at half of
        // cfgBirdSpeed. With speed 1 and cfgBirdSpeed 6, the step is +1, then 0 from tick 4, -1
        // from tick 8 and -2 from tick 12 on.
        setY(getY() + speed - (speed > 1 ? 0 : Math.min(tick++ >> 2, Share.cfgBirdSpeed >> 1)));
        if (movingRight) {
            if (getX() > stage.getMap().width + 30)
                return false;
        } else {
            if (getX() < -30)
                return false;
        }
        return super.update();
    }
}
