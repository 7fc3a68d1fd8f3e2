/*
 * Checks that a Timer of duration 20, left running for 40 ms, caps elapsed at 20 with nothing
 * remaining, keeps that value through stop, and goes back to zero elapsed and full remaining on
 * reset.
 */
package org.lorrarix.micro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimerTest {

    @Test
    public void elapsedSaturatesAtDurationStopKeepsItAndResetClearsIt() throws Exception {
        Timer timer = new Timer(20);
        timer.start();
        Thread.sleep(40);
        assertEquals(20, timer.getElapsed());
        assertEquals(0, timer.getRemaining());
        // Reaching the duration does not end the run by itself; the timer only counts as stopped
        // after stop().
        assertTrue(timer.isRunning());
        timer.stop();
        assertTrue(timer.isStopped());
        assertEquals(20, timer.getElapsed());
        timer.reset();
        assertEquals(0, timer.getElapsed());
        assertEquals(20, timer.getRemaining());
    }
}
