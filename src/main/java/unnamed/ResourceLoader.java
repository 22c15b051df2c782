/*
 * Finds numbered resources and reads the header at start-up. readResourceBytes tries /<locale>/N,
 * then /N, then record 1 of the record store named N. writeRecord stores into that same record, so
 * a stored record is only read when the jar has no file N. init reads resource 0 once: first the
 * strings index, then the sound table, in the order ResGen writes them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// ResourceLoader — resource N is the jar file /<locale>/N, else /N, else record 1 of the record
// store named N; resource 0 is the header (strings table index, then the sound table).
public final class ResourceLoader {
    /**
     * Chooses the folder for the first lookup; setLocale changes it.
     */
    private static String locale = "en";

    public static final void init(MIDlet midlet) {
        Screen.showMenu = true;
        Screen.language = locale;
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(readResourceBytes(0)));
        try {
            // The order matters because both readers consume the same stream in turn. Any failure
            // is swallowed and leaves the later part unread.
            Strings.loadOffset(in);
            SoundManager.load(in);
        }
        catch (Exception e) {}
        finally {
            closeQuietly(in);
        }
    }

    public static final byte[] readResourceBytes(int index) {
        InputStream in = ResourceLoader.class.getResourceAsStream("/" + locale + "/" + index);
        if (in == null)
            in = ResourceLoader.class.getResourceAsStream("/" + index);
        if (in != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // Copies until read returns -1 or 0. A read error returns null without trying the
                // record store.
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
                return out.toByteArray();
            }
            catch (Exception e) {
                return null;
            }
            finally {
                closeQuietly(in);
            }
        }
        RecordStore store = null;
        try {
            // false means a missing store is never created here: the exception makes the result
            // null.
            store = RecordStore.openRecordStore("" + index, false);
            return store.getRecord(1);
        }
        catch (Exception e) {
            return null;
        }
        finally {
            close(store);
        }
    }

    public static final boolean writeRecord(int index, byte[] data, String unused) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("" + index, true);
            // The first write adds the record, which is id 1 in a new store; later writes replace
            // record 1.
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            return true;
        }
        catch (Exception e) {
            return false;
        }
        finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        try {
            if (store != null)
                store.closeRecordStore();
        }
        catch (Exception e) {}
    }

    /** Closes the stream quietly. */
    public static final void closeQuietly(InputStream in) {
        try {
            in.close();
        }
        catch (Exception e) {}
    }

    /** Once a language is set it is known: the turn-the-device overlay then shows only its line. */
    public static final void setLocale(String code) {
        locale = code;
        Screen.language = locale;
        Screen.showMenu = false;
        // Lookups now go to the new locale folder, so cached text of the previous language is
        // dropped.
        Strings.clearCache();
    }

    public static final String currentLocale() {
        return locale;
    }
}
