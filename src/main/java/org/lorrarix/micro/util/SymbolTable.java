package org.lorrarix.micro.util;

import java.util.Enumeration;

/**
 * Named long values: property("k=v") sets k and returns v, property("k") reads k (0 when unset).
 */
public class SymbolTable extends ExpressionEvaluator {

    public long property(String expression) {
        return evaluate(expression);
    }

    /**
     * Returns the names of all values that were set.
     */
    public String[] keys() {
        // The array is sized before walking the keys, so the table must not change between size()
        // and the loop.
        String[] keys = new String[variables.size()];
        Enumeration e = variables.keys();
        for (int i = 0; i < keys.length; i++) {
            keys[i] = (String) e.nextElement();
        }
        return keys;
    }
}
