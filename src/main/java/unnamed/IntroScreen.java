/*
 * Runs the startup sequence shown before the menu. A first screen waits for one of two keys that
 * pick a volume of 50 or 0, a short animation is drawn from the digits images, and a logo screen
 * waits for any key. Then text crawls over black, an iris opens onto a large picture built from up
 * to eight pieces that pans in stages, and a closing iris with a last text hands over through
 * GameCanvas.endIntro. step advances the counters, update reads GameCanvas's last key to change
 * music, fast-forward or skip, and paint draws from the counters while also changing some of them.
 * phase is a state number for 0 to 2 and a frame counter from 3 on, and stage is derived from it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class IntroScreen {

    private Image logoMain;
    private Image logoPart1;
    private Image logoPart2;
    private Image logoPart3;
    private Image logoPart4;
    private Image logoPart5;
    private Image logoPart6;
    private Image logoPart7;
    private Image logoPart8;
    public static Image okImage;
    public static Image anziImage;
    public static boolean running;
    /**
     * Counts steps up to 40 and holds there while phase is 0, then runs on through phases 1 and 2,
     * where paint uses it for the animation progress (timer - 40) and for the logo blink; capped
     * at 10000.
     */
    public int timer;
    /**
     * 0 waits for the volume key, 1 plays the animation and 2 shows the logo; from 3 it counts one
     * per step, and the text crawl, iris, stages and automatic fade are all timed from it.
     */
    public int phase;
    /**
     * Iris size, where each unit is 8 pixels horizontally and 10 vertically; it is incremented in
     * paint, so it follows frames rather than steps.
     */
    public int wipeStep;
    /**
     * Stays 0 until the closing fade starts, then counts once per step; the last text shows from
     * 31 and the intro is left past 100.
     */
    public int fadeTimer;
    /**
     * Selects both the pan bounds in step and the picture pieces drawn in paint.
     */
    public int stage;
    /**
     * Top-left corner of the picture relative to the screen; step moves it by fixed amounts toward
     * each stage's bounds.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Static, so the images are shared; each constructor reloads all 11, and drawCountdown clears
     * them when the animation ends.
     */
    public static Image[] digits = new Image[11];
    public static int curtainStep = 0;

    public IntroScreen() {
        running = true;
        timer = 0;
        phase = 0;
        wipeStep = 0;
        fadeTimer = 0;
        stage = 0;
        offsetX = 0;
        offsetY = 0;
        for (int i = 0; i < 11; ++i) {
            digits[i] = loadImage(i + ".png");
        }
    }

    /**
     * A leading slash makes the resource name absolute, so "3.png" is looked up as "/3.png"; names
     * already starting with a slash or a backslash are left as they are. Any failure is printed
     * and null is returned.
     */
    private static Image loadImage(String path) {
        if (!path.startsWith("/") && !path.startsWith("\\")) {
            path = "/" + path;
        }
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("getImage err: " + path);
        } catch (Exception e) {
            System.out.println("getImage err: " + path);
        }
        return null;
    }

    /**
     * Handles input for one tick from GameCanvas.getLastKey, clearing the key after a volume
     * choice, the logo key or a -7 skip so that those presses act once.
     */
    public final void update() {
        Player player;
        // The volume choice is accepted only once step has brought timer to 40, so the first
        // screen shows for at least 40 steps.
        if (timer > 39 && phase == 0) {
            switch (GameCanvas.getLastKey()) {
                default:
                    break;
                // -7 releases what was playing and loads joy_sound.mid without starting it, with
                // volume 0; -6 below loads and starts it at volume 50. Both cases move on to phase
                // 1.
                case -7:
                    try {
                        if (GameCanvas.musicPlayer != null) {
                            GameCanvas.musicPlayer.release();
                        }
                        player = GameCanvas.loadPlayer("joy_sound.mid");
                        if (player != null) {
                            if (GameCanvas.musicPlayer == null) {
                                GameCanvas.musicPlayer = new SoundPlayer(null, false, null);
                            } else {
                                GameCanvas.musicPlayer.looping = false;
                            }
                            GameCanvas.musicPlayer.attach(player, null);
                            
                            GameCanvas.musicPlayer.fileName = "joy_sound.mid";
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    // volumeSetting keeps the choice in GameCanvas, and setVolume copies it into
                    // SoundPlayer's shared static volume.
                    GameCanvas.volumeSetting = 0;
                    GameCanvas.musicPlayer.setVolume(GameCanvas.volumeSetting);
                    phase = 1;
                    GameCanvas.clearKey();
                    break;
                case -6:
                    try {
                        if (GameCanvas.musicPlayer != null) {
                            GameCanvas.musicPlayer.release();
                        }
                        player = GameCanvas.loadPlayer("joy_sound.mid");
                        if (player != null) {
                            if (GameCanvas.musicPlayer == null) {
                                GameCanvas.musicPlayer = new SoundPlayer(null, false, null);
                            } else {
                                GameCanvas.musicPlayer.looping = false;
                            }
                            GameCanvas.musicPlayer.attach(player, null);
                            GameCanvas.musicPlayer.start();
                            GameCanvas.musicPlayer.fileName = "joy_sound.mid";
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    GameCanvas.volumeSetting = 50;
                    GameCanvas.musicPlayer.setVolume(GameCanvas.volumeSetting);
                    phase = 1;
                    GameCanvas.clearKey();
                    break;
            }
        }
        if (phase >= 2) {
            int keyState;
            // keyState is assigned on every call with phase >= 2, because the first operand of the
            // non-short-circuit & is always evaluated. A reported key adds 3 to phase while the
            // text crawls (below 530) or at stage 7 past 1200, so with step's +1 the crawl moves 4
            // per tick, e.g. from 100 to 104. The phase >= 3 test stops the logo key from also
            // counting here.
            if (((keyState = GameCanvas.getLastKey()) != 0) & (phase >= 3)
                    && ((phase < 530) & (phase >= 2) || (stage == 7) & (phase > 1200))) {
                phase += 3;
            }
            // Any key on the logo screen replaces joy_sound.mid with looping 0.mid and starts the
            // crawl at phase 3. keyState still holds the key after clearKey, so the switch below
            // sees it too: a -7 press here goes from 3 straight to 500.
            if ((keyState != 0) & (phase == 2)) {
                try {
                    if (GameCanvas.musicPlayer != null) {
                        GameCanvas.musicPlayer.release();
                    }
                    player = GameCanvas.loadPlayer("0.mid");
                    if (player != null) {
                        if (GameCanvas.musicPlayer == null) {
                            GameCanvas.musicPlayer = new SoundPlayer(null, true, null);
                        } else {
                            GameCanvas.musicPlayer.looping = true;
                        }
                        GameCanvas.musicPlayer.attach(player, null);
                        GameCanvas.musicPlayer.start();
                        GameCanvas.musicPlayer.fileName = "0.mid";
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
                phase = 3;
                GameCanvas.clearKey();
            }
            switch (keyState) {
                default:
                    break;
                case -7:
                    // -7 skips one level per press, tested in this order. Past 1100, or with the
                    // fade running, it leaves the intro; from 501 to 1099 it starts the closing
                    // fade; from 3 to 499 it jumps to 500, where the opening iris begins. Testing
                    // the exit first stops a press that starts the fade from also ending the
                    // intro.
                    if (phase > 1100 || fadeTimer >= 1) {
                        releaseImages();
                    }
                    if ((phase > 500) & (phase < 1100) & (fadeTimer == 0)) {
                        fadeTimer = 1;
                        wipeStep = 0;
                    }
                    if ((phase < 500) & (phase > 2)) {
                        phase = 500;
                    }
                    GameCanvas.clearKey();
                    break;
            }
        }
    }

    /**
     * Exit point of the intro: drops the scroll images, asks for a collection and switches
     * GameCanvas to the menu.
     */
    private void releaseImages() {
        logoPart1 = null;
        logoPart2 = null;
        logoPart3 = null;
        logoPart4 = null;
        logoPart5 = null;
        logoPart6 = null;
        logoPart7 = null;
        logoPart8 = null;
        System.gc();
        GameCanvas.endIntro();
    }

    /**
     * Advances the counters by one tick and pans the picture; update and paint act on the values
     * it leaves.
     */
    public final void step() {
        // Outside phases 1 and 2 the timer stops at 40, so it waits there for the volume choice
        // and stays fixed once the crawl begins.
        if (timer < 40 || phase == 1 || phase == 2) {
            if (timer < 10000) {
                ++timer;
            }
        }
        // Once fadeTimer passes 1, phase stops moving; the step that sees fadeTimer at 1 still
        // advances it one last time.
        if ((phase >= 3) & (fadeTimer <= 1) & (phase < 10000)) {
            ++phase;
        }
        if (fadeTimer >= 1) {
            ++fadeTimer;
        }
        // stage advances whenever phase reaches a multiple of 70 from 550 on. Phase 560 gives
        // stage 1 and each further 70 adds one, so stage 7 begins at 980 and stage 8 at 1050.
        // Once phase has frozen (fadeTimer above 2 here), stage stays.
        if ((phase >= 550) & (phase % 70 == 0) & (fadeTimer <= 2)) {
            ++stage;
        }
        // The picture holds still from phase 3 to 29; a -7 jump to 500 skips this wait.
        if (phase < 30) {
            return;
        }
        // Each case moves the offsets by a fixed amount until a bound is passed, so a value can
        // overshoot. In stage 0, offsetY goes 0, -6, ..., -54 and then -60, since -54 is still
        // above -58. Each stage's moves fit within the 70 steps that the stage lasts.
        switch (stage) {
            default:
                break;
            case 0:
                if (offsetY > -58) {
                    offsetY -= 6;
                }
                break;
            case 1:
                if (offsetX > -330) {
                    offsetX -= 6;
                }
                break;
            case 2:
                // offsetX climbs from -330 and stops at -156, the first value not below -160,
                // while offsetY goes from -60 to -354 in 49 steps.
                if (offsetX < -160) {
                    offsetX += 6;
                }
                if (offsetY > -354) {
                    offsetY -= 6;
                }
                break;
            case 3:
                if (offsetX < -60) {
                    offsetX += 6;
                }
                if (offsetY > -600) {
                    offsetY -= 6;
                }
                break;
            case 4:
                // Moves 8 per step: offsetX goes from -60 to -484, while offsetY, already at -600
                // from stage 3, stays.
                if (offsetX > -480) {
                    offsetX -= 8;
                }
                if (offsetY > -600) {
                    offsetY -= 8;
                }
                break;
            case 5:
                // scroll vertically first, then horizontally
                if (offsetY > -850) {
                    offsetY -= 6;
                    break;
                }
                // offsetY reaches -852 after 42 steps, then offsetX goes from -484 to -406 in 13
                // more.
                if (offsetX < -410) {
                    offsetX += 6;
                }
                break;
            case 6:
                // offsetY is already past -850 from stage 5, so only offsetX moves, from -406 to
                // -70.
                if (offsetY > -850) {
                    offsetY -= 6;
                    break;
                }
                if (offsetX < -72) {
                    offsetX += 6;
                }
                break;
            case 7:
                // offsetX moves only while above -69, which the -70 left by stage 6 is not;
                // offsetY goes from -852 to -1236 in 64 steps. Stage 8 and later match no case, so
                // the pan ends there.
                if (offsetX > -69) {
                    --offsetX;
                }
                if (offsetY <= -1236) {
                    break;
                }
                offsetY -= 6;
                break;
        }
    }

    /**
     * Draws the current screen from timer, phase, stage, the offsets and fadeTimer. It also
     * changes state: it advances wipeStep, moves phase from 1 to 2, starts the fade at 1100 and
     * calls releaseImages.
     */
    public final void paint(Graphics graphics) {
        // White base: drawCountdown paints black over it, and from phase 3 the picture pieces are
        // drawn on it.
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (timer < 30) {
            drawCountdown(graphics, 0, 0);
        } else if ((timer >= 30) & (phase == 0)) {
            drawCountdown(graphics, 1, 0);
        }
        // drawCountdown moves phase to 2 at progress 60 (timer 100); since the phase 2 check comes
        // next, the logo is drawn in that same frame.
        if (phase == 1) {
            drawCountdown(graphics, 2, timer - 40);
        }
        if (phase == 2) {
            if (logoMain == null) {
                logoMain = loadImage("/logo3.png");
            }
            if (anziImage == null) {
                anziImage = loadImage("/anzi.png");
            }
            if (okImage == null) {
                okImage = loadImage("/ok.png");
            }
            // Anchor 3 is HCENTER|VCENTER and 33 is HCENTER|BOTTOM. The second image blinks: it is
            // drawn while timer % 9 is 0 to 4, so for 5 ticks in every 9.
            graphics.drawImage(logoMain, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            if (timer % 9 < 5) {
                graphics.drawImage(anziImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 4, 33);
            }
        }
        if (phase >= 3) {
            if (anziImage != null) {
                anziImage = null;
            }
            if (logoMain != null) {
                logoMain = null;
            }
            // Pieces sit at fixed places relative to offsetX/offsetY: part1 at y 0, part2 at (240,
            // 58), part3 at 393, part4 at 655, part5 at (400, 655), part6 at (399, 894), part7 at
            // 894 and part8 at (72, 1133). Anchor 0 places each one by its top-left corner. Pieces
            // load when a stage first needs them and are nulled in later stages.
            if (stage < 3) {
                if (logoPart1 == null) {
                    logoPart1 = loadImage("/logo4-1.png");
                }
                if (logoPart2 == null) {
                    logoPart2 = loadImage("/logo4-2.png");
                }
                if (logoPart3 == null) {
                    logoPart3 = loadImage("/logo4-3.png");
                }
                if (logoPart4 == null) {
                    logoPart4 = loadImage("/logo4-4.png");
                }
                graphics.drawImage(logoPart1, offsetX, offsetY, 0);
                graphics.drawImage(logoPart2, offsetX + 240, offsetY + 58, 0);
                graphics.drawImage(logoPart3, offsetX, offsetY + 378 + 15, 0);
                graphics.drawImage(logoPart4, offsetX, offsetY + 378 + 247 + 30, 0);
            }
            if (stage == 3) {
                if (logoPart2 != null) {
                    logoPart2 = null;
                }
                graphics.drawImage(logoPart1, offsetX, offsetY, 0);
                graphics.drawImage(logoPart3, offsetX, offsetY + 378 + 15, 0);
                graphics.drawImage(logoPart4, offsetX, offsetY + 378 + 247 + 30, 0);
                // part7 is loaded only here, and stages 4 and later draw it without loading it.
                if (logoPart7 == null) {
                    logoPart7 = loadImage("/logo4-7.png");
                }
                graphics.drawImage(logoPart7, offsetX, offsetY + 378 + 247 + 229 + 40, 0);
            }
            if ((stage >= 4) & (stage < 7)) {
                if (logoPart1 != null) {
                    logoPart1 = null;
                }
                graphics.drawImage(logoPart3, offsetX, offsetY + 378 + 15, 0);
                graphics.drawImage(logoPart4, offsetX, offsetY + 378 + 247 + 30, 0);
                graphics.drawImage(logoPart7, offsetX, offsetY + 378 + 247 + 229 + 40, 0);
                if (logoPart5 == null) {
                    logoPart5 = loadImage("/logo4-5.png");
                }
                if (logoPart6 == null) {
                    logoPart6 = loadImage("/logo4-6.png");
                }
                graphics.drawImage(logoPart5, offsetX + 400, offsetY + 378 + 247 + 30, 0);
                graphics.drawImage(logoPart6, offsetX + 399, offsetY + 378 + 247 + 229 + 40, 0);
            }
            if (stage == 6) {
                if (logoPart5 != null) {
                    logoPart5 = null;
                }
                graphics.drawImage(logoPart6, offsetX + 399, offsetY + 378 + 247 + 229 + 40, 0);
                graphics.drawImage(logoPart7, offsetX, offsetY + 378 + 247 + 229 + 40, 0);
                // part8 is loaded only here, and stages 7 and later draw it without loading it.
                if (logoPart8 == null) {
                    logoPart8 = loadImage("/logo4-8.png");
                }
                graphics.drawImage(logoPart8, offsetX + 72, offsetY + 378 + 247 + 229 + 229 + 50, 0);
            }
            if (stage >= 7) {
                if (logoPart4 != null) {
                    logoPart4 = null;
                }
                if (logoPart6 != null) {
                    logoPart6 = null;
                }
                graphics.drawImage(logoPart7, offsetX, offsetY + 378 + 247 + 229 + 40, 0);
                graphics.drawImage(logoPart8, offsetX + 72, offsetY + 378 + 247 + 229 + 229 + 50, 0);
            }
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Below 500 the picture is covered in black while text crawls up one pixel per phase.
            // tipList[15] sits at screenHeight - 30 - phase, e.g. 190 on a 320-pixel screen at
            // phase 100; from 400, tipList[16] starts at screenHeight/2 + 40.
            if (phase < 500) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (phase < 400) {
                    GameText.setMessage(GameText.tipList[15], GameCanvas.screenWidth - 40);
                    GameText.drawMessage(graphics, GameCanvas.screenWidth >> 1,
                            GameCanvas.screenHeight - 30 - phase, 30,
                            GameCanvas.screenHeight - 60, 17);
                } else {
                    GameText.setMessage(GameText.tipList[16], GameCanvas.screenWidth - 20);
                    GameText.drawMessage(graphics, GameCanvas.screenWidth >> 1,
                            GameCanvas.screenHeight / 2 + 40 - phase + 400,
                            GameCanvas.screenHeight / 2 - 40, 80, 17);
                }
            } else if (phase < 530 && fadeTimer == 0) {
                // From 500 to 529 the black bars open around a centre window that grows 16 pixels
                // wider and 20 taller per frame; at wipeStep 5 the window is 80 by 100.
                ++wipeStep;
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth / 2 - wipeStep * 8,
                        GameCanvas.screenHeight);
                graphics.fillRect(0, 0, GameCanvas.screenWidth,
                        GameCanvas.screenHeight / 2 - wipeStep * 10);
                graphics.fillRect(GameCanvas.screenWidth / 2 + wipeStep * 8, 0,
                        GameCanvas.screenWidth / 2, GameCanvas.screenHeight);
                graphics.fillRect(0, GameCanvas.screenHeight / 2 + wipeStep * 10,
                        GameCanvas.screenWidth, GameCanvas.screenHeight / 2);
            }
            // Reset so the closing iris starts from zero when the fade begins at 1100; a fade
            // started by -7 is reset in update instead.
            if (phase == 580) {
                wipeStep = 0;
            }
            // Without a skip the fade starts here, 50 phase after stage 8 begins at 1050.
            if (phase == 1100) {
                fadeTimer = 1;
            }
            if (fadeTimer > 0) {
                // Closing iris: bars grow in from every edge, wipeStep times 8 at the sides and
                // times 10 at top and bottom, e.g. 96 and 120 at wipeStep 12. They stop growing
                // once fadeTimer reaches 30.
                if (fadeTimer < 30) {
                    ++wipeStep;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, wipeStep * 8, GameCanvas.screenHeight);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, wipeStep * 10);
                graphics.fillRect(GameCanvas.screenWidth - wipeStep * 8, 0,
                        GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.fillRect(0, GameCanvas.screenHeight - wipeStep * 10,
                        GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
            if (fadeTimer > 30) {
                // tipList[17] starts at screenHeight/2 + 39 when fadeTimer is 31 and rises one
                // pixel per step.
                GameText.setMessage(GameText.tipList[17], GameCanvas.screenWidth - 20);
                GameText.drawMessage(graphics, GameCanvas.screenWidth / 2,
                        GameCanvas.screenHeight / 2 + 40 - fadeTimer + 30,
                        GameCanvas.screenHeight / 2 - 40, 80, 17);
            }
            // Past fadeTimer 100 the intro hands over to the menu.
            if (fadeTimer > 100) {
                releaseImages();
            }
            // Anchor 40 is RIGHT|BOTTOM, which pins the label to the bottom-right corner; it is
            // drawn last so no overlay covers it.
            GameText.drawOutlinedText(graphics, "跳过", GameCanvas.screenWidth - 1,
                    GameCanvas.screenHeight - 1, 40, 0, 0xFFFFFF);
        }
    }

    /**
     * Clears to black and draws one of three screens. 0 shows digits[0] at top centre and
     * digits[3] centred; 1 adds digits[8] at the bottom-left (anchor 36, LEFT|BOTTOM). 2 plays a
     * sequence keyed by progress in windows of five over three slots, left, centre and right,
     * spaced by the width of digits[3] plus 3 pixels, with digits[9] drawn centred beneath them.
     */
    private void drawCountdown(Graphics graphics, int countdownPhase, int progress) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (countdownPhase != 2) {
            graphics.drawImage(digits[0], GameCanvas.screenWidth >> 1, 0, 17);
            graphics.drawImage(digits[3], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }
        if (countdownPhase == 1) {
            graphics.drawImage(digits[8], 0, GameCanvas.screenHeight, 36);
        }
        if (countdownPhase == 2) {
            graphics.drawImage(digits[9], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
            if (progress < 15) {
                graphics.drawImage(digits[3], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                graphics.drawImage(digits[1], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
                graphics.drawImage(digits[2], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
            }
            if ((progress >= 15) & (progress < 20)) {
                graphics.drawImage(digits[1], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
                graphics.drawImage(digits[2], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
                // progress % 3 is 0 or 1 on two frames in three, drawing digits[10], and 2 on the
                // third, drawing digits[7]: progress 15 and 16 show 10, and 17 shows 7.
                if (progress % 3 < 2) {
                    graphics.drawImage(digits[10], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                } else if (progress % 3 < 4) {
                    graphics.drawImage(digits[7], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                } else if (progress % 3 < 6) {
                    graphics.drawImage(digits[6], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                }
            }
            // This window draws only when progress % 3 < 2, so frames 20 and 23 show just
            // digits[9]. In the side slots 10, 7 and 6 are stacked with 6 on top.
            if ((progress >= 20) & (progress < 25) && progress % 3 < 2) {
                graphics.drawImage(digits[10], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
                graphics.drawImage(digits[10], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                graphics.drawImage(digits[10], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
                graphics.drawImage(digits[7], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                graphics.drawImage(digits[7], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
                graphics.drawImage(digits[6], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                graphics.drawImage(digits[6], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
            }
            if ((progress >= 25) & (progress < 30)) {
                if (progress % 3 < 2) {
                    graphics.drawImage(digits[10], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                    graphics.drawImage(digits[10], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
                    graphics.drawImage(digits[10], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
                } else if (progress % 3 < 4) {
                    graphics.drawImage(digits[7], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                    graphics.drawImage(digits[6], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
                    graphics.drawImage(digits[7], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
                } else if (progress % 3 < 6) {
                    graphics.drawImage(digits[6], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                    graphics.drawImage(digits[7], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
                    graphics.drawImage(digits[6], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
                }
            }
            // The centre slot holds digits[3] while the side slots cycle as above.
            if ((progress >= 30) & (progress < 35)) {
                graphics.drawImage(digits[3], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
                if (progress % 3 < 2) {
                    graphics.drawImage(digits[10], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                    graphics.drawImage(digits[10], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
                } else if (progress % 3 < 4) {
                    graphics.drawImage(digits[7], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                    graphics.drawImage(digits[7], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
                } else if (progress % 3 < 6) {
                    graphics.drawImage(digits[6], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                    graphics.drawImage(digits[6], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
                }
            }
            if ((progress >= 35) & (progress < 40)) {
                graphics.drawImage(digits[3], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
                graphics.drawImage(digits[5], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                if (progress % 3 < 2) {
                    graphics.drawImage(digits[10], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
                } else if (progress % 3 < 4) {
                    graphics.drawImage(digits[7], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
                } else if (progress % 3 < 6) {
                    graphics.drawImage(digits[6], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
                }
            }
            // The final arrangement 5, 3, 4 holds from progress 40 until 60.
            if (progress >= 40) {
                graphics.drawImage(digits[5], GameCanvas.screenWidth / 2 - digits[3].getWidth() - 3, GameCanvas.screenHeight / 2, 3);
                graphics.drawImage(digits[3], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
                graphics.drawImage(digits[4], GameCanvas.screenWidth / 2 + digits[3].getWidth() + 3, GameCanvas.screenHeight / 2, 3);
            }
            // At 60 the shared images are dropped and phase becomes 2; only a new IntroScreen
            // reloads them.
            if (progress >= 60) {
                for (int i = 0; i < 11; ++i) {
                    digits[i] = null;
                }
                phase = 2;
            }
        }
    }
}
