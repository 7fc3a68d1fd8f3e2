package org.lorrarix.micro.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Static helpers: ranges, random numbers, strings, text wrapping and streams.
 */
public final class GameUtil {

    private static final Random RANDOM = new Random();

    private GameUtil() {
    }

    /**
     * Tells whether [start1, start1 + len1] and [start2, start2 + len2] share a point: ranges that
     * touch overlap, so MobileObject stops a mover one pixel past an obstacle's far edge.
     */
    public static boolean overlaps(int start1, int len1, int start2, int len2) {
        // Closed ranges: (0, 10) and (10, 5) overlap because 10 <= 10.
        return start1 <= start2 + len2 && start2 <= start1 + len1;
    }

    /**
     * Returns a random number from min to max, both included.
     */
    public static int random(int min, int max) {
        // max must not be below min, or nextInt gets a bound of 0 or less and throws
        // IllegalArgumentException.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * Same as random(min, max).
     */
    public static int randomRange(int min, int max) {
        return random(min, max);
    }

    /**
     * Returns true with the probability num / den.
     */
    public static boolean chance(int num, int den) {
        // den must be positive; num >= den is always true and num <= 0 never.
        return RANDOM.nextInt(den) < num;
    }

    /**
     * Splits at every occurrence of the literal separator; empty parts (also at the ends) are
     * kept, so n separators give n + 1 parts.
     */
    public static String[] split(String text, String sep) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(sep, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            // The search resumes after the separator, so matches never overlap: "aaa" split by
            // "aa" gives "" and "a".
            start = end + sep.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Replaces every occurrence of the literal from with to.
     */
    public static String replace(String text, String from, String to) {
        String[] parts = split(text, from);
        // split returns at least one part, so parts[0] always exists.
        StringBuffer sb = new StringBuffer(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            sb.append(to).append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * Breaks text into lines no wider than width in the given font, and at every '\n'. A
     * character wider than width gets a line of its own.
     */
    public static String[] wrapText(String text, int width, Font font) {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int w = font.charWidth(c);
            // i > start keeps at least one character on each line.
            if (lineWidth + w > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            // The character that overflowed starts the new line's width.
            lineWidth += w;
        }
        // The last line is always added: "" gives one empty line, and a trailing '\n' gives an
        // empty last line.
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static DataInputStream openStream(byte[] data, int off, int len) {
        return new DataInputStream(new ByteArrayInputStream(data, off, len));
    }

    /**
     * Reads the stream to its end and closes it. A null stream (a missing resource) throws
     * IOException.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("resource not found");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed also when read throws.
            in.close();
        }
    }

    /**
     * Integer square root (rounded down); 0 for n &lt;= 0.
     */
    public static int sqrt(int n) {
        if (n <= 0) {
            return 0;
        }
        // A long keeps r * r from overflowing near Integer.MAX_VALUE. Newton steps from n
        // downward: for 10 the steps are 10, 5, 3, and 3 is returned.
        long r = n;
        while (r * r > n) {
            r = (r + n / r) / 2;
        }
        return (int) r;
    }

    /**
     * Tells whether (x1, y1) and (x2, y2) are at most dist apart.
     */
    public static boolean isNear(int x1, int y1, int x2, int y2, int dist) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // Squares are compared instead of taking a root: (0, 0) and (3, 4) with dist 5 give 25 <=
        // 25, which is true.
        return dx * dx + dy * dy <= dist * dist;
    }
}
