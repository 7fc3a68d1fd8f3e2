/*
 * Checks the slot-2 record store's byte layout. Share.saveRecord writes one record: an int count,
 * the ints, a long time and three UTF strings. Share.loadRecords reads it back into
 * Share.savedRecords. Before each test the store exists with no records and slot 2 holds a record
 * with no rewards. Afterwards the store is deleted and loadRecords runs again, so the shared slots
 * match what is stored.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lorrarix.micro.util.GameUtil;

/**
 * The save slot's record store "/GYKD_TITLE2": what Share.saveRecord writes and loadRecords reads.
 */
public class SaveRecordTest {
    @Before
    public void emptySlotTwo() throws Exception {
        GameDriver.start();
        // Opening with create set and closing at once leaves the store in place with no records.
        RecordStore.openRecordStore("/GYKD_TITLE2", true).closeRecordStore();
        Share.savedRecords[2] = new MailRecord(2, new int[0], 0L, "", "", "");
    }

    @After
    public void dropSlotTwo() throws Exception {
        RecordStore.deleteRecordStore("/GYKD_TITLE2");
        Share.loadRecords();
    }

    private static RecordStore store() throws Exception {
        return RecordStore.openRecordStore("/GYKD_TITLE2", false);
    }

    @Test
    public void aRecordIsWrittenInTheLayoutLoadRecordsReadsBack() throws Exception {
        // A fixed millisecond time lets readLong be compared exactly. The time text is checked
        // only for its month/day hour:minute shape.
        long time = 1700000000000L;
        Share.saveRecord(new MailRecord(2, new int[] {5, -6, 70000}, time, "cun", "event1=1;", "铁剑|"));
        RecordStore store = store();
        assertEquals(1, store.getNumRecords());
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        DataInputStream in = GameUtil.openStream(data, 0, data.length);
        // Read back in order: the rewards' length 3, each reward, the time, then the three
        // strings. available() of 0 shows nothing follows.
        assertEquals(3, in.readInt());
        assertEquals(5, in.readInt());
        assertEquals(-6, in.readInt());
        assertEquals(70000, in.readInt());
        assertEquals(time, in.readLong());
        assertEquals("cun", in.readUTF());
        assertEquals("event1=1;", in.readUTF());
        assertEquals("铁剑|", in.readUTF());
        assertEquals(0, in.available());
        // Clearing the slot first shows that the values come from the store, not from the save
        // call.
        Share.savedRecords[2] = null;
        Share.loadRecords();
        MailRecord record = Share.savedRecords[2];
        assertArrayEquals(new int[] {5, -6, 70000}, record.rewards);
        assertEquals(time, record.getTime());
        assertEquals("铁剑|", record.sender);
        assertTrue(record.getTimeText().matches("1?\\d/[1-3]?\\d [0-2]\\d:[0-5]\\d"));
    }

    @Test
    public void anEmptyStoreLeavesTheSlotEmpty() {
        // The store has no records, so loading sets slot 2 to null, over the record placed in the
        // setup.
        Share.loadRecords();
        assertNull(Share.savedRecords[2]);
    }

    @Test
    public void aDamagedRecordLeavesTheSlotEmptyAndIsReported() throws Exception {
        // Six bytes that loadRecords cannot read as a full record.
        RecordStore store = store();
        store.addRecord(new byte[] {0, 0, 0, 9, 1, 2}, 0, 6);
        store.closeRecordStore();
        Share.savedRecords[2] = null;
        // System.out is swapped to catch the report and restored in finally, so later tests print
        // normally even if loading throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Share.loadRecords();
        } finally {
            System.setOut(out);
        }
        assertNull(Share.savedRecords[2]);
        assertTrue(printed.toString().contains("Share.initRecord()"));
    }
}
