/*
 * Builds the two-item game menu once and shows it. Choosing an item starts a FrameCanvas with a
 * new GameScreen or a new MeterScreen, and the canvas thread later calls showResult. That shows an
 * alert over the menu and returns to the menu when it is dismissed.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The start: a menu of the two games. A chosen game runs full screen, and when it ends the menu
 * comes back with its result.
 */
public class GamesMidlet extends MIDlet implements CommandListener {
    /**
     * MeterScreen's third stage value, after 190 and 230.
     */
    private static final int LAST_LEVEL = 270;

    /**
     * Stays null until the first startApp. The guard there keeps a resumed MIDlet from building a
     * second menu and taking the display back from a running game.
     */
    private List menu = null;
    private Command exit = new Command("Exit", Command.EXIT, 1);

    protected void startApp() {
        if (menu == null) {
            menu = new List("Games", List.IMPLICIT, new String[] {"Ten rounds", "Power meter"}, null);
            menu.addCommand(exit);
            menu.setCommandListener(this);
            Display.getDisplay(this).setCurrent(menu);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * The list is IMPLICIT, so a selection arrives here as List.SELECT_COMMAND. Every command
     * other than exit starts the game at the selected index.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == exit) {
            notifyDestroyed();
        } else if (menu.getSelectedIndex() == 0) {
            Display.getDisplay(this).setCurrent(new FrameCanvas(this, new GameScreen(), null));
        } else {
            // Each start makes a fresh screen and canvas, so nothing carries over from a previous
            // game.
            Display.getDisplay(this).setCurrent(new FrameCanvas(this, null, new MeterScreen(LAST_LEVEL)));
        }
    }

    /**
     * Shows the ended game's result over the menu until the player dismisses it.
     */
    void showResult(boolean won, String name, int value) {
        // For example won true, "Score", 264 gives the text "Won: yes\nScore: 264", which is what
        // the MIDlet test checks.
        Alert alert = new Alert("Result", "Won: " + (won ? "yes" : "no") + "\n" + name + ": " + value, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        // The alert has no timeout, so it stays until dismissed, and then the display returns to
        // the menu. This runs on the canvas thread once its loop has ended.
        Display.getDisplay(this).setCurrent(alert, menu);
    }
}
