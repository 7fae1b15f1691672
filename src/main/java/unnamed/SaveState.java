/*
 * Packs up to five fields into separate byte arrays and back, one array per slot index: 0 is
 * intsFirst, 1 intsSecond, 2 progress, 3 rawBytes and 4 mode. flags chooses which slots take part,
 * and deserialize reads using the same flags, so both sides must agree on them. Each slot uses
 * DataOutputStream's big-endian layout, with a 4-byte count ahead of each array; for example
 * intsFirst {7, 9} becomes 12 bytes holding the ints 2, 7 and 9.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveState {

    public int[] intsFirst;
    public int[] intsSecond;
    public int progress;
    public byte[] rawBytes;
    public byte mode;
    public boolean[] flags;

    public final byte[][] serialize() {
        int count = flags.length;
        // The result has flags.length entries: unflagged ones stay null, and a flagged index above
        // 4 matches no case and gets an empty array.
        byte[][] output = new byte[count][];

        try {
            for (int i = 0; i < count; ++i) {
                if (!flags[i]) {
                    continue;
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                switch (i) {
                    case 0:
                        int inner1 = intsFirst.length;
                        dos.writeInt(inner1);
                        for (int j = 0; j < inner1; ++j) {
                            dos.writeInt(intsFirst[j]);
                        }
                        break;
                    case 1:
                        int inner2 = intsSecond.length;
                        dos.writeInt(inner2);
                        for (int j = 0; j < inner2; ++j) {
                            dos.writeInt(intsSecond[j]);
                        }
                        break;
                    case 2:
                        dos.writeInt(progress);
                        break;
                    case 3:
                        int inner3 = rawBytes.length;
                        dos.writeInt(inner3);
                        for (int j = 0; j < inner3; ++j) {
                            dos.writeByte(rawBytes[j]);
                        }
                        break;
                    case 4:
                        dos.writeByte(mode);
                        break;
                }

                // DataOutputStream writes straight through to the ByteArrayOutputStream, so the
                // bytes are complete before close.
                output[i] = baos.toByteArray();
                dos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return output;
    }

    public final void deserialize(byte[][] input) {
        // An IOException, such as an EOFException from a short slot, ends the whole loop: later
        // slots keep their old values, and an array being read is already replaced and only partly
        // filled.
        try {
            // input may be shorter than flags but not longer, since flags[i] is read for every
            // input index.
            for (int i = 0; i < input.length; ++i) {
                if (!flags[i]) {
                    continue;
                }

                ByteArrayInputStream bais = new ByteArrayInputStream(input[i]);
                DataInputStream dis = new DataInputStream(bais);

                switch (i) {
                    case 0:
                        int count1 = dis.readInt();
                        intsFirst = new int[count1];
                        for (int j = 0; j < count1; ++j) {
                            intsFirst[j] = dis.readInt();
                        }
                        break;
                    case 1:
                        int count2 = dis.readInt();
                        intsSecond = new int[count2];
                        for (int j = 0; j < count2; ++j) {
                            intsSecond[j] = dis.readInt();
                        }
                        break;
                    case 2:
                        progress = dis.readInt();
                        break;
                    case 3:
                        int count3 = dis.readInt();
                        rawBytes = new byte[count3];
                        for (int j = 0; j < count3; ++j) {
                            rawBytes[j] = dis.readByte();
                        }
                        break;
                    case 4:
                        mode = dis.readByte();
                        break;
                }

                dis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
