package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Wraps persistence of the save game state using
 * {@link javax.microedition.rms.RecordStore}. Records are
 * numbered starting at {@code 1}.  Record 1 stores a single byte
 * containing the number of slices that subsequently exist.  The
 * slices are stored in the records that follow.
 */
public final class SaveStore
{
    public static RecordStore store;
    public static String storeName;
    public static SaveStore instance;

    static {
        // A different name opens a separate, newly created store.
        storeName = "TCB106";
        // attempt to open/create the record store during class initialization
        openStore();
    }

    private SaveStore()
    {
    }

    public static SaveStore getInstance()
    {
        if (instance == null) {
            instance = new SaveStore();
        }
        return instance;
    }

    /**
     * Attempts to retrieve the saved game data.  The flags array
     * indicates which slices were stored.  Only those records with a
     * <code>true</code> flag will be read; others are left
     * <code>null</code>.
     */
    public static SaveState loadSave(boolean[] flags)
    {
        SaveState state = null;
        try {
            try {
                // Uses the store left open by hasSave, so that call has to come first, since
                // openStore leaves the field null. The finally block closes it.
                byte[] meta = store.getRecord(1);
                // count is a signed byte capped at flags.length. Record i + 2 holds slice i.
                int count = meta[0];
                if (count > flags.length) {
                    count = flags.length;
                }
                // Unflagged slots stay null in the slices passed to deserialize.
                byte[][] slices = new byte[count][];
                for (int i = 0; i < count; i++) {
                    if (flags[i]) {
                        slices[i] = store.getRecord(i + 2);
                    }
                }
                state = new SaveState();
                state.flags = flags;
                state.deserialize(slices);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return state;
    }

    /**
     * Save a game state into the record store.  The current flags
     * decide which slices are written.
     */
    public static void saveGame(SaveState state)
    {
        System.out.println(state.progress);
        byte[][] blocks = state.serialize();
        boolean[] flags = state.flags;
        try {
            try {
                store = RecordStore.openRecordStore(storeName, false);
                // write the number of slices in record 1 as a single byte
                byte total = (byte) flags.length;
                // Record 1 gets flags.length, not the number of flagged slices.
                store.setRecord(1, new byte[] { total }, 0, 1);
                // Only flagged slices are rewritten; the others keep their earlier contents.
                // Record i + 2 must already exist, so openStore's 11 records allow at most 10
                // slices.
                for (int i = 0; i < flags.length; i++) {
                    if (flags[i]) {
                        store.setRecord(i + 2, blocks[i], 0, blocks[i].length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns whether there is a saved game already available.  The store
     * is left open.
     */
    public static boolean hasSave()
    {
        // Any exception, including a missing store, leaves the result true. Only a zero in record
        // 1 means there is no save.
        boolean result = true;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            byte[] meta = store.getRecord(1);
            if (meta[0] == 0) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // try opening store, or create it with 11 empty records
    private static void openStore()
    {
        try {
            store = RecordStore.openRecordStore(storeName, false);
        } catch (Exception e) {
            try {
                // A new store gets record 1 plus ten slice records, each a single zero byte, so
                // hasSave reports no save.
                store = RecordStore.openRecordStore(storeName, true);
                byte[] empty = new byte[1];
                for (int i = 0; i < 11; i++) {
                    store.addRecord(empty, 0, empty.length);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            try {
                // The store is always closed and the field nulled here, and hasSave and saveGame
                // reopen it.
                store.closeRecordStore();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            store = null;
        }
    }

}
