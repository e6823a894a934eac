package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import j2ab.android.J2meTestRunner;

@RunWith(J2meTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordStoreTest {

    @Before
    public void setUp() {
        MIDlet.activity = Robolectric.buildActivity(Activity.class).get();
        RecordStore.setSuiteName("TEST");
    }

    @Test
    public void idsRunOnAndRecordsOutliveAReopen() throws IOException {
        RecordStore rs = RecordStore.openRecordStore("login", true);
        assertEquals(1, rs.addRecord(new byte[] {1, 2, 3}, 1, 2));
        assertEquals(2, rs.addRecord(new byte[0], 0, 0));
        rs.deleteRecord(1);
        assertEquals(3, rs.addRecord(new byte[] {9}, 0, 1));
        rs.setRecord(2, new byte[] {7, 8}, 0, 2);
        rs.closeRecordStore();

        rs = RecordStore.openRecordStore("login", false);
        assertEquals(2, rs.getNumRecords());
        assertArrayEquals(new byte[] {7, 8}, rs.getRecord(2));
        assertArrayEquals(new byte[] {9}, rs.getRecord(3));
        assertEquals(4, rs.addRecord(new byte[0], 0, 0));
        assertNull(rs.getRecord(4));
        try {
            rs.getRecord(1);
            fail();
        } catch (IOException e) {
        }
        rs.closeRecordStore();
        assertArrayEquals(new String[] {"login"}, RecordStore.listRecordStores());
    }

    @Test
    public void aMissingStoreIsNotCreatedUnlessAskedFor() throws IOException {
        assertNull(RecordStore.listRecordStores());
        try {
            RecordStore.openRecordStore("aodata_id", false);
            fail();
        } catch (IOException e) {
        }
        try {
            RecordStore.deleteRecordStore("aodata_id");
            fail();
        } catch (IOException e) {
        }
        assertNull(RecordStore.listRecordStores());
    }
}
