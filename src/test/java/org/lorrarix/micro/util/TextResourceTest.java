/*
 * Checks that TextResource.readLines keeps an empty line in the middle but adds no empty entry at
 * the end. countLines agrees with it, readLine counts from 0, and a missing resource throws
 * IOException.
 */
package org.lorrarix.micro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

public class TextResourceTest {

    @Test
    public void readsLinesWithoutCarriageReturnOrFinalEmptyEntry() throws Exception {
        assertArrayEquals(new String[] {"first", "", "third"},
                TextResource.readLines("/util_lines.str"));
        assertEquals(3, TextResource.countLines("/util_lines.str"));
        assertEquals("third", TextResource.readLine("/util_lines.str", 2));
    }

    @Test(expected = IOException.class)
    public void missingResourceThrowsIOException() throws Exception {
        TextResource.readLines("/no_such_resource.str");
    }
}
