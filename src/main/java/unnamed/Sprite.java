/*
 * Draws one frame of a horizontal strip of equal frames. The Font superclass holds the position,
 * the visibility and one frame's size, and paint cuts the current frame out of the strip by its x
 * offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image strip of equal frames side by side. width and height are one frame's.
 */
public class Sprite extends Font {
    private Image image;
    /**
     * Frame index from 0. Its x in the strip is frame * width, so frame 2 of 10 px frames starts
     * at x 20.
     */
    private int frame = 0;

    public Sprite(Image image, int frames) {
        // Integer division: a 70 px strip of 7 frames gives frames 10 px wide.
        super(image.getWidth() / frames, image.getHeight());
        this.image = image;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getFrame() {
        return frame;
    }

    /**
     * Draws the current frame with its top left corner at x, y, while visible.
     */
    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        // 0 is TRANS_NONE: the frame is drawn as it is in the strip.
        g.drawRegion(image, frame * width, 0, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
