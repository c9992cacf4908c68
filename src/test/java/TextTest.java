/*
 * Calls GameCanvas's static text helpers directly. It checks language-file reading, the index of
 * each character in the glyph sheets, the glyph widths in the three font sizes, and word wrapping.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text: the language files read line by line, the glyph sheets' indexes and widths, word wrap. */
public class TextTest {
    /**
     * Font sizes as passed to charWidthInFont, measureText and wrapText.
     */
    static final int SMALL = 1, MEDIUM = 2, LARGE = 3;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void linesKeepEscapesAndTrailingNewline() throws Exception {
        // The escape comes back decoded, and the file's trailing newline yields a final null
        // entry.
        String[] lines = (String[]) Phone.call("GameCanvas", "loadLines", "/escapes.txt");
        assertArrayEquals(new String[] {"caf\u00e9 A", "second", null}, lines);
        String[] english = (String[]) Phone.call("GameCanvas", "loadLines", "/english.txt");
        assertEquals(138, english.length);
        assertEquals("continue", english[136]);
    }

    @Test
    public void glyphIndexesAndWidths() throws Exception {
        // Upper and lower case share indexes 0 to 25. Digits 1 to 9 come next at 26 to 34 and 0
        // comes last at 35, with punctuation following and space at 50.
        assertEquals(0, Phone.call("GameCanvas", "charIndex", 'a'));
        assertEquals(25, Phone.call("GameCanvas", "charIndex", 'Z'));
        assertEquals(26, Phone.call("GameCanvas", "charIndex", '1'));
        assertEquals(35, Phone.call("GameCanvas", "charIndex", '0'));
        assertEquals(49, Phone.call("GameCanvas", "charIndex", '#'));
        assertEquals(43, Phone.call("GameCanvas", "charIndex", '"'));
        assertEquals(50, Phone.call("GameCanvas", "charIndex", ' '));

        assertEquals(3, width('I', SMALL));
        assertEquals(4, width(']', SMALL));
        assertEquals(9, width('#', SMALL));
        assertEquals(7, width('A', SMALL));
        assertEquals(2, width('!', MEDIUM));
        assertEquals(10, width('q', MEDIUM));
        assertEquals(6, width('b', MEDIUM));
        assertEquals(4, width('.', LARGE));
        assertEquals(10, width('@', LARGE));
        assertEquals(8, width('A', LARGE));
        // A string's width is the sum of its glyph widths: 13 for "Hi!" in the small font.
        assertEquals(7 + 3 + 3, Phone.call("GameCanvas", "measureText", "Hi!", SMALL));
    }

    @Test
    public void wrapBreaksBetweenWordsAndSplitsLongWords() throws Exception {
        // With a width of 50, the break falls at a space, and the space is dropped from the line
        // ends.
        assertEquals(lines("aaa bbb", "ccc"), wrap("aaa bbb ccc", 50));
        // A word wider than 30 is cut into pieces of at most 30 that join back into the word. The
        // trailing space of "aaa " stays on its single line.
        Vector split = wrap("ab abcdefghijkl", 30);
        assertEquals("ab", split.elementAt(0));
        StringBuffer joined = new StringBuffer();
        for (int i = 1; i < split.size(); i++) {
            assertTrue((Integer) Phone.call("GameCanvas", "measureText", split.elementAt(i), SMALL) <= 30);
            joined.append(split.elementAt(i));
        }
        assertEquals("abcdefghijkl", joined.toString());
        assertEquals(lines("aaa "), wrap("aaa ", 50));
    }

    static int width(char c, int font) throws Exception {
        return (Integer) Phone.call("GameCanvas", "charWidthInFont", c, font);
    }

    static Vector wrap(String text, int width) throws Exception {
        return (Vector) Phone.call("GameCanvas", "wrapText", text, width, SMALL);
    }

    static Vector lines(String... lines) {
        Vector v = new Vector();
        for (String line : lines) {
            v.addElement(line);
        }
        return v;
    }
}
