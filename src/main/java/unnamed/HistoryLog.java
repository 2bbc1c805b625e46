/*
 * Appends each message as one record to a record store and reads back one uin's records as display
 * lines. A record holds uin, text, direction byte, sender and time, written with DataOutputStream
 * and read back in the same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The message history, kept in the record store "history".
 */
public final class HistoryLog {

    static final String STORE = "history";

    /** Direction 0 is incoming, 1 outgoing. */
    public static void add(String uin, String text, byte dir, String sender, long time) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(uin);
            out.writeUTF(text);
            out.writeByte(dir);
            out.writeUTF(sender);
            out.writeLong(time);
            // The store is created on first use and closed after each add; a failure is printed
            // and the message is not stored.
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("history: " + e);
        }
    }

    /** The uin's records in order, each as "sender (time): text". */
    static Vector read(String uin) {
        Vector lines = new Vector();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // Ids run from 1 up to the next free id; getRecord throws for a deleted id, which is
            // skipped.
            for (int id = 1; id < store.getNextRecordID(); id++) {
                byte[] record;
                try {
                    record = store.getRecord(id);
                } catch (Exception deleted) {
                    continue;
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                if (in.readUTF().equals(uin)) {
                    String text = in.readUTF();
                    // The direction byte must still be read to reach the sender.
                    in.readByte();
                    String sender = in.readUTF();
                    // Each line reads "sender (dd.mm.yyyy hh:mm): text".
                    lines.addElement(sender + " (" + Clock.format(false, false, in.readLong()) + "): " + text);
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("history: " + e);
        }
        return lines;
    }
}
