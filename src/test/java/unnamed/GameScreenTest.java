package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

public class GameScreenTest {
    private Graphics g;
    private GameScreen game;

    @Before
    public void setUp() {
        g = Emulator.start().getGraphics();
        game = new GameScreen();
    }

    /**
     * One 50 ms frame as the frame loop runs it; returns what update returned.
     */
    private boolean frame(int... codes) {
        game.handleKeys(Emulator.keys(codes));
        Screen.frameDelta = 50;
        boolean running = game.update();
        game.paint(g);
        return running;
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    @Test
    public void aRoundBanksTheBonusOfACompletedMove() {
        frame(512);
        // Move 1 runs 1300 ms and earns 20 * 4 / 7 = 11 points, whose bonus is 11 * 11 + 13 * 11.
        frame(32);
        // The round's arc ends past 1500 ms, 3000 ms after it began.
        frames(59);
        assertEquals(264, game.getTotalScore());
    }
}
