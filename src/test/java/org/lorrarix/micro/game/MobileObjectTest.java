/*
 * Tests how MobileObject.move settles against a Stage's hit boxes and its actors, using one clip
 * whose 10 x 6 box sits just above the sprite's origin. A mover at (42, 30) has its box over x
 * 37..47, y 24..30, under a wall box at x 40..60, y 0..20. So a move toward it stops short, and
 * with a slide range it edges sideways round the nearer corner before going on. A blocking actor
 * stops the move the same way, and its isBlockedBy answer is asked again on each move.
 */
package org.lorrarix.micro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MobileObjectTest {

    /** A clip of one sprite with a 10 x 6 box over the feet, as the hero has. */
    private static Animator feet() {
        Sprite sprite = new Sprite((short) 0, 0, 0, 0L, null, null);
        sprite.addHitBox(new HitBox(-5, -6, 10, 6, null));
        return new Animator(new Sprite[] {sprite}, "feet", null, -1, (short) 0, null, null);
    }

    private static Stage stage() {
        Stage stage = new Stage((short) 9, (short) 9, (short) 16, (short) 16, "object", 0, false);
        stage.addHitBox(new HitBox(40, 0, 20, 20, ""));
        return stage;
    }

    @Test
    public void aWallStopsTheMoveAndNearItsCornerTheMoverSlidesRound() {
        Stage stage = stage();
        MobileObject m = new MobileObject(feet(), 42, 30);
        assertTrue(m.move(stage, 1, 20, 0, 0, false, false, true));
        assertEquals(27, m.getY());
        // Once the wall has been reached and no slide range is given, the same move reports false.
        assertFalse(m.move(stage, 1, 2, 0, 0, false, false, true));
        // the left corner is 8 pixels away, the right one 24: beyond the slide of 8
        assertTrue(m.move(stage, 1, 2, 8, 3, false, false, true));
        // Each sliding call shifts x by at most 3 toward the nearer corner: 42 gives 39, and after
        // two more calls x is 34, with y held at 27.
        assertEquals(39, m.getX());
        assertEquals(27, m.getY());
        m.move(stage, 1, 2, 8, 3, false, false, true);
        m.move(stage, 1, 2, 8, 3, false, false, true);
        assertEquals(34, m.getX());
        // With the box clear of the wall's left edge, the move goes upward again, taking y from 27
        // to 25.
        assertTrue(m.move(stage, 1, 2, 8, 3, false, false, true));
        assertEquals(25, m.getY());
    }

    @Test
    public void anActorStopsTheMoveUnlessItLetsTheMoverThrough() {
        final boolean[] through = {false};
        Stage stage = stage();
        stage.addEntity(new Actor(feet(), 30, 60) {
            public boolean isBlockedBy(Actor a) {
                return through[0];
            }
        });
        MobileObject m = new MobileObject(feet(), 10, 60);
        m.move(stage, 8, 20, 0, 0, false, false, true);
        // At x 19 the mover's box ends at 24, one pixel short of the actor's box, which starts at
        // 25.
        assertEquals(19, m.getX());
        // isBlockedBy is read again on this move, so the same actor now lets the mover through to
        // 39.
        through[0] = true;
        m.move(stage, 8, 20, 0, 0, false, false, true);
        assertEquals(39, m.getX());
    }
}
