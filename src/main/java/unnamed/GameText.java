/*
 * Holds the game's strings and handles text. setMessage wraps a message into pixel-width lines,
 * and drawMessage draws them outlined inside a vertical clip band; this message state is static
 * and shared. loadDialogue reads dialogue entries from a binary resource. It first reads and
 * caches, per instance, a table of rows holding id, byte offset and byte length. It then jumps to
 * the wanted entry's bytes and parses a count followed by flag, key and value records.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameText
{
    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    /**
     * Wrapping and drawing both use textFont, so measured widths match what is drawn.
     */
    public static final Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    public static Vector lines;
    /**
     * Rows of id, offset and length from readIndex; null until the first load of a duihua.bin
     * file.
     */
    public int[][] index;
    /**
     * Reset to 0 by setMessage, then grown by one line height per drawMessage call until it
     * reaches the screen height.
     */
    public static int scrollY;
    public static int lineHeight;
    /**
     * Index of the first line drawMessage draws; clearMessage sets it back to 0.
     */
    public static int scrollStart;

    static {
        lines = new Vector();
    }

    /**
     * The embedded "\n" characters are where splitLines breaks this text.
     */
    public static String hintText = "向左移动：数字键4或导航键左 \n向右移动：数字键6或导航键右 \n向上移动：数字键2或导航键上 \n向下移动：数字键8或导航键下 \n无敌：数字键0 \n商城/确定：左软键\n菜单/取消：右软键. ";
    public static String lifePriceText = "增加1条生命需要花费300水晶。";
    public static String invinciblePriceText = "主角可以使用一次无敌，需要花费2000水晶。";
    public static String invincibleOwnedText = "你已学会该技能，无法再次购买。";
    public static String speedPriceText = "使主角在本关移动速度由100%提高到200%，需要花费2000水晶。";
    public static String speedOwnedText = "主角移动速度已由100%提高到200%，无法再次购买。";
    /**
     * The empty strings still take up indices, so the later tips keep their positions.
     */
    public static String[] tipList = {"在游戏中按左键是商城.",
        "无敌能使你完成更高评价.",
        "游戏中画完75%算过关.",
        "红色火球非常危险.",
        "绿色火球能增加生命.",
        "蓝色火球能获得水晶.",
        "灰色方块中有很多道具.",
        "评价越高，获得的水晶越多.",
        "",
        "",
        "",
        "",
        "你的水晶不足.",
        "",
        "你的生命已达上限，不能再增加.",
        "在遥远的银河系深处，有一个叫做卡赛亚的星球，在这里居住着天蚕这一古老的种族，可是由于外族的入侵，天蚕几近灭绝，危难之际，族长将天蚕宝宝送到了地球避难。天蚕宝宝在地球过着无忧无虑的生活，他甚至还不知道自己的真实身份，直到有一天。。。.",
        "天蚕种族的天敌马萨基族的飞船追踪到了地球。。。.",
        "危险也一步一步笼罩。。。."
    };
    public static String menuPromptText = "是否返回主菜单？ .";
    public static String exitPromptText = "你确定要访问游戏频道并退出游戏吗？.";
    public static String aboutText = "游戏名称:星际反恐天蚕变\n发行商:示例发行\n提供商:示例工作室\n客服电话:000 - 00000000\n客服信箱:support@publisher.example\n公司网站:www.publisher.example.";

    public GameText()
    {
    }

    /**
     * Resets scrolling and rewraps with textFont; a null text gives an empty line list.
     */
    public static void setMessage(String text, int width)
    {
        scrollY = 0;
        lineHeight = textFont.getHeight();
        lines = splitLines(text, width, textFont);
    }

    /**
     * Leaves lines null, so drawMessage must not run again before setMessage, or lines.size()
     * throws.
     */
    public static void clearMessage()
    {
        scrollStart = 0;
        lines = null;
    }

    public static void drawMessage(Graphics g, int x, int y, int clipTop, int clipHeight, int anchor)
    {
        g.setFont(textFont);
        g.setClip(0, 0, GameCanvas.screenWidth, scrollY);
        g.setColor(0);
        // Only this band from clipTop down clipHeight pixels is drawn; it replaces the clip set
        // just above.
        g.setClip(0, clipTop, GameCanvas.screenWidth, clipHeight);

        for (int i = scrollStart; i < lines.size(); i++) {
            // Only lines overlapping the band are drawn, but y still advances for every line, so
            // positions stay fixed. For example, with lineHeight 12, y 100 and a band from 110 to
            // 150, the first line is drawn partly clipped because 100+12 >= 110.
            if (y + lineHeight >= clipTop && y <= clipTop + clipHeight) {
                drawOutlinedText(g, (String) lines.elementAt(i), x, y, anchor, 0, 0xFFFFFF);
            }
            y += lineHeight;
        }

        if (scrollY < GameCanvas.screenHeight) {
            scrollY += lineHeight;
        }
        // Restores the full-screen clip for whatever is drawn next.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Breaks at each '\n' and wherever the next character would push the width past maxWidth. The
     * overflowing character starts the following line, with its own width as that line's starting
     * width.
     */
    private static Vector splitLines(String text, int maxWidth, Font font)
    {
        Vector lines = new Vector();

        String safeText;
        if (text == null) {
            safeText = "";
        } else {
            safeText = text;
        }

        char[] chars = new char[safeText.length()];
        int accumulatedWidth = 0;
        int lineStart = 0;
        int lineLength = 0;

        int i;
        for (i = 0; i < safeText.length(); i++) {
            chars[i] = safeText.charAt(i);
        }

        for (i = 0; i < chars.length; i++) {
            if (chars[i] != '\n') {
                // For example, with characters 8 px wide and maxWidth 20, the third character
                // brings the total to 24. So the first two form a line and the next line starts at
                // 8.
                if ((accumulatedWidth += font.charWidth(chars[i])) > maxWidth) {
                    lines.addElement(String.valueOf(chars, lineStart, lineLength));
                    lineStart += lineLength;
                    lineLength = 1;
                    accumulatedWidth = font.charWidth(chars[i]);
                } else if (i >= chars.length - 1) {
                    lines.addElement(String.valueOf(chars, lineStart, lineLength));
                    break;
                } else {
                    lineLength++;
                }
            } else {
                // The newline itself is skipped by moving lineStart one past it. Two newlines in a
                // row therefore produce an empty line.
                lines.addElement(String.valueOf(chars, lineStart, lineLength));
                lineStart += lineLength + 1;
                lineLength = 0;
                accumulatedWidth = 0;
            }
        }

        return lines;
    }

    /**
     * Linear search of one column; returns -1 for a null table or when nothing matches.
     */
    private static int indexOf(int[][] table, int value, int columnIndex)
    {
        if (table == null) {
            return -1;
        }
        for (int i = 0; i < table.length; i++) {
            if (table[i][columnIndex] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Format: a short row count, then for each row a short id, an int byte offset and a short byte
     * length, big-endian as DataInputStream reads them. If reading fails before the count, the
     * result is null; if it fails later, the table is partly filled.
     */
    private int[][] readIndex(String s)
    {
        DataInputStream dis;
        int[][] index = null;

        try {
            if (!s.startsWith("/") && !s.startsWith("\\")) {
                s = "/" + s;
            }
            index = new int[(dis = new DataInputStream(this.getClass().getResourceAsStream(s))).readShort()][3];

            for (int i = 0; i < index.length; i++) {
                index[i][0] = dis.readShort();
                index[i][1] = dis.readInt();
                index[i][2] = dis.readShort();
            }

            dis.close();
            dis = null;
        } catch (Exception e) {
            System.out.println("filename " + s);
            e.printStackTrace();
        }

        return index;
    }

    /**
     * Only names ending in duihua.bin are read; any other name returns null. The index is read
     * once and cached, so every load on one instance has to name the same file. The index
     * parameter is the id matched against column 0.
     */
    public final DialogueData loadDialogue(String s, int index)
    {
        DialogueData dialogue = null;

        try {
            System.gc();

            if (s.endsWith("duihua.bin")) {
                if (this.index == null) {
                    this.index = readIndex(s);
                }
                dialogue = readDialogue(s, this.index, index);
            }

            if (dialogue != null && dialogue.flags != null) {
                dialogue.cursor = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("" + s);
            System.out.println("" + index);
        }

        return dialogue;
    }

    private DialogueData readDialogue(String s, int[][] index, int wanted)
    {
        DialogueData dialogue = null;

        try {
            if (!s.startsWith("/") && !s.startsWith("\\")) {
                s = "/" + s;
            }

            InputStream inputStream;
            int entry;
            if ((entry = indexOf(index, wanted, 0)) < 0 || (inputStream = this.getClass().getResourceAsStream(s)) == null) {
                return null;
            }

            inputStream.skip(index[entry][1]);
            int left = index[entry][2];
            // Reads at most 512 bytes at a time and shrinks the buffer for the tail, so no bytes
            // past the entry are requested. For example, a length of 1200 reads 512, then 512,
            // then a 176-byte buffer.
            byte[] buf = new byte[Math.min(left, 512)];

            ByteArrayOutputStream byteArrayOutputStream;
            OutputStream outputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());

            int readLen;
            while (left > 0 && (readLen = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, readLen);
                if ((left -= readLen) < 512 && left > 0) {
                    buf = new byte[left];
                }
            }

            inputStream.close();
            System.gc();

            byte[] buffer = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();

            ByteArrayInputStream byteArrayInputStream;
            DataInputStream dis = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(buffer));
            dialogue = new DialogueData();

            int n;
            // Entry bytes are a short count n, then n records each made of a short flag and two
            // UTF strings. When n <= 0 the arrays stay null and the loop below does not run.
            if ((n = dis.readShort()) > 0) {
                dialogue.flags = new short[n];
                dialogue.keys = new String[n];
                dialogue.values = new String[n];
            }

            int i = 0;
            short def = 0;
            while (--n >= 0) {
                dialogue.flags[i] = dis.readShort();
                if (dialogue.flags[i] < 0) {
                    def++;
                }
                dialogue.keys[i] = dis.readUTF();
                dialogue.values[i] = dis.readUTF();
                i++;
            }

            // When every flag is negative, flags and keys are dropped and only values remain, and
            // loadDialogue then skips its cursor reset. For example, flags {-1,-1} become null,
            // while {-1,2} keeps everything.
            if (def > 0 && def == dialogue.flags.length) {
                dialogue.flags = null;
                dialogue.keys = null;
            }

            dis.close();
            dis = null;
            byteArrayInputStream.close();
            byteArrayInputStream = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialogue;
    }

    /**
     * Draws the string at the eight one-pixel neighbours in outlineColor and then on top in
     * fillColor, giving a 1 px outline. The colour is left set to fillColor.
     */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int outlineColor, int fillColor)
    {
        g.setFont(textFont);
        g.setColor(outlineColor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x - 1, y - 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x - 1, y + 1, anchor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(s, x, y, anchor);
    }
}
