/*
 * Checks ExpressionEvaluator's precedence and its comparisons, which yield 1 or 0. GameState.eval
 * reads an unset variable as 0 and returns the assigned value from an assignment.
 */
package org.lorrarix.micro.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExpressionEvaluatorTest {

    @Test
    public void honoursPrecedence() {
        ExpressionEvaluator e = new ExpressionEvaluator();
        assertEquals(7, e.evaluate("1+2*3"));
        assertEquals(-9, e.evaluate("-(1+2)*3"));
        // 7%4 is 3 and % binds tighter than ==, so the comparison holds and yields 1.
        assertEquals(1, e.evaluate("7%4==3"));
        assertEquals(0, e.evaluate("2<1"));
    }

    @Test
    public void assignsAndReadsVariables() {
        GameState state = new GameState();
        assertEquals(0, state.eval("event809"));
        assertEquals(176, state.eval("screen.width=176"));
        assertEquals(88, state.eval("screen.width/2"));
        assertEquals(1, state.eval("event809=1"));
        assertEquals(1, state.eval("event809==1"));
    }
}
