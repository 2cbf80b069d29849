/*
 * Holds the state every screen shares and loads it on the first init call. The text file is read
 * byte by byte: each newline becomes a zero, and an offset table marks where each text starts. The
 * screen size is taken from a throwaway full-screen Canvas. frameDelta is written by the frame
 * loop, and by the tests, before each update.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * What every screen shares: the text table, the full-screen size and the time the last frame
 * took. It is not itself the Canvas.
 */
public class Screen {
    /**
     * Every text as a zero-terminated byte string, one after another. Screens write digits into
     * it in place.
     */
    public static byte[] textData = null;
    /**
     * Offset of each text id in textData. Text id n is line n of /texts.txt.
     */
    static int[] textOffsets;
    /**
     * Milliseconds since the last frame, set by the frame loop before each update.
     */
    public static int frameDelta = 0;

    private static int width;
    private static int height;

    /**
     * Every screen calls this first. The text table and the size are read only once.
     */
    public static void init() {
        // textData is assigned only at the end, so after a failed read the next call tries again
        // rather than using a half-built table.
        if (textData != null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = Screen.class.getResourceAsStream("/texts.txt");
            int b;
            while ((b = in.read()) != -1) {
                out.write(b == '\n' ? 0 : b);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        // The last text ends with a 0 even when the file has no final newline.
        out.write(0);
        byte[] data = out.toByteArray();
        // Every text ends in exactly one zero, so the number of zeros is the number of texts.
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                count++;
            }
        }
        textOffsets = new int[count];
        count = 0;
        for (int i = 0; i < data.length; i++) {
            // A text starts at 0 or just after a zero. Because the data ends in a zero, these
            // starts match the zero count and fill the table exactly.
            if (i == 0 || data[i - 1] == 0) {
                textOffsets[count++] = i;
            }
        }
        textData = data;

        // A full-screen Canvas tells the size the game's own Canvas has.
        Canvas full = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        // The size is read only after full-screen mode is set, so it excludes any title or
        // soft-key area.
        full.setFullScreenMode(true);
        width = full.getWidth();
        height = full.getHeight();
    }

    /**
     * Returns 0 until init has run.
     */
    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }
}
