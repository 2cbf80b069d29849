/*
 * Plays through the real MIDlet inside the emulator, with the real FrameCanvas thread running
 * frames in wall time. The test thread presses keys and sleeps between them, and polls the display
 * to see which screen is current. The tests share one emulator and one MIDlet, so each test starts
 * from wherever the previous one left the display.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GamesMidletTest {
    /**
     * Static because after the first test an alert covers the menu, and awaiting a List would time
     * out.
     */
    private static List menu = null;
    private Display display;

    /**
     * Waits up to five seconds for the display to show a kind of screen.
     */
    private Displayable await(Class kind) throws InterruptedException {
        // At most 100 polls of 50 ms. On timeout the current screen is returned anyway, so the
        // caller's cast fails.
        for (int i = 0; i < 100 && !kind.isInstance(display.getCurrent()); i++) {
            Thread.sleep(50);
        }
        return display.getCurrent();
    }

    /**
     * Chooses a game in the menu and returns the canvas it runs on.
     */
    private FrameCanvas choose(int game) throws InterruptedException {
        Emulator.start();
        GamesMidlet midlet = (GamesMidlet) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        // The menu shows at the start; later the previous test's result covers it.
        if (menu == null) {
            menu = (List) await(List.class);
        }
        display.setCurrent(menu);
        // Selecting the index and calling commandAction directly stands in for the user choosing
        // the item.
        menu.setSelectedIndex(game, true);
        midlet.commandAction(List.SELECT_COMMAND, menu);
        return (FrameCanvas) await(FrameCanvas.class);
    }

    @Test
    public void aGamePlayedFromTheMenuEndsInTheMenuWithItsResult() throws InterruptedException {
        FrameCanvas canvas = choose(0);

        // The press comes from the test thread and is queued under the canvas lock until the next
        // frame.
        canvas.keyPressed(Canvas.KEY_NUM5);
        // 150 ms is about three frames, so each press is handled in a frame of its own.
        Thread.sleep(150);
        // Move 1 ends within the first round, whose bonus is banked 3000 ms after the start.
        canvas.keyPressed(Canvas.KEY_NUM1);
        // 3300 ms covers the 3000 ms round, so the bonus is banked before the pause.
        Thread.sleep(3300);
        // Losing the display pauses the game, and the right soft key then asks to quit and quits.
        display.setCurrent(new Form("call"));
        // Showing another screen makes the canvas lose the display, which calls hideNotify and
        // pauses the game.
        await(Form.class);
        display.setCurrent(canvas);
        await(FrameCanvas.class);
        canvas.keyPressed(-7);
        Thread.sleep(150);
        // The first right soft key opens the quit question and the second confirms it, so update
        // returns false and the result alert appears.
        canvas.keyPressed(-7);

        Alert result = (Alert) await(Alert.class);
        // The same 264 that GameScreenTest gets from one completed move 1.
        assertEquals("Won: yes\nScore: 264", result.getString());
    }

    @Test
    public void theMeterPausesWithTheLeftSoftKeyAndQuitsWithTheRight() throws InterruptedException {
        FrameCanvas canvas = choose(1);
        canvas.keyPressed(-6);
        Thread.sleep(150);
        canvas.keyPressed(-7);
        Thread.sleep(150);
        canvas.keyPressed(-7);
        Alert result = (Alert) await(Alert.class);
        // No stage was passed before quitting, so the level value is 0.
        assertEquals("Won: yes\nLevel: 0", result.getString());
    }
}
