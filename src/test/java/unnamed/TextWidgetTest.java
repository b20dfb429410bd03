/*
 * Checks the layout and painting of ScrollText and MessageBox with a real lcdui Font, which needs
 * the emulator started once for the class. Expected widths are derived from the font's width of
 * 'a', so the tests hold whatever size the default font has. Painting is checked by looking for
 * non-white pixels in a fresh mutable image.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextWidgetTest {

    private static Font font;

    private static int charWidth;

    @BeforeClass
    public static void device() {
        Emulator.start();
        font = Font.getDefaultFont();
        charWidth = font.charWidth('a');
    }

    private static String repeat(char c, int n) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < n; i++) {
            buffer.append(c);
        }
        return buffer.toString();
    }

    /**
     * A new mutable Image starts all white, so any pixel whose RGB bits differ from white shows
     * that something was drawn. Alpha is masked off.
     */
    private static boolean painted(Image image, int x, int y, int width, int height) {
        int[] argb = new int[width * height];
        image.getRGB(argb, 0, width, x, y, width, height);
        for (int i = 0; i < argb.length; i++) {
            if ((argb[i] & 0xffffff) != 0xffffff) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scrollTextWrapsAtItsWidthAndAtBars() {
        // A line holds as many chars as fit in the width less one pixel. With 'a' 6 pixels wide
        // that is 8, so 11 a's wrap as 8 then 3, and each '|' also breaks, with '||' leaving an
        // empty line.
        int perLine = (50 - 1) / charWidth;
        ScrollText text = new ScrollText(0, repeat('a', perLine + 3) + "|b||c", 0, 0, 50, 30, font, 0, 0);
        assertArrayEquals(new String[] { repeat('a', perLine), "aaa", "b", "", "c" }, text.lines);
        // Each line takes the font height plus 6, while the visible size is the height passed in.
        assertEquals(5 * (font.getHeight() + 6), text.getContentSize());
        assertEquals(30, text.getVisibleSize());
    }

    @Test
    public void scrollTextPaintsAndScrollsUpOnePixelEveryElevenPaints() {
        ScrollText text = new ScrollText(0, "a|b|c|d", 0, 0, 50, 20, font, 0, 0);
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        for (int i = 0; i < 11; i++) {
            text.paint(g);
        }
        assertTrue(painted(image, 0, 0, 140, 20));
        // Eleven paints move the text up one pixel to scrollY -1, and after setDirection(1) a
        // single paint takes scrollY to 3.
        assertEquals(-1, text.scrollY);
        text.setDirection(1);
        text.paint(g);
        assertEquals(3, text.scrollY);
    }

    @Test
    public void messageBoxPlacesEmoticonsBetweenText() {
        MessageBox box = new MessageBox(0, true, "hi :)there;)", 0, 0, 200, 100, 0, font, 0, 2, 0, 0);
        // ':)', ';)' and '[heart]' come out as separate entries between text runs, and a single
        // row has a height of the font height plus 2.
        assertArrayEquals(new String[] { "hi ", ":)", "there", ";)" }, box.lines);
        assertEquals(font.getHeight() + 2, box.getContentSize());
        MessageBox message = new MessageBox(0, false, "a[heart]:)", 0, 0, 200, 100, 0, font, 0, 2, 0, 0);
        assertArrayEquals(new String[] { "a", "[heart]", ":)" }, message.lines);
    }

    @Test
    public void messageBoxWrapsAndEndsWithEllipsisAtMaxLines() {
        int perLine = (60 - 1) / charWidth;
        // The last constructor argument caps the rows at 2. The cut row loses one char to make
        // room for "...".
        MessageBox box = new MessageBox(0, true, repeat('a', perLine * 3), 0, 0, 60, 100, 0, font, 0, 2, 0, 2);
        assertEquals(2, box.lines.length);
        assertEquals(repeat('a', perLine), box.lines[0]);
        assertEquals(repeat('a', perLine - 1) + "...", box.lines[1]);
        assertEquals(2 * (font.getHeight() + 2), box.getContentSize());
        // text that wraps after an icon fills the new row once: three rows fit in three
        String first = repeat('a', (60 - 15) / charWidth);
        box = new MessageBox(0, true, first + ":)" + repeat('a', perLine * 2), 0, 0, 60, 100, 0, font, 0, 2, 0, 3);
        // lines holds text runs and icons rather than rows, so the three rows give four entries.
        assertArrayEquals(new String[] { first, ":)", repeat('a', perLine), repeat('a', perLine) }, box.lines);
    }

    @Test
    public void oneLineMessageBoxMeasuresTextAndIconsAndPaints() {
        // This constructor measures horizontally, so the content size adds both texts' widths and
        // 15 for the icon.
        MessageBox box = new MessageBox(0, true, "ab:)cd", 0, 0, 10, 10, font, 0, 0, 0, 0);
        assertArrayEquals(new String[] { "ab", ":)", "cd" }, box.lines);
        assertEquals(font.stringWidth("ab") + 15 + font.stringWidth("cd"), box.getContentSize());
        Image image = Image.createImage(240, 320);
        box.paint(image.getGraphics());
        // Painting lands in the region that starts at (70,70), and the square above and to its
        // left stays white.
        assertTrue(painted(image, 70, 70, 147, 25));
        assertTrue(!painted(image, 0, 0, 70, 70));
    }
}
