/*
 * Runs a ten-round timing game drawn over a tiled backdrop. In each round countdownTime climbs
 * from -1500 to 1500 ms while a dial rises and falls. A key from levelKeys starts one of six dial
 * animations, and each animation that finishes inside its round adds to pendingScore. When the
 * round ends, the computeBonus value goes to totalScore only if no animation is still running.
 * phase moves from 0 (waiting for key 512) to 1 (rounds) to 2 (final score for 3.5 s) to 3 (any
 * key ends), and update returns false once endGame has run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen {
    // variables for sprites drawing
    private Sprite bottomBar;
    private Sprite dial;
    private Sprite largeDigit;
    private Sprite smallDigit;
    private Sprite headerLabel;
    private Sprite backgroundTile;
    private Sprite counterDigit;
    private Sprite logo;
    private Sprite hint;

    private Sprite cornerBorder;
    private Sprite header;

    /**
     * Dial frame sequences indexed by levelIndex; row 0 is the idle two-frame cycle and rows 4 to
     * 6 play rows 1 to 3 backwards.
     */
    private static final int[][] levelFrames = {
        {0, 1},
        {2, 3, 4, 5, 6},
        {7, 8, 9, 10, 11},
        {12, 13, 14, 15},
        {6, 5, 4, 3, 2},
        {11, 10, 9, 8, 7},
        {15, 14, 13, 12}
    };

    /**
     * Milliseconds each animation runs; row 0 equals the 3000 ms round that drawDial hard-codes
     * for the idle cycle.
     */
    private static final int[] levelDurations = {
        3000, 1300, 900, 660, 1300, 900, 660
    };

    /**
     * Round clock in ms, from -1500 at round start to just past 1500 at round end; its square sets
     * how far the dial drops.
     */
    private long countdownTime;

    /**
     * Base points per animation before levelPlayCounts wears them down in update.
     */
    private static final int[] levelScores = {
        0, 20, 15, 12, 20, 15, 12
    };

    /**
     * 0 means no animation is running; otherwise the index of the one playing.
     */
    private int levelIndex = 0;
    /**
     * ms since the current round began; reset to 0 at each round end and advanced only in phase 1.
     */
    private long stateTime = 0;

    /**
     * ms since the running animation started.
     */
    private long levelTime = 0;
    private int totalScore = 0;
    /**
     * Sum of animation scores earned in the current round; cleared at each round end.
     */
    private int pendingScore = 0;
    /**
     * Bonus of the previous round, and whether it reached totalScore, so drawDial can show it
     * large or small.
     */
    private int lastScore = 0;
    private boolean lastBanked = false;

    /**
     * Key code that starts the animation at the same index of levelFrames.
     */
    private static final int[] levelKeys = {0, 32, 64, 128, 256, 512, 1024};
    /**
     * Completed plays per animation; each one lowers the next score for that animation.
     */
    private int[] levelPlayCounts;

    private int roundCount = 0;

    /**
     * 0 waiting to start, 1 rounds running, 2 showing the final score, 3 waiting for any key to
     * end.
     */
    private int phase = 0;

    /**
     * ms spent in the current phase; phase 2 ends when it reaches 3500.
     */
    private int phaseTime = 0;
    private boolean paused = false;
    /**
     * True while the overlay shows quitPanel instead of pausePanel.
     */
    private boolean quitAsked = false;

    private boolean stopped = false;
    private boolean won = false;

    private Widget messageBox;

    private Sprite pauseTile;

    private Widget pausePanel;
    private Widget quitPanel;

    private Widget statusMessage;
    private Widget bannerMessage;

    public GameScreen() {
        Screen.init();
        levelPlayCounts = new int[levelFrames.length];
        for (int i = 0; i < levelPlayCounts.length; ++i) {
            levelPlayCounts[i] = 0;
        }
        largeDigit = Resources.loadSprite((short) 36);
        smallDigit = Resources.loadSprite((short) 38);
        headerLabel = Resources.loadSprite((short) 35);
        dial = Resources.loadSprite((short) 22);
        bottomBar = Resources.loadSprite((short) 21);
        backgroundTile = Resources.loadSprite((short) 1);
        logo = Resources.loadSprite((short) 6);
        hint = Resources.loadSprite((short) 23);
        counterDigit = Resources.loadSprite((short) 37);
        cornerBorder = Resources.loadSprite((short) 46);
        header = Resources.loadSprite((short) 47);

        messageBox = new Widget();
        messageBox.initWrappedText(142, 0, 0, 0, 55, Screen.getHeight());
        // Starting at -1500 puts the first round at its beginning, with the dial low and on frame
        // 0.
        countdownTime = -1500;
        statusMessage = new Widget();
        statusMessage.initLabel(true, 117);
        pauseTile = Resources.loadSprite((short) 45);
        pausePanel = Resources.loadWidget(150);
        quitPanel = Resources.loadDefaultWidget();
    }

    public void paint(Graphics g) {
        int h = Screen.getHeight();
        int w = Screen.getWidth();

        int i;
        // Tiles share their top with the corner borders: bottomBar.y is h - bottomBar.height, so
        // both tops equal bottomBar.y - cornerBorder.height + 5.
        int bgY = h - bottomBar.height - cornerBorder.height + 5;
        for (i = 0; i < w; i += backgroundTile.width) {
            backgroundTile.setPosition(i, bgY);
            backgroundTile.paint(g);
        }

        bottomBar.setFrame(0);
        bottomBar.setPosition(0, h - bottomBar.height);
        bottomBar.paint(g);

        cornerBorder.setPosition(0, bottomBar.y - cornerBorder.height + 5);
        cornerBorder.paint(g);

        // The right border is shifted 10 px past the screen edge.
        cornerBorder.setPosition(w - cornerBorder.width + 10, bottomBar.y - cornerBorder.height + 5);
        cornerBorder.paint(g);

        header.setPosition((w - header.width) / 2, 0);
        header.paint(g);

        // stateTime stays 0 outside phase 1, so the hint shows in phases 0, 2 and 3 and for the
        // first 100 ms of each round; it is centred on dial.x as left by the previous drawDial
        // call, since the dial is placed later in this method.
        if (stateTime < 100) {
            hint.setPosition(dial.x + (dial.width - hint.width) / 2, bottomBar.y + 24);
            hint.paint(g);
        }

        logo.setPosition(20, bottomBar.y - logo.height + 14);
        logo.paint(g);
        drawScore(g);
        drawDial(g);
        drawResult(g);
        if (paused) {
            drawPauseOverlay(g);
        }

        if (phase != 3 && statusMessage != null) {
            statusMessage.paint(g);
        }
        if (phase != 3 && bannerMessage != null) {
            bannerMessage.paint(g);
        }
    }

    private void drawDial(Graphics g) {
        // Parabolic drop: 0 at mid-round and 100 at either end; at countdownTime 750 it is 100 *
        // 562500 / 2250000 = 25, so the dial sits 25 px below its highest point.
        int dialH = (int) (100 * countdownTime * countdownTime / 2250000);
        int frame;
        int dialY = bottomBar.y + 40 - dial.height - 100 + dialH;
        int dialX = (Screen.getWidth() - dial.width) / 2;

        dial.setPosition(dialX, dialY);
        if (levelIndex != 0) {
            // Spreads the frames evenly over the animation's duration; e.g. level 2 at levelTime
            // 450 gives 450 * 5 / 900 = 2, which maps to frame 9.
            frame = (int) (levelTime * levelFrames[levelIndex].length / levelDurations[levelIndex]);
        } else {
            // The idle cycle spans the whole round: frame 0 for its first 1500 ms, frame 1 after.
            frame = (int) ((countdownTime + 1500) * levelFrames[0].length / 3000);
        }
        // The clamp covers the moment the time reaches the full duration, where the division
        // yields the row length itself.
        if (frame >= levelFrames[levelIndex].length) {
            frame = levelFrames[levelIndex].length - 1;
        }
        frame = levelFrames[levelIndex][frame];
        dial.setFrame(frame);
        dial.paint(g);

        if ((phase == 1 || phase == 2) && pendingScore > 0) {
            // PENDING POINTS

            int bonus = computeBonus();
            // Starts one digit left of the dial's right edge and steps right once per digit, so
            // the number begins at that edge and is drawn from its last digit leftward; bonus 264
            // puts 2 at the edge, 6 one width right and 4 two widths right.
            int digStartX = dial.x + dial.width - counterDigit.width;
            for (int i = bonus; i > 0; i /= 10) {
                digStartX += counterDigit.width;
            }
            do {
                counterDigit.setFrame(bonus % 10);
                counterDigit.setPosition(digStartX, dial.y + (dial.height - counterDigit.height) / 2);
                counterDigit.paint(g);
                bonus /= 10;
                digStartX -= counterDigit.width;
            } while (bonus > 0);

            // end PENDING POINTS
        }

        // stateTime restarts at round end, so the previous bonus shows for the first 500 ms of the
        // next round.
        if ((phase == 1 || phase == 2) && lastScore != 0 && stateTime < 500) {
            // LAST SCORE
            Sprite digVal = (lastBanked) ? largeDigit : smallDigit;

            int resScore = lastScore;
            int digStartX = dial.x + dial.width - digVal.width;
            for (int i = resScore; i > 0; i /= 10) {
                digStartX += digVal.width;
            }
            do {
                digVal.setFrame(resScore % 10);
                digVal.setPosition(digStartX, bottomBar.y + 40 - (dial.height + digVal.height) / 2);
                digVal.paint(g);
                resScore /= 10;
                digStartX -= digVal.width;
            } while (resScore > 0);
            // end LAST SCORE
        }
    }

    private void drawResult(Graphics g) {
        if (!paused) {
            // Up to two text ids; -1 leaves a slot empty.
            int[] msgIds = {-1, -1};

            if (phase == 0) {
                msgIds[0] = 139;
                if (Resources.soundMode == 1 || Resources.soundMode == 2) {
                    msgIds[1] = 140;
                }
            } else if (phase == 2) {
                msgIds[0] = 141;
                int scVal = totalScore;
                // Moves half a digit right per digit to centre the number; with even width w and
                // three digits the left edges land at w/2 right of centre, then w/2 and 3w/2 left
                // of it.
                int digStartX = (Screen.getWidth() / 2 - largeDigit.width);
                for (int i = scVal; i > 0; i /= 10) {
                    digStartX += largeDigit.width / 2;
                }
                do {
                    largeDigit.setFrame(scVal % 10);
                    largeDigit.setPosition(digStartX, Screen.getHeight() / 3 + 1);
                    largeDigit.paint(g);
                    scVal /= 10;
                    digStartX -= largeDigit.width;
                } while (scVal > 0);
            } else  if (phase == 3) {
                msgIds[0] = 119;
            }

            for (int i = 0; i < 2; ++i) {
                if (msgIds[i] == -1) {
                    continue;
                }
                // The first line ends at one third of the height and the second starts just below
                // it; the phase 2 score digits use the second slot's height.
                int my = 0;
                if (i == 0) {
                    my = Screen.getHeight() / 3 - Gfx.getFontHeight(0);
                } else {
                    my = Screen.getHeight() / 3 + 1;
                }
                Gfx.setFont(0);
                int tlen = Gfx.stringWidth(Screen.textData, Resources.getTextOffset(msgIds[i]));
                Gfx.drawString(g, Screen.textData, Resources.getTextOffset(msgIds[i]), (Screen.getWidth() - tlen) / 2, my, 0, Graphics.TOP | Graphics.LEFT);
            }

        }
    }

    private void drawScore(Graphics g) {
        int scVal = totalScore;
        // Right-aligned in the top-right corner and drawn from the last digit leftward; the
        // do-while draws a single 0 for a zero score.
        int digStartX = Screen.getWidth() - largeDigit.width;
        do {
            largeDigit.setFrame(scVal % 10);
            largeDigit.setPosition(digStartX, 0);
            largeDigit.paint(g);
            scVal /= 10;
            digStartX -= largeDigit.width;
        } while (scVal > 0);

        headerLabel.setFrame(Resources.getHeaderFrame());
        headerLabel.setPosition(Screen.getWidth() - headerLabel.width, largeDigit.height + 2);
        headerLabel.paint(g);

        // the last character of the round text shows the number of rounds left
        if (phase == 1) {
            Gfx.setFont(0);
            int msgId = 142;
            int strIdx = Resources.getTextOffset(msgId);
            // Offset of the last byte of text 142, where the round digit goes.
            int tIdx = strIdx + Gfx.stringLength(Screen.textData, strIdx) - 1;
            // roundCount runs 0 to 9 in phase 1, so this writes '9' down to '0'; the byte stays
            // changed in the shared Screen.textData buffer.
            Screen.textData[tIdx] = (byte) ('9' - roundCount);
            messageBox.paint(g);
        }
    }

    private void drawPauseOverlay(Graphics g) {
        if (!paused) {
            return;
        }

        int h = Screen.getHeight();
        int w = Screen.getWidth();
        // Covers the whole screen with pauseTile before the panel is drawn.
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

    /**
     * keys is read up to its first 0, so it must hold a 0 terminator.
     */
    public void handleKeys(int[] keys) {
        int ck;
        int i = 0;

        while ((ck = keys[i]) != 0) {
            int j;
            // While paused, the first key goes to pausePanel and handling returns, so later keys
            // in the array are dropped.
            if (paused) {
                pausePanel.handleKey(ck);
                if (quitAsked) {
                    // The three codes act as back: on the quit panel they return to the pause
                    // panel, on the pause panel they resume.
                    if (ck == 4194304 || ck == 16777216 || ck == 8388608) {
                        quitAsked = false;
                        statusMessage.initLabel(true, 45);
                        bannerMessage.initLabel(false, 62);
                    } else if (ck == 2097152) {
                        // Confirming quit ends the game with won set to true.
                        endGame(true);
                    }
                } else if (ck == 4194304 || ck == 16777216 || ck == 8388608) {
                    paused = false;
                    statusMessage.initLabel(true, 117);
                    bannerMessage.initLabel(false, -1);
                    // Leaving the pause drops the banner; pause() creates a new one next time.
                    bannerMessage = null;
                } else if (ck == 2097152) {
                    quitAsked = true;
                    statusMessage.initLabel(true, 48);
                    bannerMessage.initLabel(false, 47);
                }
                return;
            } else {
                // Phase 3 excludes the pause keys, so any key ends the game there.
                if ((ck == 4194304 || ck == 16777216 || ck == 8388608) && phase != 3) {
                    pause();
                } else if (phase == 0) {
                    if (ck == 512) {
                        phase = 1;
                        phaseTime = 0;
                    }
                } else if (phase == 1) {
                    // A key only starts an animation while none is running; levelKeys[0] is 0, the
                    // terminator, so no key selects index 0.
                    if (levelIndex == 0) {
                        for (j = 0; j < levelKeys.length; ++j) {
                            if (ck == levelKeys[j]) {
                                levelIndex = j;
                                levelTime = 0;
                            }
                        }
                    }
                } else if (phase == 3) {
                    endGame(false);
                }
            }

            i++;
        }
    }

    /**
     * Advances the timers by Screen.frameDelta; while paused nothing moves.
     */
    public boolean update() {
        if (paused) {
            return !stopped;
        }
        phaseTime += Screen.frameDelta;

        if (phase == 1) {
            countdownTime += Screen.frameDelta;
            stateTime += Screen.frameDelta;
            levelTime += Screen.frameDelta;

            if (levelIndex != 0 && levelTime > levelDurations[levelIndex]) {
                // Only an animation started after the current round began scores, since then
                // levelTime is below stateTime; one carried over from the previous round ends
                // without points.
                if (levelTime < stateTime) {
                    levelPlayCounts[levelIndex] += 1;
                    // Diminishing reward: level 1 scores 80 / 7 = 11 on its first completion and
                    // 80 / 9 = 8 on its third; the floor of 1 keeps late plays worth something.
                    int score = (levelScores[levelIndex] * 4) / (levelPlayCounts[levelIndex] + 6);
                    if (score <= 0) {
                        score = 1;
                    }
                    pendingScore += score;
                }

                levelIndex = 0;
                levelTime = 0;
            }

            // Round over: the bonus is banked only if no animation is mid-play, otherwise it is
            // shown small and lost.
            if (countdownTime > 1500) {
                lastScore = computeBonus();
                if (levelIndex == 0) {
                    totalScore += computeBonus();
                    Resources.playSound(Resources.SOUND_GOOD);
                    lastBanked = true;
                } else {
                    Resources.playSound(Resources.SOUND_BAD);
                    lastBanked = false;
                }
                pendingScore = 0;
                countdownTime = -1500;
                stateTime = 0;
                roundCount += 1;
                // After ten rounds the final score phase starts.
                if (roundCount >= 10) {
                    phase = 2;
                    phaseTime = 0;
                }
            }
        } else if (phase == 2) {
            levelIndex = 0;
            if (phaseTime >= 3500) {
                phase = 3;
                phaseTime = 0;
            }
        }
        return !stopped;
    }

    private int computeBonus() {
        // Grows faster than linearly: 11 pending points give 121 + 143 = 264.
        return (pendingScore * pendingScore) + (13 * pendingScore);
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
        return won;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void pause() {
        // Repeated calls while paused do nothing.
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
