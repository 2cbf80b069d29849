/*
 * Runs a three-stage gauge challenge whose stage values are 190, 230 and the constructor's level.
 * Each stage shows its value for 2.5 s in phase 0; in phase 1 the gauge drains over time while the
 * key for the current powerStep fills it. powerStep rises as the gauge crosses 2000-point bands,
 * and each rise makes it drain faster. Filling it to 10000 passes the stage; falling below the
 * target for the current step fails it. After 2.5 s in phase 2 a pass moves to the next stage,
 * while a fail or the last pass leads to phase 3, where any key ends the screen and getLevelValue
 * reports the value reached.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MeterScreen {
    // variables for sprites drawing
    private Sprite lever;
    private Sprite bottomBar;
    private Sprite marker;
    private Sprite digit;
    private Sprite titleLabel;
    private Sprite backgroundTile;
    private Sprite gaugeFrame;
    private Sprite scoreFrame;
    private Sprite logo;

    /**
     * Stage values in order: startValues, then the level given to the constructor.
     */
    private short[] levelValues;
    /**
     * Value of the stage being played; the code identifies the stage by comparing it with
     * levelValues.
     */
    private short currentValue;
    /**
     * Fill level from 0 to 10000, where 10000 passes the stage.
     */
    private short gaugeLevel = 0;
    /**
     * Drain rate in gauge points per second, set by recomputeSpeed.
     */
    private int gaugeSpeed;
    /**
     * 0 before any progress, 1 to 5 for the 2000-point band reached, 6 when full; it only rises
     * within a stage.
     */
    private int powerStep = 0;
    private int chosenKey = 0;
    private long stateTime = 0;
    private int phase = 0;
    /**
     * Vertical offset of the markers below the lever top, indexed by powerStep.
     */
    private static final short[] markerOffsets = {50, 50, 34, 19, 8, -3, -12};
    public static final short[] startValues = {190, 230};
    /**
     * At power step k (1..5) the key stepKeys[k-1] fills the gauge by 300. The key for the step
     * below fills it less.
     */
    public static final int[] stepKeys = {32, 64, 128, 256, 512};

    /**
     * Outcome of the most recent finished stage; it keeps that value through the next stage until
     * phase 1 ends again.
     */
    private boolean passed;

    private boolean paused = false;
    private boolean quitAsked = false;

    /**
     * Counts updates so the first three can be kept out of stateTime.
     */
    private int frameCount = 0;

    private boolean stopped = false;
    private boolean won = false;

    private Sprite pauseTile;
    private Widget pausePanel;
    private Widget quitPanel;

    private Widget statusMessage;
    private Widget bannerMessage;

    public MeterScreen(int level) {
        Screen.init();
        levelValues = new short[3];
        levelValues[0] = startValues[0];
        levelValues[1] = startValues[1];
        levelValues[2] = (short) level;
        currentValue = levelValues[0];
        // Must follow the currentValue assignment, since the speed depends on it.
        recomputeSpeed();

        bottomBar = Resources.loadSprite((short) 2);
        digit = Resources.loadSprite((short) 36);
        titleLabel = Resources.loadSprite((short) 35);
        lever = Resources.loadSprite((short) 8);
        marker = Resources.loadSprite((short) 9);
        backgroundTile = Resources.loadSprite((short) 1);
        gaugeFrame = Resources.loadSprite((short) 5);
        logo = Resources.loadSprite((short) 3);
        scoreFrame = Resources.loadSprite((short) 4);
        statusMessage = new Widget();
        statusMessage.initLabel(true, 117);
        pauseTile = Resources.loadSprite((short) 45);
        pausePanel = Resources.loadWidget(146);
        quitPanel = Resources.loadDefaultWidget();
    }

    public void paint(Graphics g) {
        int h = Screen.getHeight();
        int w = Screen.getWidth();

        int x;
        for (x = 0; x < w; x += backgroundTile.width) {
            backgroundTile.setPosition(x, 0);
            backgroundTile.paint(g);
        }

        for (x = 0; x < w; x += bottomBar.width) {
            bottomBar.setPosition(x, h - bottomBar.height);
            bottomBar.paint(g);
        }

        titleLabel.setFrame(Resources.getHeaderFrame());
        titleLabel.setPosition((w - titleLabel.width) / 2, bottomBar.y + 32);
        titleLabel.paint(g);

        logo.setPosition((w - logo.width) / 2, bottomBar.y + 3);
        logo.paint(g);
        drawScore(g);
        drawLever(g);
        drawGauge(g);
        drawMessage(g);
        if (paused) {
            drawPause(g);
        }

        if (phase != 3 && statusMessage != null) {
            statusMessage.paint(g);
        }
        if (phase != 3 && bannerMessage != null) {
            bannerMessage.paint(g);
        }
    }

    private void drawScore(Graphics g) {
        scoreFrame.setPosition(0, bottomBar.y - scoreFrame.height);
        scoreFrame.paint(g);

        // Three digits centred in the frame at -3w/2, -w/2 and w/2 from its middle; currentValue
        // must stay within 0 to 999 for each frame to be a single digit.
        digit.setFrame(currentValue / 100);
        digit.setPosition(scoreFrame.x + (scoreFrame.width - 3 * digit.width) / 2, scoreFrame.y + 12);
        digit.paint(g);

        digit.setFrame((currentValue % 100) / 10);
        digit.setPosition(scoreFrame.x + (scoreFrame.width - digit.width) / 2, scoreFrame.y + 12);
        digit.paint(g);

        digit.setFrame(currentValue % 10);
        digit.setPosition(scoreFrame.x + (scoreFrame.width + digit.width) / 2, scoreFrame.y + 12);
        digit.paint(g);
    }

    private void drawLever(Graphics g) {
        lever.setFrame(powerStep);
        lever.setPosition((Screen.getWidth() - lever.width) / 2, (bottomBar.y + 15) - lever.height);
        lever.paint(g);

        // The number of marker pairs shows the stage: 1, 2 or 3.
        int spritesNum = (currentValue == levelValues[0]) ? 1 : (currentValue == levelValues[1]) ? 2 : 3;
        int my = lever.y + markerOffsets[powerStep];
        int markerX;

        for (int i = 0; i < spritesNum; i++) {
            // Each pair sits half a marker width further out than the one before, so markers
            // overlap; with two pairs the left ones start 1.5 and 1 widths left of the lever and
            // the right ones 0.5 and 0 widths right of it.
            markerX = (lever.x - (((spritesNum + 1) - i) * marker.width) / 2);
            marker.setFrame(0);
            marker.setPosition(markerX, my);
            marker.paint(g);
            markerX = ((lever.x + lever.width) + (((spritesNum - 1) - i) * marker.width) / 2);
            marker.setFrame(1);
            marker.setPosition(markerX, my);
            marker.paint(g);
        }
    }

    private void drawGauge(Graphics g) {
        int gH = gaugeFrame.height;
        int offY = (Screen.getHeight() - gH) / 2;
        final int offW = 3;
        final int offH = 3;
        // The bar is 95 px tall and scaled from the gauge: 5000 gives 47 px, filled up from the
        // bottom inside a 3 px inset.
        int factor = gaugeLevel * 95 / 10000;

        g.setColor(255, 128, 0);
        g.fillRect((Screen.getWidth() - 26) + offW, (offY + offH) + (95 - factor), 4, factor);

        // The red line marks where failure begins; targetFactor is computed even for -1 but drawn
        // only when a target exists and the gauge is not full.
        int targetLvl = getTargetGauge();
        int targetFactor = (targetLvl * 95) / 10000;
        if (targetLvl != -1 && gaugeLevel != 10000) {
            g.setColor(200, 0, 0);
            g.fillRect((Screen.getWidth() - 26) + offW, (offY + offH) + (95 - targetFactor), 4, 2);
        }

        // The frame is painted after the fills so it sits on top of them.
        gaugeFrame.setPosition(Screen.getWidth() - 26, offY);
        gaugeFrame.paint(g);

        if (phase == 1) {
            // powerStep is at most 5 here, because reaching 6 also leaves phase 1 in the same
            // update.
            int digVal = (powerStep > 0) ? powerStep : 1;
            int bandHeight = 95 / stepKeys.length;
            int digPosX = (Screen.getWidth() - 26) - digit.width;
            // Bands are 95 / 5 = 19 px and the digit rises 19 px per step; step 2 puts its top 38
            // + (19 - digit height) / 2 px above the bar's bottom.
            int digPosY = (offY + offH) + (95 - (digVal * bandHeight + (bandHeight - digit.height) / 2));

            digit.setFrame(digVal);
            digit.setPosition(digPosX, digPosY);
            digit.paint(g);
        }
    }

    private void drawMessage(Graphics g) {
        if (paused) {
            return;
        }

        int[] msgIds = {-1, -1};
        if (phase == 0) {
            // Text 130 serves any stage after the second.
            msgIds[0] = (currentValue == levelValues[0]) ? 128 : (currentValue == levelValues[1]) ? 129 : 130;
            // Overwrites the first three bytes of text 35 with the stage value; 230 becomes '2',
            // '3', '0'.
            int valIdx = Resources.getTextOffset(35);
            Screen.textData[valIdx] = (byte) ('0' + currentValue / 100);
            Screen.textData[valIdx + 1] = (byte) ('0' + (currentValue % 100) / 10);
            Screen.textData[valIdx + 2] = (byte) ('0' + currentValue % 10);
            msgIds[1] = 35;
        } else if (phase == 2) {
            if (passed) {
                msgIds[0] = 131;
            } else {
                msgIds[0] = 132;
            }
        } else if (phase == 3) {
            msgIds[0] = 119;
        }

        for (int i = 0; i < 2; ++i) {
            if (msgIds[i] == -1) {
                continue;
            }
            int my = 0;
            // A lone line is centred on one fifth of the height; two lines sit just above and
            // below it.
            if (i == 0 && msgIds[1] == -1) {
                my = Screen.getHeight() / 5 - Gfx.getFontHeight(0) / 2;
            } else if (i == 0) {
                my = Screen.getHeight() / 5 - Gfx.getFontHeight(0);
            } else {
                my = Screen.getHeight() / 5 + 1;
            }
            Gfx.setFont(0);
            int tlen = Gfx.stringWidth(Screen.textData, Resources.getTextOffset(msgIds[i]));
            Gfx.drawString(g, Screen.textData, Resources.getTextOffset(msgIds[i]), (Screen.getWidth() - tlen) / 2, my, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawPause(Graphics g) {
        if (!paused) {
            return;
        }

        int h = Screen.getHeight();
        int w = Screen.getWidth();
        for (int x = 0; x < w; x += pauseTile.width) {
            for (int y = 0; y < h; y += pauseTile.height) {
                pauseTile.setPosition(x, y);
                pauseTile.paint(g);
            }
        }

        if (quitAsked) {
            quitPanel.paint(g);
        } else {
            pausePanel.paint(g);
        }
    }

    public void handleKeys(int[] keys) {
        // keys is read up to its first 0; while paused only the first key is handled.
        for (int i = 0; keys[i] != 0; i++) {
            if (paused) {
                pausePanel.handleKey(keys[i]);
                if (quitAsked) {
                    if (keys[i] == 4194304 || keys[i] == 16777216 || keys[i] == 8388608) {
                        quitAsked = false;
                        statusMessage.initLabel(true, 45);
                        bannerMessage.initLabel(false, 62);
                    } else if (keys[i] == 2097152) {
                        endGame(true);
                    }
                } else if (keys[i] == 4194304 || keys[i] == 16777216 || keys[i] == 8388608) {
                    paused = false;
                    statusMessage.initLabel(true, 117);
                    bannerMessage.initLabel(false, -1);
                    bannerMessage = null;
                } else if (keys[i] == 2097152) {
                    quitAsked = true;
                    statusMessage.initLabel(true, 48);
                    bannerMessage.initLabel(false, 47);
                }
                return;
            } else {
                // No else follows, so a pause key also reaches the phase checks below; none of the
                // three codes is in stepKeys, so in phase 1 it changes nothing.
                if ((keys[i] == 4194304 || keys[i] == 16777216 || keys[i] == 8388608) && phase != 3) {
                    pause();
                }

                if (phase == 1) {
                    if (chosenKey == 0) {
                        chosenKey = keys[i];
                    }

                    int currKey;
                    int prevKey;
                    // At powerStep 0 the first key fills, and no slower key exists until powerStep
                    // 2.
                    if (powerStep > 0) {
                        currKey = stepKeys[powerStep - 1];
                    } else {
                        currKey = stepKeys[0];
                    }
                    if (powerStep > 1) {
                        prevKey = stepKeys[powerStep - 2];
                    } else {
                        prevKey = 0;
                    }

                    if (keys[i] == currKey)       {
                        gaugeLevel += 300;
                        // The clamp keeps a full gauge at exactly 10000, the value update tests
                        // for.
                        if (gaugeLevel > 10000) {
                            gaugeLevel = 10000;
                        }

                    } else if (keys[i] == prevKey)       {
                        // eps is the distance up to the next 2000 boundary, so the slower key adds
                        // less the closer the gauge is to the next band: at 2500 it gives 300 *
                        // 1500 / 2000 / 2 = 112, at 3900 only 7.
                        int eps = (10000 - gaugeLevel) % 2000;
                        int d = 300 * eps / 2000 / 2;
                        gaugeLevel += d;
                        if (gaugeLevel > 10000) {
                            gaugeLevel = 10000;
                        }
                    }
                } else if (phase == 3) {
                    endGame(false);
                }
            }
        }
    }

    public boolean update() {
        if (paused) {
            return !stopped;
        }
        frameCount += 1;
        stateTime += Screen.frameDelta;
        // The first three updates hold stateTime at 0, so the 2500 ms intro counts from the
        // fourth.
        if (frameCount <= 3) {
            stateTime = 0;
        }
        if (phase == 0) {
            if (stateTime > 2500) {
                phase = 1;
                stateTime = 0;
            }
        } else if (phase == 1) {
            if (gaugeLevel < 10000) {
                // At value 190 with powerStep 0 the speed is 240, so a 50 ms frame removes 12
                // points.
                gaugeLevel -= gaugeSpeed * Screen.frameDelta / 1000;
                if (gaugeLevel < 0) {
                    gaugeLevel = 0;
                }
            }

            int step = 0;
            if (gaugeLevel == 0) {
                step = 0;
            } else if (gaugeLevel >= 10000) {
                step = 6;
                phase = 2;
                stateTime = 0;
                passed = true;
            } else {
                // 1 to 1999 gives step 1, 2000 to 3999 step 2, and so on up to 8000 to 9999 for
                // step 5.
                step = gaugeLevel * 5 / 10000 + 1;
            }

            if (step > powerStep) {
                // Reaching step 1 makes no sound; steps 2 to 5 play the good sound and 6 the max
                // sound.
                if (step > 1 && step != 6) {
                    Resources.playSound(Resources.SOUND_GOOD);
                } else if (step == 6) {
                    Resources.playSound(Resources.SOUND_MAX);
                }

                powerStep = step;
                // Each higher step drains faster.
                recomputeSpeed();
            }

            // The target is 800 below the band just entered, e.g. 1200 at step 2; with no target
            // (-1) the clamped gauge cannot fall below it, so no failure happens before step 2,
            // and at step 6 the full gauge stays above 9200.
            if (gaugeLevel < getTargetGauge()) {
                // A failure empties the gauge and lever before the 2.5 s result phase.
                powerStep = 0;
                gaugeLevel = 0;
                recomputeSpeed();
                passed = false;
                phase = 2;
                stateTime = 0;
            }
        } else if (phase == 2 && stateTime > 2500) {
            stateTime = 0;
            if (!passed) {
                phase = 3;
            } else {
                // A pass moves on to the next stage with a fresh gauge and speed; passing the last
                // stage leads to phase 3.
                phase = 0;
                if (currentValue == levelValues[0]) {
                    currentValue = levelValues[1];
                    powerStep = 0;
                    gaugeLevel = 0;
                    chosenKey = 0;
                    recomputeSpeed();
                } else if (currentValue == levelValues[1]) {
                    currentValue = levelValues[2];
                    powerStep = 0;
                    gaugeLevel = 0;
                    chosenKey = 0;
                    recomputeSpeed();
                } else {
                    phase = 3;
                }
            }
        }
        return !stopped;
    }

    private int getTargetGauge() {
        // Works out to (powerStep - 1) * 2000 - 800: step 3 gives 3200 and step 6 gives 9200,
        // while steps 0 and 1 give no target.
        int level = ((powerStep - 1) * 10000) / 5 - 800;
        if (level < 0) {
            return -1;
        }
        return level;
    }

    private void recomputeSpeed() {
        // At value 190 and step 0 this is 600 * 4 / 10 = 240; at 230 and step 5 it is (600 + 550)
        // * 9 / 10 = 1035.
        gaugeSpeed = (600 + ((1100 * (this.currentValue - 190)) / 80)) * (4 + this.powerStep) / 10;
    }

    private void endGame(boolean won) {
        // Stops the screen, records the outcome and blanks both labels.
        stopped = true;
        this.won = won;
        if (statusMessage != null) {
            statusMessage.initLabel(true, -1);
        }
        if (bannerMessage != null) {
            bannerMessage.initLabel(false, -1);
        }
    }

    public boolean isWon() {
        // True only when quitting was confirmed on the quit panel; the phase 3 key passes false.
        return won;
    }

    public int getLevelValue() {
        // After a pass returns the stage value; after a failure, the value of the last passed
        // stage, or 0 if the first stage failed; failing at 230 gives 190.
        return (passed) ? this.currentValue
         : (this.currentValue == levelValues[0]) ? 0
         : (this.currentValue == levelValues[1]) ? levelValues[0]
         : (this.currentValue == levelValues[2]) ? levelValues[1] : 0;
    }

    /**
     * Calling it again while paused does nothing. The banner widget is recreated if leaving the
     * pause nulled it.
     */
    public void pause() {
        if (paused) {
            return;
        }
        paused = true;
        statusMessage.initLabel(true, 45);
        if (bannerMessage == null) {
            bannerMessage = new Widget();
        }
        bannerMessage.initLabel(false, 62);
    }
}
