/*
 * Drives a GameScreen the way FrameCanvas does: handleKeys with a zero-terminated list, frameDelta
 * fixed at 50, update, then paint. The results therefore depend only on the frame count, not on
 * wall time. Digit codes follow FrameCanvas.toCode: 16 is key 0, 32 key 1, 64 key 2 and 512 key 5.
 * Every test sends key 5 before any move, and the scores check the bonus arithmetic move by move.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

/**
 * Frames are 50 ms, so a round's 3000 ms arc ends on its 61st frame.
 */
public class GameScreenTest {
    /**
     * The left and right soft-key codes that toCode gives for -6 and -7.
     */
    private static final int PAUSE = 4194304;
    private static final int QUIT = 2097152;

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
        // Set before update, as the frame loop does.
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
        // Two keyed frames and 59 plain ones make the 61 frames of the round.
        frames(59);
        // 11 * 11 + 13 * 11 = 121 + 143 = 264.
        assertEquals(264, game.getTotalScore());
    }

    @Test
    public void aRepeatedMoveEarnsLessAndNoMoveStartsWhileOneRuns() {
        frame(512);
        frame(32);
        frames(7);
        // Move 2 is refused while move 1 runs.
        frame(64);
        // Move 1 started on frame 2 and runs 26 frames, so it is over before the key-1 press on
        // frame 29.
        frames(18);
        // The second completion of move 1 earns 80 / 8 = 10: 21 points give 21 * 21 + 13 * 21.
        frame(32);
        frames(31);
        // After 60 frames the round has not ended, so nothing is banked yet.
        assertEquals(0, game.getTotalScore());
        frame();
        // 11 + 10 = 21 points, and 21 * 21 + 13 * 21 = 441 + 273 = 714.
        assertEquals(714, game.getTotalScore());
    }

    @Test
    public void aMoveRunningAtTheRoundsEndLosesTheBonusAndEarnsNothingInTheNextRound() {
        frame(512);
        frame(32);
        frames(37);
        // Started at frame 40, this move ends 650 ms after the round.
        frame(32);
        frames(21);
        // The round has ended and the running move banked nothing.
        assertEquals(0, game.getTotalScore());
        frames(61);
        // A full second round with no new move also adds nothing.
        assertEquals(0, game.getTotalScore());
    }

    @Test
    public void afterTenRoundsTheTotalShowsForThreeAndAHalfSecondsThenAnyKeyEnds() {
        frame(512);
        frame(32);
        // 2 + 608 frames make ten rounds of 61.
        frames(608);
        for (int i = 0; i < 70; i++) {
            assertTrue(frame(16));
        }
        // Only the first round scored, so the total is that round's 264.
        assertEquals(264, game.getTotalScore());
        // After 70 frames, 3500 ms, of the total, key 0 ends the game; running out of rounds is
        // reported as not won.
        assertFalse(frame(16));
        assertFalse(game.isWon());
    }

    @Test
    public void thePauseStopsTimeAndItsQuestionQuits() {
        frame(512);
        frame(32);
        frame(PAUSE);
        // 100 paused frames, 5000 ms, do not move the round on.
        frames(100);
        frame(PAUSE);
        frames(57);
        assertEquals(0, game.getTotalScore());
        frame();
        assertEquals(264, game.getTotalScore());

        // pause() from outside opens the overlay; calling it again changes nothing.
        game.pause();
        // The second call finds the overlay already open.
        game.pause();
        assertTrue(frame(QUIT));
        // No goes back to the help, from where the question is asked again.
        assertTrue(frame(PAUSE));
        assertTrue(frame(QUIT));
        assertFalse(frame(QUIT));
        // A game ended by quitting reports won, which the MIDlet test sees as "Won: yes".
        assertTrue(game.isWon());
    }
}
