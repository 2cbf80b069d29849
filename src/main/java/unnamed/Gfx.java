/*
 * Draws and measures zero-terminated byte strings and saves and restores a Graphics clip. A byte
 * becomes the character with the same value from 0 to 255, and text is cut at the first zero byte.
 * The font index is static state shared by every caller, and every width and every draw uses
 * whichever font was set last. So a caller sets the font before measuring if the widths must match
 * what is drawn. The clip is held as six ints so that the translation can be restored along with
 * the rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text on zero-terminated byte strings in the game's two fonts, and the clip. Font 0 is the
 * large white one, font 1 the small yellow one used by labels and hints.
 */
public class Gfx {
    /**
     * Indexed by font id, so only 0 and 1 are valid; any other id throws when used.
     */
    private static final javax.microedition.lcdui.Font[] fonts = {
        javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
                javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM),
        javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
                javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL)
    };
    /**
     * Colour of each font, at the same index as fonts.
     */
    private static final int[] colors = {0xFFFFFF, 0xFFFF80};
    /**
     * The current font. It persists between calls, and one screen's setFont affects every later
     * width and draw.
     */
    private static int font = 0;

    public static void setFont(int fontId) {
        font = fontId;
    }

    public static int getFontHeight(int fontId) {
        return fonts[fontId].getHeight();
    }

    /**
     * Bytes before the terminating zero.
     */
    public static int stringLength(byte[] data, int offset) {
        // A zero must follow offset inside data; without one the loop runs off the end of the
        // array.
        int length = 0;
        while (data[offset + length] != 0) {
            length++;
        }
        return length;
    }

    public static int stringWidth(byte[] data, int offset) {
        // For "ab" followed by a zero, the length is 2 and the width is that of the bytes at
        // offset and offset + 1.
        return substringWidth(data, offset, 0, stringLength(data, offset));
    }

    /**
     * Width of the bytes from offset + start up to, not including, offset + end.
     */
    public static int substringWidth(byte[] data, int offset, int start, int end) {
        // Uses the current font, not a parameter.
        return fonts[font].stringWidth(toString(data, offset + start, offset + end));
    }

    public static int charWidth(byte c) {
        // Masking keeps a negative byte from becoming a large char: byte -23 is measured as
        // character 233.
        return fonts[font].charWidth((char) (c & 0xFF));
    }

    /**
     * effect is 0 in every call: plain text in the font's colour.
     */
    public static void drawString(Graphics g, byte[] data, int offset, int x, int y, int effect, int anchor) {
        draw(g, toString(data, offset, offset + stringLength(data, offset)), x, y, anchor);
    }

    /**
     * Draws the bytes from offset + start up to, not including, offset + end, top left at x, y.
     */
    public static void drawSubstring(Graphics g, byte[] data, int offset, int x, int y, int start, int end) {
        // The anchor is always top left here, unlike drawString.
        draw(g, toString(data, offset + start, offset + end), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * clip holds x, y, width, height and the translation.
     */
    public static void saveClip(Graphics g, int[] clip) {
        // The clip rectangle is read in the current translated coordinates, which is why the
        // translation is saved with it.
        clip[0] = g.getClipX();
        clip[1] = g.getClipY();
        clip[2] = g.getClipWidth();
        clip[3] = g.getClipHeight();
        clip[4] = g.getTranslateX();
        clip[5] = g.getTranslateY();
    }

    public static void restoreClip(Graphics g, int[] clip) {
        // Graphics.translate is relative, so the code moves by the difference back to the saved
        // translation. This must come before setClip, because setClip is interpreted in the
        // translation in force.
        g.translate(clip[4] - g.getTranslateX(), clip[5] - g.getTranslateY());
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static void clipRect(Graphics g, int x, int y, int w, int h) {
        g.clipRect(x, y, w, h);
    }

    /**
     * Font and colour are set on every draw because other painting on the same Graphics may have
     * changed them.
     */
    private static void draw(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(fonts[font]);
        g.setColor(colors[font]);
        g.drawString(text, x, y, anchor);
    }

    private static String toString(byte[] data, int start, int end) {
        StringBuffer text = new StringBuffer();
        for (int i = start; i < end; i++) {
            text.append((char) (data[i] & 0xFF));
        }
        return text.toString();
    }
}
