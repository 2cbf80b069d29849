/*
 * Static access to sprites, text offsets, overlay panels and tones. loadSprite loads an image by
 * id and looks up how many frames it is cut into. The panels are Widgets sized from the Screen
 * dimensions, so Screen.init must have run before they are built. Tones go through
 * Manager.playTone and are skipped while soundMode is 0.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Sprites by image id, text offsets, the two overlay panels and the sounds.
 */
public class Resources {
    /**
     * Sound ids index soundNotes, so they must stay 0 to 2 in that order.
     */
    public static final int SOUND_GOOD = 0;
    public static final int SOUND_BAD = 1;
    public static final int SOUND_MAX = 2;
    /**
     * 0 is off, 1 on.
     */
    public static int soundMode = 1;

    /**
     * MIDI note of each sound.
     */
    private static final int[] soundNotes = {76, 48, 88};
    /**
     * Pairs of image id and frame count. Every other image is a single frame.
     */
    private static final short[] frameCounts = {8, 7, 9, 2, 22, 16, 27, 5, 36, 10, 37, 10, 38, 10, 43, 4};
    /**
     * Text id of the panel that loadDefaultWidget returns.
     */
    private static final int QUIT_QUESTION = 46;

    /**
     * A new Sprite, with its own position and frame, of /sprites/id.png.
     */
    public static Sprite loadSprite(short id) {
        Image image;
        try {
            // Id 8 loads "/sprites/8.png". A missing or unreadable image becomes an unchecked
            // exception, so a caller cannot go on without it.
            image = Image.createImage("/sprites/" + id + ".png");
        } catch (IOException e) {
            throw new RuntimeException("sprite " + id + ": " + e);
        }
        int frames = 1;
        // Only the even indexes are ids. For example id 22 finds 16 frames, and an id not in the
        // table keeps 1, so its whole image is one frame.
        for (int i = 0; i < frameCounts.length; i += 2) {
            if (frameCounts[i] == id) {
                frames = frameCounts[i + 1];
            }
        }
        return new Sprite(image, frames);
    }

    public static int getTextOffset(int id) {
        return Screen.textOffsets[id];
    }

    /**
     * The pause panel: text id as centred wrapped text between the top and the soft-key labels.
     * It scrolls with the up and down keys the overlay hands it.
     */
    public static Widget loadWidget(int id) {
        Widget panel = new Widget();
        // The text sits 8 px in from each side, starts 20 px down and is 48 px shorter than the
        // screen.
        panel.initWrappedText(id, 0, 8, 20, Screen.getWidth() - 16, Screen.getHeight() - 48, true);
        return panel;
    }

    /**
     * The quit question, in the middle of the screen.
     */
    public static Widget loadDefaultWidget() {
        Widget panel = loadWidget(QUIT_QUESTION);
        // Re-centres the panel between the top and the bottom of the screen, replacing the y of 20
        // that loadWidget set.
        panel.alignVertically(0, Screen.getHeight());
        return panel;
    }

    /**
     * Plays a short tone while sound is on.
     */
    public static void playSound(int sound) {
        if (soundMode == 0) {
            return;
        }
        try {
            // The note is a MIDI note number, played for 150 ms at volume 80 out of 100.
            Manager.playTone(soundNotes[sound], 150, 80);
        } catch (MediaException e) {
            // No tone on this device: play on in silence.
        }
    }

    /**
     * The label sprite 35 has one frame.
     */
    public static int getHeaderFrame() {
        return 0;
    }
}
