/*
 * Loads a resource through ConfigFile and checks that each line splits at its first '=', so a
 * value may hold '='. It also checks that comment lines and an empty key give no entry, and that
 * unknown keys return null.
 */
package org.lorrarix.micro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ConfigFileTest {

    @Test
    public void splitsAtFirstEqualsSkipsCommentsAndMissingKeysAreNull() throws Exception {
        ConfigFile config = new ConfigFile("/util_config.str");
        assertEquals("a=b", config.get("name"));
        assertEquals("help text", config.get("帮助"));
        assertNull(config.get("# comment"));
        assertNull(config.get(""));
        assertNull(config.get("absent"));
    }
}
