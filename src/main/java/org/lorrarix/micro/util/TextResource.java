package org.lorrarix.micro.util;

import java.io.IOException;

/**
 * Reads UTF-8 text resources one entry per line. Lines end at '\n'; a trailing '\r' is dropped
 * and a final newline does not add an empty entry. A missing resource throws IOException.
 */
public class TextResource {

    public static String[] readLines(String path) throws IOException {
        String text = new String(GameUtil.readBytes(TextResource.class.getResourceAsStream(path)),
                "UTF-8");
        String[] parts = GameUtil.split(text, "\n");
        // A text ending in '\n' splits into a last empty part, which is dropped: "a\nb\n" gives
        // two lines, not three.
        int count = parts[parts.length - 1].length() == 0 ? parts.length - 1 : parts.length;
        String[] lines = new String[count];
        for (int i = 0; i < count; i++) {
            // Drops one '\r' so that CRLF resources give the same lines as LF ones.
            lines[i] = parts[i].endsWith("\r") ? parts[i].substring(0, parts[i].length() - 1) : parts[i];
        }
        return lines;
    }

    /**
     * Reads and splits the whole resource on each call.
     */
    public static int countLines(String path) throws IOException {
        return readLines(path).length;
    }

    /**
     * Reads the whole resource on each call, so looping over rows with this rereads it every time.
     */
    public static String readLine(String path, int index) throws IOException {
        return readLines(path)[index];
    }
}
