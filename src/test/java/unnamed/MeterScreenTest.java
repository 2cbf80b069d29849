/*
 * Drives a MeterScreen the same way the frame loop does, with a fixed 50 ms frame. It reads the
 * private gaugeLevel, phase and powerStep fields by reflection. The tests check how key presses
 * fill the gauge, how the gauge drains each frame, how stages pass and fail, and how pausing and
 * quitting behave. Some steps call handleKeys without update, so the gauge can be read before any
 * drain.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

/**
 * Frames are 50 ms. The gauge and the step are read from the screen's fields: the player sees them
 * only as the bar and the lever.
 */
public class MeterScreenTest {
    private static final int PAUSE = 4194304;
    private static final int QUIT = 2097152;
    /**
     * The codes toCode gives for keys 1 to 5. passStage holds all of them, so whichever key the
     * current step wants is among them.
     */
    private static final int[] STEP_KEYS = {32, 64, 128, 256, 512};

    private Graphics g;
    private MeterScreen meter;

    @Before
    public void setUp() {
        g = Emulator.start().getGraphics();
        meter = new MeterScreen(270);
    }

    private boolean frame(int... codes) {
        meter.handleKeys(Emulator.keys(codes));
        Screen.frameDelta = 50;
        boolean running = meter.update();
        meter.paint(g);
        return running;
    }

    private int gauge() {
        // Read by field name, so renaming the field breaks these tests.
        return Emulator.field(meter, "gaugeLevel");
    }

    private int phase() {
        return Emulator.field(meter, "phase");
    }

    /**
     * Plays frames with the keys until the phase comes: 0 intro, 1 play, 2 result, 3 end.
     */
    private void until(int phase, int... codes) {
        // At most 300 frames, 15 s of game time. The assertion after the loop fails if the phase
        // never comes.
        for (int i = 0; i < 300 && phase() != phase; i++) {
            frame(codes);
        }
        assertEquals(phase, phase());
    }

    private void passStage() {
        until(1);
        until(2, STEP_KEYS);
    }

    @Test
    public void fillingTheGaugeThroughThreeStagesEndsOnTheLastValue() {
        int[] values = {190, 230, 270};
        for (int i = 0; i < values.length; i++) {
            passStage();
            // Each passed stage sets the level value to that stage's value.
            assertEquals(values[i], meter.getLevelValue());
        }
        until(3);
        // After the last stage any key ends the game, and a natural end is reported as not won.
        assertFalse(frame(16));
        assertFalse(meter.isWon());
    }

    @Test
    public void theCurrentStepsKeyFillsBy300AndTheKeyBelowLess() {
        until(1);
        // At step 0 the first key counts; 2 has no step below it yet.
        meter.handleKeys(Emulator.keys(64));
        // No frame has run, so the gauge still reads exactly 0.
        assertEquals(0, gauge());
        meter.handleKeys(Emulator.keys(32, 32, 32, 32, 32, 32, 32, 32));
        // 8 * 300 = 2400, with no drain because update has not run.
        assertEquals(2400, gauge());
        frame();
        // The frame drained 12, leaving 2388, and raised the step to 2.
        assertEquals(2, Emulator.field(meter, "powerStep"));
        // Key 1 is now the step below: 300 * ((10000 - 2388) % 2000) / 2000 / 2.
        meter.handleKeys(Emulator.keys(32));
        // 300 * 1612 / 2000 = 241 in integer arithmetic, and 241 / 2 = 120.
        assertEquals(2388 + 120, gauge());
        meter.handleKeys(Emulator.keys(128));
        // Key 3 adds nothing at step 2.
        assertEquals(2508, gauge());
        meter.handleKeys(Emulator.keys(64));
        assertEquals(2808, gauge());
    }

    @Test
    public void theGaugeDrainsFasterWithTheStepAndTheValue() {
        until(1);
        // Value 190 drains (4 + step) * 60 a second: 12 a frame at step 0, 15 at 1, 18 at 2.
        frame(32);
        // 300 added, then 240 a second for one 50 ms frame drains 12: 288.
        assertEquals(288, gauge());
        meter.handleKeys(Emulator.keys(32, 32, 32, 32, 32, 32));
        frame();
        frame();
        // 288 + 6 * 300 = 2088; the step rises with the gauge, so the two frames drain 15 and then
        // 18.
        assertEquals(2088 - 15 - 18, gauge());
        passStage();
        until(1);
        // Value 230 at step 0: 460 a second.
        frame(32);
        // 460 a second drains 23 in one frame: 300 - 23 = 277.
        assertEquals(277, gauge());
    }

    @Test
    public void fallingUnderTheStepsTargetFailsTheStageAndEndsTheGame() {
        int[] results = {0, 190, 230};
        for (int stage = 0; stage < results.length; stage++) {
            // A fresh screen for each stage; stage n first passes n stages.
            meter = new MeterScreen(270);
            for (int i = 0; i < stage; i++) {
                passStage();
            }
            until(1);
            frame(32, 32, 32, 32, 32, 32, 32);
            int last = gauge();
            while (phase() == 1) {
                last = gauge();
                frame();
            }
            // Step 2's target is 2000 - 800: the stage failed in the frame that went under it.
            assertTrue(last >= 1200 && last < 1300);
            // A failed stage keeps the value of the last stage passed: 0, 190 or 230.
            assertEquals(results[stage], meter.getLevelValue());
            until(3);
            assertFalse(frame(16));
            assertFalse(meter.isWon());
        }
    }

    @Test
    public void thePauseStopsTheGaugeAndItsQuestionQuits() {
        until(1);
        meter.handleKeys(Emulator.keys(32));
        frame(PAUSE);
        frames(20);
        // The press adds 300 with no frame run; the pausing frame and the 20 paused frames drain
        // nothing.
        assertEquals(300, gauge());
        frame(PAUSE);
        // The frame that unpauses runs a normal drain of 12.
        assertEquals(288, gauge());

        meter.pause();
        meter.pause();
        assertTrue(frame(QUIT));
        assertTrue(frame(PAUSE));
        assertTrue(frame(QUIT));
        assertFalse(frame(QUIT));
        // Quitting from the pause reports won, as for GameScreen.
        assertTrue(meter.isWon());
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }
}
