/*
 * Checks Share.parseZones. Each braced group of four numbers and a direction word becomes an int
 * row, with up read as 1 and keep as -1. Text without braces, null, or an unknown word gives null.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ShareTest {

    @Test
    public void zonesAreParsedWithTheirDirectionCodes() {
        int[][] zones = Share.parseZones("{1,2,3,4,up},{5,6,7,8,keep}");
        assertEquals(2, zones.length);
        assertArrayEquals(new int[] {1, 2, 3, 4, 1}, zones[0]);
        assertArrayEquals(new int[] {5, 6, 7, 8, -1}, zones[1]);
    }

    @Test
    public void zoneTextWithoutBracesOrWithABadDirectionGivesNull() {
        assertNull(Share.parseZones("1,2,3,4,up"));
        assertNull(Share.parseZones(null));
        assertNull(Share.parseZones("{1,2,3,4,north}"));
    }
}
