/*
 * Abstract base holding a position, a size and a visibility flag; instances start visible, and
 * setPosition moves them.
 */
package unnamed;

public abstract class Font {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible;

    public Font(int w, int h) {
        this.width = w;
        this.height = h;
        this.visible = true;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
