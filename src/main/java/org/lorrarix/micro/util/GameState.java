package org.lorrarix.micro.util;

/**
 * Variables and expressions of a battle (screen size, event flags, script arguments).
 */
public class GameState extends ExpressionEvaluator {

    /**
     * Evaluates an expression or assignment, see {@link ExpressionEvaluator}.
     */
    public long eval(String expression) {
        // Assignments stay in the inherited variables between calls.
        return evaluate(expression);
    }
}
