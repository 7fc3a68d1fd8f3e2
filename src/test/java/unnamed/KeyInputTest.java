/*
 * Checks the static KeyInput state: codes fed in by press and release show up as bit masks after
 * update, a tap shows for one frame, and a held key starts repeating only after a delay. Each test
 * clears and resets that state first, because it is static and carries over from earlier tests.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class KeyInputTest {

    @Before
    public void clearKeys() {
        KeyInput.clear();
        KeyInput.reset();
    }

    @Test
    public void eachKeyHasItsBitAndArrowsShareTheirsWithTheirDigits() {
        KeyInput.press(-1);
        KeyInput.press(-6);
        KeyInput.press(-5);
        KeyInput.press(Canvas.KEY_STAR);
        // Every query in these tests comes after an update.
        KeyInput.update();
        assertTrue(KeyInput.isPressed(4100));
        assertTrue(KeyInput.isPressed(65536));
        assertTrue(KeyInput.isPressed(262176));
        assertTrue(KeyInput.isPressed(2048));
        assertFalse(KeyInput.isPressed(131072));
        KeyInput.release(-1);
        KeyInput.press(Canvas.KEY_NUM8);
        KeyInput.update();
        assertTrue(KeyInput.isPressed(8448));
        assertFalse(KeyInput.isPressed(4100));
    }

    @Test
    public void aPressShowsForOneFrameEvenWhenReleasedBeforeIt() {
        // Press and release both happen before any update, yet the press still shows on the next
        // frame only.
        KeyInput.press(-7);
        KeyInput.release(-7);
        KeyInput.update();
        assertTrue(KeyInput.isPressed(131072));
        KeyInput.update();
        assertFalse(KeyInput.isPressed(131072));
    }

    @Test
    public void aHeldKeyRepeatsOnlyAfterTheDelay() {
        KeyInput.press(-2);
        KeyInput.update();
        KeyInput.update();
        assertFalse(KeyInput.isRepeated(8192));
        // Two updates are too early for a repeat; after six more, eight in all, isRepeated holds.
        for (int i = 0; i < 6; i++) {
            KeyInput.update();
        }
        assertTrue(KeyInput.isRepeated(8192));
        KeyInput.release(-2);
        KeyInput.update();
        assertFalse(KeyInput.isRepeated(8192));
    }
}
