package unnamed;

import com.calrero.midlet.Main;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Drives the frame loop and routes paint, update and keys to the scene chosen by sceneId.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    public boolean skipUpdate;
    public boolean paused;
    public boolean paused2;
    public Thread m_pGameThread;
    private static int lastKey; // may be negative for special keys
    /**
     * 1 is titleScene, 3 is gameScene and 4 is battleScene. Any other value draws a white screen
     * and updates nothing.
     */
    public static byte sceneId = 0;
    public static int screenWidth;
    public static int screenHeight;
    public static MenuScreen gameScene;
    public static IntroScreen titleScene;
    public static GameScreen battleScene;
    public static SoundPlayer musicPlayer;
    public static SaveState fallbackScene;
    public static SaveStore saveManager;
    public static int counter;
    public static GameCanvas instance;
    public String pendingMusic;
    public static int gameAction = 0;

    public GameCanvas(Main midlet)
    {
        instance = this;
        musicPlayer = new SoundPlayer(null, false, null);
        // The screen size is fixed here rather than taken from the canvas.
        screenWidth = 240;
        screenHeight = 320;
        if (screenHeight < 204) {
            screenHeight = 208;
        }
    }

    public final void start()
    {
        skipUpdate = true;
        paused = false;
        // The title scene is set before the thread starts, so the first frame already has a scene.
        showTitleScene();
        m_pGameThread = new Thread(this);
        m_pGameThread.start();
    }

    public final void paint(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);

        switch (sceneId) {
        case 1: // title screen
            titleScene.paint(g);
            break;

        case 3:
            gameScene.draw(g);
            break;

        case 4: // battle scene
            battleScene.render(g);
            break;
        }

        if (paused2) {
            g.setColor(0x000000);
            // The banner is the font height plus 10 px above and below, centred vertically. 17 is
            // HCENTER | TOP.
            g.fillRect(0, screenHeight / 2 - 10, screenWidth, GameText.defaultFont.getHeight() + 20);
            g.setColor(0xFFFFFF);
            g.drawString("暂停", screenWidth / 2, screenHeight / 2, 17);
        }
    }

    public final void hideNotify()
    {
        // Stops updates and remembers the track, so the next key press can restart it.
        paused2 = true;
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
        if (paused2) {
            paused2 = false;
            if (musicPlayer != null && musicPlayer != null) {
                musicPlayer.release();
            }

            Player musicPlayer2;
            if (pendingMusic != null && (musicPlayer2 = loadPlayer(pendingMusic)) != null) {
                if (musicPlayer == null) {
                    musicPlayer = new SoundPlayer(null, true, null);
                } else {
                    musicPlayer.looping = true;
                }

                musicPlayer.attach(musicPlayer2, null);
                musicPlayer.start();
            }
            return;
        }
        lastKey = keyCode;
        gameAction = getGameAction(keyCode);
        // Directions and key 5 are reported as -1 up, -2 down, -3 left, -4 right and -5. Other
        // keys keep their code.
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
        paused = false;
    }

    public final void keyReleased(int keyCode)
    {
        // Any release clears the key, even if another key is still held.
        lastKey = 0;
    }

    public static void clearKey()
    {
        lastKey = 0;
    }

    private void refresh()
    {
        repaint();
        // serviceRepaints blocks until paint returns, so painting never overlaps the next update.
        serviceRepaints();
    }

    private static void updateScenes()
    {
        switch (sceneId) {
        case 1:
            titleScene.update();
            break;

        case 3:
            gameScene.update();
            break;

        case 4:
            battleScene.updateScene();
            break;
        }
    }

    private static void postUpdateScenes()
    {
        switch (sceneId) {
        case 1:
            titleScene.step();
            break;

        case 3:
            gameScene.tick();
            break;

        case 4:
            battleScene.logicTick();
            break;
        }
    }

    public final void run()
    {
        try {
            while (skipUpdate) {
                long startTime = System.currentTimeMillis();
                // paused stops both update and repaint. paused2 stops only the updates, so the
                // pause banner still gets painted.
                if (!paused) {
                    if (!paused2) {
                        // Each frame, the scene gets its update and then its second tick, in that
                        // order.
                        updateScenes();
                        postUpdateScenes();
                    }
                    refresh();
                }

                long elapsed;
                // Frames are paced to at least 50 ms, so a 30 ms update sleeps 20 ms. Slower
                // frames run back to back.
                if ((elapsed = System.currentTimeMillis() - startTime) < 50L) {
                    try {
                        Thread.sleep(50L - elapsed);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getLastKey()
    {
        return lastKey;
    }

    public static Player loadPlayer(String s)
    {
        // s must be non-empty, because this check runs outside the try. One leading slash or
        // backslash is dropped, then "/" is prefixed so the lookup starts at the JAR root.
        if (s.charAt(0) == '/' || s.charAt(0) == '\\') {
            s = s.substring(1);
        }

        try {
            InputStream in = instance.getClass().getResourceAsStream("/" + s);
            // Only .wav names are played as WAV, and every other name goes to the MIDI player. Any
            // failure yields null.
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

    private static void showTitleScene()
    {
        titleScene = new IntroScreen();
        sceneId = 1;
    }

    private static void showGameScene()
    {
        gameScene = new MenuScreen();
        sceneId = 3;
    }

    public static void resetToGameScene()
    {
        // Scene 0 paints nothing, so a repaint on the event thread never meets the dropped scene.
        sceneId = 0;
        titleScene = null;
        // The title scene is dropped before collecting, so its memory can be reclaimed before
        // MenuScreen is built.
        System.gc();
        showGameScene();
    }

    public static void playBackgroundMusic()
    {
        try {
            sceneId = 0;
            battleScene = null;
            System.gc();
            showGameScene();

            // The old player is released before loading, so a failed load leaves no music playing.
            if (musicPlayer != null) {
                musicPlayer.release();
            }

            Player musicPlayer2;
            if ((musicPlayer2 = loadPlayer("0.mid")) == null) {
                return;
            }

            if (musicPlayer == null) {
                musicPlayer = new SoundPlayer(null, true, null);
            } else {
                musicPlayer.looping = true;
            }

            musicPlayer.attach(musicPlayer2, null);
            musicPlayer.start();
            // hideNotify saves this name for resuming.
            musicPlayer.fileName = "0.mid";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stop()
    {
        try {
            if (musicPlayer != null) {
                musicPlayer.release();
            }
            musicPlayer = null;
            // Ends the run loop after its current frame.
            skipUpdate = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
