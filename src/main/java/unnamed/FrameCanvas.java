/*
 * Runs one game screen on its own thread at up to 20 frames a second. Each frame stores the
 * elapsed time in Screen.frameDelta and, under the canvas lock, moves the queued key codes into a
 * zero-terminated array. It then passes the held arrows to Widget and calls handleKeys and then
 * update on whichever screen is set. Key callbacks and hideNotify take the same lock, so they only
 * land between frames. When update returns false the loop ends and the MIDlet is told the result
 * once.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full screen Canvas that runs one game screen's frame loop, about 20 frames a second. It
 * maps the device's keys to the bit codes the screens test and tells the MIDlet the result when
 * the screen's update returns false.
 */
public class FrameCanvas extends Canvas implements Runnable {
    /**
     * Target frame length in milliseconds. Work time is subtracted before sleeping, so 50 ms gives
     * about 20 frames a second; a frame slower than 50 ms is followed at once by the next.
     */
    private static final int FRAME_TIME = 50;

    private GamesMidlet midlet;
    // Exactly one of the two is set.
    private GameScreen game;
    private MeterScreen meter;

    /**
     * Codes of the keys pressed since the last frame. The list handed on ends with 0.
     */
    private int[] keys = new int[16];
    /**
     * Count of valid entries in keys. It is reset to 0 every frame under the lock, and a 17th
     * press within one frame is dropped by keyPressed.
     */
    private int keyCount = 0;
    /**
     * Arrow codes held down now: 1 up, 2 down, 4 left, 8 right.
     */
    private int heldArrows = 0;

    /**
     * The frame thread starts here, before the MIDlet has made this canvas current, so the first
     * updates may run while another screen is still shown.
     */
    public FrameCanvas(GamesMidlet midlet, GameScreen game, MeterScreen meter) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.game = game;
        this.meter = meter;
        new Thread(this).start();
    }

    public void run() {
        boolean running = true;
        // frameDelta measures from one frame start to the next, sleep included, so it is about 50
        // in steady play and near 0 on the first frame.
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            Screen.frameDelta = (int) (now - last);
            last = now;
            // This block and the key callbacks share the lock, so no key arrives halfway through
            // an update. In the setKeyMask call, left wins over right and up over down: heldArrows
            // 5 (up and left) gives -1, -1.
            synchronized (this) {
                // One slot more than the keys queued, and Java zero-fills it, so the list always
                // ends in 0: presses 512 and 32 give {512, 32, 0}.
                int[] pressed = new int[keyCount + 1];
                System.arraycopy(keys, 0, pressed, 0, keyCount);
                keyCount = 0;
                // Held arrows keep a wrapped text scrolling: left and right first, then up and down.
                Widget.setKeyMask((heldArrows & 4) != 0 ? -1 : (heldArrows & 8) != 0 ? 1 : 0,
                        (heldArrows & 1) != 0 ? -1 : (heldArrows & 2) != 0 ? 1 : 0);
                if (game != null) {
                    game.handleKeys(pressed);
                    running = game.update();
                } else {
                    meter.handleKeys(pressed);
                    running = meter.update();
                }
            }
            // serviceRepaints blocks until paint has run, so the frame's drawing is finished
            // before the sleep is measured. Painting happens outside the lock.
            repaint();
            serviceRepaints();
            // For example, 12 ms of work gives a 38 ms sleep. A negative wait skips the sleep.
            long wait = FRAME_TIME - (System.currentTimeMillis() - now);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    // The next frame comes sooner.
                }
            }
        }
        // Reached only after update returned false. The thread then ends, so each canvas reports
        // exactly one result.
        if (game != null) {
            midlet.showResult(game.isWon(), "Score", game.getTotalScore());
        } else {
            midlet.showResult(meter.isWon(), "Level", meter.getLevelValue());
        }
    }

    protected void paint(Graphics g) {
        // The whole screen is cleared to black before the screen paints, so the screen only draws
        // what it shows.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (game != null) {
            game.paint(g);
        } else {
            meter.paint(g);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        int code = toCode(keyCode);
        // Only the low four bits are arrow codes. Digit codes start at 16, so they never mark an
        // arrow as held.
        heldArrows |= code & 15;
        // A key that maps to 0 is never queued, since 0 ends the list.
        if (code != 0 && keyCount < keys.length) {
            keys[keyCount++] = code;
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        // Only arrow bits are ever set in heldArrows, so releasing any other key changes nothing.
        heldArrows &= ~toCode(keyCode);
    }

    /**
     * The screen pauses when the canvas loses the display.
     */
    protected synchronized void hideNotify() {
        if (game != null) {
            game.pause();
        } else {
            meter.pause();
        }
    }

    /**
     * Keypad digits 0 to 9 give 16 to 8192 before any game action is looked at, so 2, 4, 6 and 8
     * stay digits. -6 and -7 are the left and right soft keys.
     */
    private int toCode(int keyCode) {
        // MIDP defines KEY_NUM0 to KEY_NUM9 as consecutive character codes, so key 5 gives 16 << 5
        // = 512 and key 9 gives 8192.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 16 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case KEY_STAR: return 16384;
            case KEY_POUND: return 32768;
            case -6: return 4194304;
            case -7: return 2097152;
        }
        // Only keys that are not digits, star, pound or soft keys reach the device's game-action
        // mapping, for example dedicated arrow or select keys.
        switch (getGameAction(keyCode)) {
            case UP: return 1;
            case DOWN: return 2;
            case LEFT: return 4;
            case RIGHT: return 8;
            case FIRE: return 65536;
        }
        return 0;
    }
}
