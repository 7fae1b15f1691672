/*
 * Runs the game: start() builds the intro scene and launches a thread whose loop updates and
 * post-updates the scene chosen by sceneId, then repaints, giving each frame at least 50 ms. Key
 * presses are kept in lastKey, which scenes read through getLastKey, with the 5 key and directions
 * rewritten to negative codes. hideNotify sets suspended and pauses the music, and the next key
 * press clears it and restarts the remembered track. Scenes and music live in static fields, so
 * endIntro and returnToMenu drop the old scene, set sceneId to 0 and then build the menu.
 */
package unnamed;

import com.calrero.midlet.Main;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable
{
    public boolean running;
    public boolean paused;
    public boolean suspended;
    public Thread gameThread;
    private static int lastKey; // may be negative for special keys
    /**
     * 1 is introScreen, 3 is menuScreen and 4 is gameScreen. Any other value draws a white screen
     * and updates nothing.
     */
    public static byte sceneId = 0;
    public static int screenWidth;
    public static int screenHeight;
    public static MenuScreen menuScreen;
    public static IntroScreen introScreen;
    public static GameScreen gameScreen;
    public static SoundPlayer musicPlayer;
    public static SaveState saveState;
    public static SaveStore saveStore;
    public static int volumeSetting;
    public static GameCanvas instance;
    /**
     * Name of the track that was playing when the canvas was hidden; keyPressed reloads it on
     * resume.
     */
    public String pendingMusic;
    /**
     * Result of getGameAction for the latest press; keyReleased does not reset it.
     */
    public static int gameAction = 0;

    public GameCanvas(Main midlet)
    {
        instance = this;
        musicPlayer = new SoundPlayer(null, false, null);
        // The size is fixed here and not read from the canvas, so with 320 the minimum-height
        // check below never changes anything.
        screenWidth = 240;
        screenHeight = 320;
        if (screenHeight < 204) {
            screenHeight = 208;
        }
    }

    /**
     * The intro scene is created before the thread starts because the first update already calls
     * introScreen.
     */
    public final void start()
    {
        running = true;
        paused = false;
        showIntroScreen();
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final void paint(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);

        switch (sceneId) {
        case 1: // title screen
            introScreen.paint(g);
            break;

        case 3:
            menuScreen.draw(g);
            break;

        case 4: // battle scene
            gameScreen.render(g);
            break;
        }

        if (suspended) {
            g.setColor(0x000000);
            // The banner is the font height plus 10 px above and below, centred vertically.
            g.fillRect(0, screenHeight / 2 - 10, screenWidth, GameText.defaultFont.getHeight() + 20);
            g.setColor(0xFFFFFF);
            g.drawString("暂停", screenWidth / 2, screenHeight / 2,
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final void hideNotify()
    {
        // fileName is remembered before pausing; if it is null, resuming starts no music.
        suspended = true;
        if (musicPlayer != null) {
            pendingMusic = musicPlayer.fileName;
            musicPlayer.pause();
        }
    }

    public final void showNotify()
    {
    }

    public final void keyPressed(int keyCode)
    {
        // While the banner is shown, a key press only resumes. Music restarts looping from
        // pendingMusic, if a track had started, and the key itself is not recorded.
        if (suspended) {
            suspended = false;
            if (musicPlayer != null) {
                musicPlayer.release();
            }

            Player player;
            if (pendingMusic != null && (player = loadPlayer(pendingMusic)) != null) {
                if (musicPlayer == null) {
                    musicPlayer = new SoundPlayer(null, true, null);
                } else {
                    musicPlayer.looping = true;
                }

                musicPlayer.attach(player, null);
                musicPlayer.start();
            }
            return;
        }
        // The raw code is stored first and then overridden: the 5 key becomes -5, and whatever
        // getGameAction maps to UP, DOWN, LEFT or RIGHT becomes -1, -2, -3 or -4, so a digit key
        // and an arrow with the same action read the same. For example, a key mapped to UP is
        // stored as -1 even if it is a digit.
        lastKey = keyCode;
        gameAction = getGameAction(keyCode);
        if (lastKey == KEY_NUM5) {
            lastKey = -5;
        }
        switch (gameAction) {
        case UP:
            lastKey = -1;
            break;
        case DOWN:
            lastKey = -2;
            break;
        case RIGHT:
            lastKey = -4;
            break;
        case LEFT:
            lastKey = -3;
            break;
        }
        // Any recorded press clears paused, so the loop goes back to updating and repainting.
        paused = false;
    }

    public final void keyReleased(int keyCode)
    {
        // Any release clears the key, so scenes see a key only while it is held.
        lastKey = 0;
    }

    public static void clearKey()
    {
        lastKey = 0;
    }

    /**
     * serviceRepaints waits until paint has run, so a frame's painting finishes before the next
     * update starts.
     */
    private void refresh()
    {
        repaint();
        serviceRepaints();
    }

    private static void updateScenes()
    {
        switch (sceneId) {
        case 1:
            introScreen.update();
            break;

        case 3:
            menuScreen.update();
            break;

        case 4:
            gameScreen.updateScene();
            break;
        }
    }

    /**
     * Second pass of each frame, run on the same scene straight after updateScenes.
     */
    private static void postUpdateScenes()
    {
        switch (sceneId) {
        case 1:
            introScreen.step();
            break;

        case 3:
            menuScreen.tick();
            break;

        case 4:
            gameScreen.logicTick();
            break;
        }
    }

    public final void run()
    {
        try {
            while (running) {
                long startTime = System.currentTimeMillis();
                // paused stops both update and repaint. suspended stops only the updates, so the
                // pause banner still gets painted.
                if (!paused) {
                    if (!suspended) {
                        updateScenes();
                        postUpdateScenes();
                    }
                    refresh();
                }

                long elapsed;
                // Frame pacing: a frame whose work takes 20 ms sleeps 30 ms, giving about 20
                // frames a second, and a frame longer than 50 ms is followed at once by the next.
                if ((elapsed = System.currentTimeMillis() - startTime) < 50L) {
                    try {
                        Thread.sleep(50L - elapsed);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // An exception escaping a scene lands here, outside the loop, so it ends the game
            // thread.
            e.printStackTrace();
        }
    }

    public static int getLastKey()
    {
        return lastKey;
    }

    /**
     * Strips one leading slash or backslash and loads from the jar root. Names ending in .wav get
     * the WAV type and any other name is treated as MIDI, so "\0.mid" loads "/0.mid" as
     * audio/midi. Errors inside the try print and return null, but an empty name throws at charAt
     * before the try.
     */
    public static Player loadPlayer(String s)
    {
        if (s.charAt(0) == '/' || s.charAt(0) == '\\') {
            s = s.substring(1);
        }

        try {
            InputStream in = instance.getClass().getResourceAsStream("/" + s);
            if (s.endsWith(".wav")) {
                return Manager.createPlayer(in, "audio/x-wav");
            } else {
                return Manager.createPlayer(in, "audio/midi");
            }
        } catch (Exception e) {
            System.out.println("getImage err:" + e + " filename=" + s);
            return null;
        }
    }

    private static void showIntroScreen()
    {
        introScreen = new IntroScreen();
        sceneId = 1;
    }

    private static void showMenuScreen()
    {
        menuScreen = new MenuScreen();
        sceneId = 3;
    }

    public static void endIntro()
    {
        // Scene 0 paints nothing, so a repaint on the event thread never meets the dropped scene.
        sceneId = 0;
        introScreen = null;
        System.gc();
        showMenuScreen();
    }

    /**
     * Drops the game scene, shows a new menu, then replaces any music with "0.mid" looping. If
     * that track cannot be loaded, the menu stays silent.
     */
    public static void returnToMenu()
    {
        try {
            sceneId = 0;
            gameScreen = null;
            System.gc();
            showMenuScreen();

            if (musicPlayer != null) {
                musicPlayer.release();
            }

            Player player;
            if ((player = loadPlayer("0.mid")) == null) {
                return;
            }

            if (musicPlayer == null) {
                musicPlayer = new SoundPlayer(null, true, null);
            } else {
                musicPlayer.looping = true;
            }

            musicPlayer.attach(player, null);
            musicPlayer.start();
            // Recording the name lets hideNotify and keyPressed replay this track after a suspend.
            musicPlayer.fileName = "0.mid";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loop sees running as false and exits after its current frame.
     */
    public final void stop()
    {
        try {
            if (musicPlayer != null) {
                musicPlayer.release();
            }
            musicPlayer = null;
            running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
