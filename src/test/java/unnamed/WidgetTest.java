/*
 * Tests each kind of Widget against the shared text buffer and a real screen-sized image:
 * containers, lists, sprites, texts, labels, wrapped text, grids, multi-tap input, numbers,
 * placement and clipping. setUp clears the image to black. After painting, a test reads pixels
 * back: pixel for one exact colour, ink for where drawing starts. Input and number widgets write
 * their text into the bytes of text id 0. Some tests change static state that later tests also
 * meet: the current font, the held-key mask and the lists' selector.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Paints go into a screen-sized image cleared to black, and are read back from its pixels.
 */
public class WidgetTest {
    private Image image;
    private Graphics g;

    @Before
    public void setUp() {
        image = Emulator.start();
        g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, Screen.getWidth(), Screen.getHeight());
    }

    private int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB, so the alpha byte is masked off: opaque red 0xFFFF0000 becomes
        // 0xFF0000.
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Leftmost x of anything painted in the area, or -1.
     */
    private int ink(int x, int y, int w, int h) {
        // The pixels are row-major with scan length w. The loops go column by column, so the first
        // non-black pixel found is in the leftmost column that has any, rather than the first in
        // row order.
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, x, y, w, h);
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                if ((rgb[j * w + i] & 0xFFFFFF) != 0) {
                    return x + i;
                }
            }
        }
        return -1;
    }

    private static Widget rect(int x, int y, int w, int h) {
        Widget rect = new Widget();
        // Filled with red, 255, 0, 0, which pixel later reads as 0xFF0000.
        rect.initRectFull(x, y, w, h, 255, 0, 0);
        return rect;
    }

    /**
     * Text 0 is the room in the shared buffer that inputs and numbers write into.
     */
    private static int field() {
        return Resources.getTextOffset(0);
    }

    private static String field(int offset) {
        // Reads from the given offset within text 0 up to the next zero byte.
        return new String(Screen.textData, field() + offset, Gfx.stringLength(Screen.textData, field() + offset));
    }

    private static Widget number(int offset, int x, int value, int max) {
        Widget number = new Widget();
        // The number is placed at x, y 0 and runs from 0 to max in steps of 1.
        number.initNumber(0, Screen.textData, field() + offset, x, 0, value, 0, max, 1);
        return number;
    }

    @Test
    public void aContainerMovesItsChildrenAndGivesAKeyToTheFirstThatTakesIt() {
        Widget box = new Widget();
        box.initContainer();
        box.setPosition(10, 20);
        // The two numbers write at offsets 0 and 4 of text 0, so the digit strings, each with its
        // terminating zero, do not overlap.
        Widget full = number(0, 0, 1, 1);
        Widget empty = number(4, 30, 0, 1);
        box.addToContainer(full);
        box.addToContainer(empty);
        // The child was at 0, 0, so it now sits at the container's y of 20.
        assertEquals(20, full.getY());
        box.setPosition(15, 20);
        // Moving the box 5 px right moves the child placed at 30 from x 40 to x 45.
        assertEquals(45, empty.getX());

        // Up is refused by the first at its max, so the second takes it.
        assertTrue(box.handleKey(1));
        assertEquals(1, full.getNumberValue());
        assertEquals(1, empty.getNumberValue());
        // Down is taken by the first child, which goes from 1 to 0.
        assertTrue(box.handleKey(2));
        assertEquals(0, full.getNumberValue());
        // Key 0 is taken by neither child, so the container returns false.
        assertFalse(box.handleKey(16));
        box.paint(g);
        // Both numbers draw at their moved places.
        assertTrue(ink(10, 20, 30, 30) >= 0);
        assertTrue(ink(40, 20, 30, 30) >= 0);
    }

    @Test
    public void aListWrapsAroundAndScrollsToItsSelection() {
        Vector items = new Vector();
        for (int i = 0; i < 10; i++) {
            items.addElement(rect(0, 0, 20, 8));
        }
        Widget list = new Widget();
        // 60 px less the two 6 px arrows leave four rows of 12.
        list.initList(items, 10, 20, 12, 60, false);
        for (int i = 0; i < 4; i++) {
            // Down four times from item 0 reaches item 4. With four rows shown, item 4 needs
            // firstVisible 1, so rows 1 to 4 are visible.
            assertTrue(list.handleKey(2));
        }
        assertEquals(4, list.getSelectedIndex());
        assertEquals(1, list.firstVisible);
        list.paint(g);
        // The selector is drawn beside the selected item, in the last of the four rows.
        assertTrue(ink(10, 20 + 6 + 3 * 12, 8, 12) == 10);
        // The selector's column is empty in the first visible row, which is not selected.
        assertEquals(0, pixel(12, 20 + 6 + 2));

        list.setSelectedIndex(0);
        // Key 2 moves up and wraps from 0 to 9; rows 6 to 9 then show.
        assertTrue(list.handleKey(64));
        assertEquals(9, list.getSelectedIndex());
        assertEquals(6, list.firstVisible);
        // Key 8 moves down and wraps from 9 back to 0.
        assertTrue(list.handleKey(4096));
        assertEquals(0, list.getSelectedIndex());
        assertEquals(0, list.firstVisible);
        list.setSelectedIndex(8);
        // Selecting 8 puts it in the last of the four rows: 8 - 3 = 5.
        assertEquals(5, list.firstVisible);

        // With autoSmallHeight the height is whole rows plus the arrows: (100 - 10) / 12 rows.
        list.initList(items, 10, 20, 12, 100, true);
        // (100 - 10) / 12 = 7 rows in integer arithmetic, and 7 * 12 + 12 = 96.
        assertEquals(7 * 12 + 12, list.getHeight());
    }

    @Test
    public void spritesRectanglesTextsAndLabelsPaint() {
        Widget sprite = new Widget();
        sprite.initSprite((short) 23, 0, 40, 10);
        sprite.paint(g);
        // Sprite 23 is not in the frame table, so its whole image is one 30 px frame drawn from x
        // 40.
        assertEquals(40, ink(0, 10, 100, 10));
        assertEquals(30, sprite.getWidth());

        Widget text = new Widget();
        text.initText(141, 0, 80, 30);
        text.paint(g);
        int left = ink(0, 30, Screen.getWidth(), text.getHeight());
        // The text's ink starts within 4 px of its x of 80.
        assertTrue(left >= 80 && left < 84);
        // Nothing is drawn past the text's own width.
        assertEquals(-1, ink(80 + text.getWidth() + 1, 30, 20, text.getHeight()));

        Widget pause = new Widget();
        pause.initLabel(true, 117);
        pause.paint(g);
        assertEquals(0, pause.getX());
        assertEquals(Screen.getHeight() - 10, pause.getY());
        // The left label sits 10 px high at the bottom-left corner, and that corner is painted in
        // this colour.
        assertEquals(0xC8C8FF, pixel(0, Screen.getHeight() - 10));
        // A right label grows to its text and keeps to the right edge.
        Widget question = new Widget();
        question.initLabel(false, 46);
        assertTrue(question.getWidth() > 37);
        // The label's right edge is the screen's right edge.
        assertEquals(Screen.getWidth(), question.getX() + question.getWidth());
        question.initLabel(false, -1);
        question.paint(g);
        // With text -1 the right label draws nothing in the right half of the bottom strip.
        assertEquals(-1, ink(Screen.getWidth() / 2, Screen.getHeight() - 10, Screen.getWidth() / 2, 10));
    }

    @Test
    public void wrappedTextBreaksBeforeTheWordThatOverflowsAndCentres() {
        // stringWidth uses the current font, so font 0 is set before measuring text 139.
        Gfx.setFont(0);
        int full = Gfx.stringWidth(Screen.textData, Resources.getTextOffset(139));
        int lineHeight = Gfx.getFontHeight(0);
        Widget text = new Widget();
        text.initWrappedText(139, 0, 0, 0, full, 200);
        // A width exactly equal to the text's width still fits it on one line.
        assertEquals(lineHeight, text.getHeight());
        // "Press 5 to start" one pixel too narrow: "start" goes to the second line.
        text.initWrappedText(139, 0, 0, 0, full - 1, 200);
        assertEquals(2 * lineHeight, text.getHeight());
        // A word wider than the text is never split: one word a line.
        text.initWrappedText(139, 0, 0, 0, 1, 200);
        assertEquals(4 * lineHeight, text.getHeight());

        text.initWrappedText(139, 0, 0, 0, full + 40, 200);
        text.paint(g);
        // Without centring, the ink starts at the left edge.
        assertTrue(ink(0, 0, Screen.getWidth(), lineHeight) < 3);
        text.initWrappedText(139, 0, 0, 50, full + 40, 200, true);
        text.paint(g);
        // With centring and 40 px to spare, the line starts about 20 px in.
        assertTrue(ink(0, 50, Screen.getWidth(), lineHeight) >= 19);
    }

    @Test
    public void wrappedTextScrollsBetweenItsFirstAndLastRows() {
        int lineHeight = Gfx.getFontHeight(0);
        Widget text = new Widget();
        // A height of 1000 holds every line, so the height divided by the line height counts the
        // lines.
        text.initWrappedText(150, 0, 0, 0, 100, 1000);
        int lines = text.getHeight() / lineHeight;
        text.initWrappedText(150, 0, 0, 0, 100, 3 * lineHeight);
        // Already at the first row, so up is refused.
        assertFalse(text.handleKey(1));
        int downs = 0;
        while (text.handleKey(4096)) {
            downs++;
        }
        // Key 8 scrolls one row per press until the last row is in the three shown.
        assertEquals(lines - 3, downs);
        int ups = 0;
        while (text.handleKey(64)) {
            ups++;
        }
        // Key 2 scrolls back up by the same number of rows.
        assertEquals(lines - 3, ups);
    }

    @Test
    public void aHeldKeyKeepsWrappedTextScrolling() throws InterruptedException {
        Widget text = new Widget();
        text.initWrappedText(150, 0, 0, 20, 100, 3 * Gfx.getFontHeight(0));
        text.paint(g);
        // One press of down scrolls one line.
        assertTrue(text.handleKey(2));
        // Held down for 600 ms gives three lines, but one update scrolls half the three rows shown.
        Widget.setKeyMask(0, 1);
        // The held down mask and the 600 ms pass before the update, which is when held keys
        // scroll.
        Thread.sleep(600);
        text.update();
        Widget.setKeyMask(0, 0);
        text.paint(g);
        Thread.sleep(600);
        // The mask is cleared, so this update scrolls nothing more.
        text.update();
        int ups = 0;
        while (text.handleKey(1)) {
            ups++;
        }
        // 1 line from the press plus 3 / 2 = 1 from the held update.
        assertEquals(2, ups);
    }

    @Test
    public void aGridScrollsByRowsAnd20PixelsSideways() {
        Vector left = new Vector();
        for (int i = 0; i < 6; i++) {
            left.addElement(rect(0, 0, 10, 10));
        }
        Vector right = new Vector();
        right.addElement(rect(0, 0, 10, 10));
        Widget grid = new Widget();
        grid.initGridContainer(20, 40, 50, 36, 12);
        grid.addColumn(left, 0, false);
        grid.addColumn(right, 60, false);
        // The right column starts at 60 and is 10 px wide: 70.
        assertEquals(70, grid.getWidth());

        // 70 px in a 50 px window: two steps right show the right end.
        assertTrue(grid.handleKey(8));
        // Right and key 6 both scroll 20 px, so two steps reach 40.
        assertTrue(grid.handleKey(1024));
        // A third step right is refused.
        assertFalse(grid.handleKey(8));
        grid.paint(g);
        // The right column, 60 px in, is drawn 40 px to the left.
        assertEquals(20 + 60 - 40, ink(0, 40, Screen.getWidth(), 12));
        assertTrue(grid.handleKey(4));
        assertTrue(grid.handleKey(256));
        // Left and key 4 scroll back by the same steps, and a third step left is refused.
        assertFalse(grid.handleKey(4));

        // Three rows of six show: the last row comes into view after three steps down.
        for (int i = 1; i <= 3; i++) {
            // Six rows with three shown: each down moves the first visible row by one.
            assertTrue(grid.handleKey(2));
            assertEquals(i, grid.firstVisible);
        }
        // At the last row, key 8 is refused.
        assertFalse(grid.handleKey(4096));
        assertTrue(grid.handleKey(1));
        assertEquals(2, grid.firstVisible);
    }

    @Test
    public void multiTapInputCyclesCommitsAndDeletes() throws InterruptedException {
        // A zero at the start of text 0 makes the input begin empty.
        Screen.textData[field()] = 0;
        Widget input = new Widget();
        input.initInput(0, Screen.textData, field(), 8, 176, 0, 176, 0, 0);
        int[] taps = {64, 64, 64, 64, 64};
        String[] shown = {"a", "b", "c", "2", "a"};
        for (int i = 0; i < taps.length; i++) {
            // Key 2 cycles through its letters, then the digit, then wraps back to the first
            // letter: a, b, c, 2, a.
            assertTrue(input.handleKey(taps[i]));
            assertEquals(shown[i], field(0));
        }
        // Another key commits the letter, and select commits the next one.
        input.handleKey(128);
        assertTrue(input.handleKey(65536));
        // Key 3 commits "a" and starts "d"; select then commits "d".
        assertEquals("ad", field(0));
        // With no letter pending, select is refused.
        assertFalse(input.handleKey(65536));
        // Star deletes the last character.
        assertTrue(input.handleKey(16384));
        assertEquals("a", field(0));
        // A second without a key commits too: the same key then starts a new letter.
        input.handleKey(16);
        // More than a second passes without a key, so the update commits the pending key-0
        // character.
        Thread.sleep(1100);
        input.update();
        input.handleKey(16);
        // The second key-0 tap adds a new character instead of cycling the pending one.
        assertEquals("a  ", field(0));
        input.paint(g);
        assertTrue(ink(0, 0, 40, 40) >= 0);

        // A full buffer takes only delete.
        input.initInput(0, Screen.textData, field(), 3, 176, 0, 176, 0, 0);
        // The buffer already holds "a" and two spaces and allows 3, so key 4 is refused.
        assertFalse(input.handleKey(256));
        assertTrue(input.handleKey(16384));
        // Delete still works on a full buffer.
        assertEquals("a ", field(0));

        // A letter that makes the text wider than the limit is dropped.
        Screen.textData[field()] = 0;
        Gfx.setFont(0);
        // The width limit is 1 px less than "ad" measured in font 0, so "d" does not fit.
        input.initInput(0, Screen.textData, field(), 8, Gfx.stringWidth("ad\0".getBytes(), 0) - 1, 0, 176, 0, 0);
        input.handleKey(64);
        input.handleKey(128);
        assertEquals("a", field(0));
    }

    @Test
    public void aNumberStepsWithinItsBounds() {
        Widget number = new Widget();
        number.initNumber(0, Screen.textData, field(), 10, 10, 5, 0, 10, 5);
        assertTrue(number.handleKey(1));
        // Key 2 acts as up and is refused at the upper bound of 10.
        assertFalse(number.handleKey(64));
        assertEquals("10", field(0));
        assertTrue(number.handleKey(2));
        assertTrue(number.handleKey(4096));
        // 10 to 5 to 0 in steps of 5; a further down is refused at the lower bound.
        assertFalse(number.handleKey(2));
        assertEquals(0, number.getNumberValue());
        assertEquals("0", field(0));
        number.paint(g);
        // The number's ink starts at or after its x of 10.
        assertTrue(ink(10, 10 + 6, number.getWidth(), Gfx.getFontHeight(0)) >= 10);
    }

    @Test
    public void widgetsArePlacedAlignedTranslatedAndUnclipped() {
        Widget rect = rect(10, 10, 20, 20);
        rect.setPosition(-1, 30);
        assertEquals(10, rect.getX());
        // An x of -1 leaves x as it was and only y is set.
        assertEquals(30, rect.getY());
        rect.alignHorizontally(100, 0);
        // A 20 px rect centred between 0 and 100 gets x (100 - 20) / 2 = 40.
        assertEquals(40, rect.getX());
        rect.alignVertically(10, 50);
        // Centred between 10 and 50: 10 + (40 - 20) / 2 = 20.
        assertEquals(20, rect.getY());
        // Never before the smaller bound.
        rect.alignVertically(0, 10);
        // Centring 20 px in 10 would give -5, which is raised to the lower bound 0.
        assertEquals(0, rect.getY());

        rect.translate(5, 0);
        rect.paint(g);
        // The translation moves only the painting, 5 px right to x 45; getX still reports 40.
        assertEquals(45, ink(0, 0, Screen.getWidth(), 20));
        assertEquals(40, rect.getX());

        // setClip(false) paints outside the current clip, which is restored afterwards.
        Widget low = rect(0, Screen.getHeight() - 20, 10, 10);
        // The widget lies far outside the 10 by 10 clip set next, yet still paints.
        low.setClip(false);
        g.setClip(0, 0, 10, 10);
        low.paint(g);
        // The 10 px clip is back in force after the paint.
        assertEquals(10, g.getClipHeight());
        // The red fill reaches the middle of the low widget.
        assertEquals(0xFF0000, pixel(5, Screen.getHeight() - 15));

        // cleanup drops the lists' shared selector: a list paints again once initList has run.
        Vector items = new Vector();
        items.addElement(rect(0, 0, 10, 10));
        Widget list = new Widget();
        list.initList(items, 0, 0, 12, 60, false);
        // Clears the selector shared by all lists, so the list built above can no longer paint.
        Widget.cleanup();
        try {
            list.paint(g);
            fail();
        } catch (NullPointerException e) {
            list.initList(items, 0, 0, 12, 60, false);
            // Calling initList again restores the selector, and the list paints.
            list.paint(g);
        }
    }
}
