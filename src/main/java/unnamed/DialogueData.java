/*
 * Parallel flag, key and value arrays of one dialogue entry, plus cursor.
 */
package unnamed;

public final class DialogueData
{
    public String[] keys;
    public String[] values;
    public short[] flags;
    public int cursor;

    public DialogueData()
    {
        cursor = 0;
    }
}
