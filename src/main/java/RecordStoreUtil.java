/*
 * Static wrappers around the MIDP record store. Each opens the named store, does one operation and
 * closes it, and turns any exception into a fallback result: false, -1, a one-byte array holding
 * -1, or null.
 */
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {

    public static final boolean createStore(String recordName) {
        try {
            RecordStore store = RecordStore.openRecordStore(recordName, true);
            store.closeRecordStore();
            return true;
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * Opening without the create flag fails for a missing store, so this reports false without
     * creating it.
     */
    public static final boolean storeExists(String recordName) {
        try {
            RecordStore store = RecordStore.openRecordStore(recordName, false);
            store.closeRecordStore();
            return true;
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * Returns the new record's id, or -1 on failure; ids in a new store begin at 1, which the
     * settings code relies on.
     */
    public static final int appendRecord(String recordName, byte[] recordData) {
        int recordId = -1;
        try {
            RecordStore store = RecordStore.openRecordStore(recordName, false);
            recordId = store.addRecord(recordData, 0, recordData.length);
            store.closeRecordStore();
        } catch (Exception error) {
            return recordId;
        }
        return recordId;
    }

    public static final boolean writeRecord(String recordName, int recordId, byte[] recordData) {
        try {
            RecordStore store = RecordStore.openRecordStore(recordName, false);
            store.setRecord(recordId, recordData, 0, recordData.length);
            store.closeRecordStore();
            return true;
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * A failure yields {-1}, which callers cannot tell apart from a stored single byte of -1.
     */
    public static final byte[] readRecord(String recordName, int recordId) {
        byte[] buffer;
        try {
            RecordStore store = RecordStore.openRecordStore(recordName, false);
            buffer = new byte[store.getRecordSize(recordId)];
            store.getRecord(recordId, buffer, 0);
            store.closeRecordStore();
        } catch (Exception error) {
            return new byte[]{-1};
        }
        return buffer;
    }

    public static final DataInputStream openResource(String name) {
        try {
            return new DataInputStream(new Object().getClass().getResourceAsStream(name));
        } catch (Exception error) {
            return null;
        }
    }
}
