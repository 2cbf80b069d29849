package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

public class MeterScreenTest {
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

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    @Test
    public void fillingTheGaugePassesTheFirstStage() {
        // The first three frames do not count toward the 2500 ms intro.
        frames(54);
        for (int i = 0; i < 60 && meter.getLevelValue() == 0; i++) {
            frame(32, 64, 128, 256, 512);
        }
        assertEquals(190, meter.getLevelValue());
    }
}
