/*
 * Evaluates one expression at a time by recursive descent over the fields text and pos, which
 * every parse method reads and advances. Precedence comes from the call chain: parseComparison
 * calls parseSum, which calls parseProduct, which calls parseUnary. So * / % bind tighter than +
 * and -, which bind tighter than comparisons, and each level folds left to right. Variables stay
 * set across evaluate calls.
 */
package org.lorrarix.micro.util;

import java.util.Hashtable;

/**
 * Evaluates integer expressions over named variables: decimal literals, names (letters, digits,
 * '_', '.' and non-ASCII characters, not starting with a digit, e.g. screen.width, event809, lv),
 * + - * / %, unary -, parentheses, == != &lt; &gt; &lt;= &gt;= (1 or 0), and the assignment
 * name=expr, which stores and returns the value. Unset variables read 0. A
 * malformed expression throws IllegalArgumentException.
 */
public class ExpressionEvaluator {

    /** Variable values by name, each held in a long[1]. */
    protected final Hashtable variables = new Hashtable();

    private String text;
    private int pos;

    public long evaluate(String expression) {
        text = expression;
        pos = 0;
        long value = parseComparison();
        // Anything left after a full parse is an error; for example, "1 2" parses 1 and then finds
        // '2'.
        if (peek() != 0) {
            throw new IllegalArgumentException(expression);
        }
        return value;
    }

    private long parseComparison() {
        long value = parseSum();
        while (true) {
            boolean result;
            // Comparisons chain left to right on 0/1 results: "1<2<3" gives (1<2) = 1, then 1<3 =
            // 1.
            if (accept("==")) {
                result = value == parseSum();
            } else if (accept("!=")) {
                result = value != parseSum();
            } else if (accept("<=")) {
                result = value <= parseSum();
            } else if (accept(">=")) {
                result = value >= parseSum();
            } else if (accept("<")) {
                result = value < parseSum();
            } else if (accept(">")) {
                result = value > parseSum();
            } else {
                return value;
            }
            value = result ? 1 : 0;
        }
    }

    private long parseSum() {
        long value = parseProduct();
        while (true) {
            if (accept("+")) {
                value += parseProduct();
            } else if (accept("-")) {
                value -= parseProduct();
            } else {
                return value;
            }
        }
    }

    private long parseProduct() {
        long value = parseUnary();
        while (true) {
            if (accept("*")) {
                value *= parseUnary();
            } else if (accept("/")) {
                // Long division truncates toward zero, and a zero divisor throws
                // ArithmeticException rather than IllegalArgumentException.
                value /= parseUnary();
            } else if (accept("%")) {
                value %= parseUnary();
            } else {
                return value;
            }
        }
    }

    private long parseUnary() {
        if (accept("-")) {
            return -parseUnary();
        }
        if (accept("(")) {
            long value = parseComparison();
            if (!accept(")")) {
                throw new IllegalArgumentException(text);
            }
            return value;
        }
        char c = peek();
        int start = pos;
        if (c >= '0' && c <= '9') {
            while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9') {
                pos++;
            }
            // An over-long literal makes parseLong throw NumberFormatException, which is an
            // IllegalArgumentException.
            return Long.parseLong(text.substring(start, pos));
        }
        while (pos < text.length() && isNameChar(text.charAt(pos))) {
            pos++;
        }
        // No name characters means an unexpected character or the end of input, as in "1+".
        if (pos == start) {
            throw new IllegalArgumentException(text);
        }
        String name = text.substring(start, pos);
        // "=" alone assigns; "==" is left for the comparison.
        if (peek() == '=' && (pos + 1 >= text.length() || text.charAt(pos + 1) != '=')) {
            pos++;
            // The right side is a whole comparison, so "a=b=2" stores b = 2 first and then a = 2.
            long value = parseComparison();
            variables.put(name, new long[] {value});
            return value;
        }
        long[] value = (long[]) variables.get(name);
        return value == null ? 0 : value[0];
    }

    private static boolean isNameChar(char c) {
        // A leading digit never reaches here as a name, because parseUnary reads it as a literal
        // first.
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9'
                || c == '_' || c == '.' || c > 127;
    }

    /** Skips blanks and returns the next character, or 0 at the end. */
    private char peek() {
        // Only spaces and tabs are skipped; any other whitespace stops the parse with an error.
        while (pos < text.length() && (text.charAt(pos) == ' ' || text.charAt(pos) == '\t')) {
            pos++;
        }
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private boolean accept(String token) {
        peek();
        if (text.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }
}
