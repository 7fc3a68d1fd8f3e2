package org.lorrarix.micro.util;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Key/value text resource: one key=value per line (UTF-8), split at the first '='. Blank lines,
 * lines starting with '#' and lines without '=' are skipped; keys and values are kept as written.
 */
public class ConfigFile {

    private final Hashtable values = new Hashtable();

    public ConfigFile(String path) throws IOException {
        String[] lines = TextResource.readLines(path);
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            // Lines without '=' are skipped by the first test; a line starting with '=' gives an
            // empty key.
            if (eq >= 0 && !lines[i].startsWith("#")) {
                // A repeated key keeps its last value; values may contain further '=' characters.
                values.put(lines[i].substring(0, eq), lines[i].substring(eq + 1));
            }
        }
    }

    /**
     * Returns the value of the key, or null when the key is absent.
     */
    public String get(String key) {
        return (String) values.get(key);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }
}
