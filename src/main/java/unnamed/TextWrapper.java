/*
 * Splits a string into lines no wider than maxWidth pixels. It also breaks at each occurrence of
 * the delimiter's first character, which is dropped. A null or empty string returns null, and
 * errors are printed with the partial result discarded.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper
{
    public TextWrapper()
    {
    }

    public static String[] wrapText(String s, Font font, int maxWidth, String delimiter)
    {
        String[] result = null;

        try {
            if (s != null && s.length() >= 1) {
                Vector lines = new Vector();
                int  strLen = s.toCharArray().length;
                int  lineChars = 0;
                int  pixelWidth = 0;

                int i;
                for (i = 0; i < strLen; i++) {
                    boolean atDelimiter = (delimiter != null && s.charAt(i) == delimiter.charAt(0));

                    // A character that would overflow starts the next line. A delimiter at the
                    // start or right after a break adds an empty line. For example, with 8 px
                    // characters and maxWidth 20, "abc" gives "ab" and "c".
                    if (atDelimiter || pixelWidth + font.charWidth(s.charAt(i)) > maxWidth) {
                        if (lineChars > 0) {
                            lines.addElement(s.substring(i - lineChars, i));
                        } else {
                            lines.addElement("");
                        }

                        lineChars = 0;
                        pixelWidth = 0;

                        if (delimiter == null || s.charAt(i) != delimiter.charAt(0)) {
                            pixelWidth += font.charWidth(s.charAt(i));
                            lineChars++;
                        }
                    } else {
                        pixelWidth += font.charWidth(s.charAt(i));
                        lineChars++;
                    }
                }

                // Adds the last unfinished line; a trailing delimiter adds nothing more.
                if (lineChars > 0) {
                    lines.addElement(s.substring(i - lineChars, i));
                }

                result = new String[lines.size()];
                lines.copyInto(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
