/*
 * Plays the game's jobs in one shared emulator. Name-ascending order makes j01 to j19 run in
 * sequence, each test starting from whatever scene the previous one left, and the Emu helpers
 * bring the game back to the menu or a level. After each test the paint error count is checked and
 * cleared, so a screen that throws while drawing fails the test that caused it. The two jobs that
 * end the game run in separate JVMs, so the shared emulator keeps running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.calrero.midlet.Main;

/**
 * One test a job of the game, J1 to J19, each played with the keys from the MIDlet's start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    /**
     * Runs after every test, including failed ones.
     */
    @After
    public void paintsWithoutExceptions() {
        Emu.noPaintErrors();
    }

    @Test
    public void j01Start() {
        Emu.start();
        assertSame(GameCanvas.instance, Display.getDisplay(Main.instance).getCurrent());
        assertEquals(240, GameCanvas.screenWidth);
        assertEquals(320, GameCanvas.screenHeight);
        // The intro shows only on the first run; its timer must advance ten ticks to prove that
        // frames run.
        if (GameCanvas.sceneId == 1) {
            int timer = GameCanvas.introScreen.timer;
            Emu.waitFor("the intro's frames", () -> GameCanvas.introScreen.timer >= timer + 10, 2000);
        }
    }

    @Test
    public void j02Intro() {
        Emu.start();
        if (GameCanvas.sceneId != 1) {
            return; // the intro plays once, at the start
        }
        IntroScreen intro = GameCanvas.introScreen;
        Emu.waitFor("the sound choice", () -> intro.timer >= 40, 5000);
        // Suspends the canvas, as when the device hides it.
        GameCanvas.instance.hideNotify();
        Emu.press(-6); // no track has started: the key only resumes
        assertFalse(GameCanvas.instance.suspended);
        assertEquals(0, intro.phase);
        // The second press makes the sound choice, which sets volume 50 and starts the first
        // track.
        Emu.press(-6);
        assertEquals(1, intro.phase);
        assertEquals(50, SoundPlayer.volume);
        assertEquals("joy_sound.mid", GameCanvas.musicPlayer.fileName);
        Emu.waitFor("the logo", () -> intro.phase == 2, 6000);
        Emu.press(-5);
        assertEquals("0.mid", GameCanvas.musicPlayer.fileName);
        assertTrue(intro.phase >= 3 && intro.phase < 500);
        Emu.press(-7);
        assertTrue(intro.phase >= 500);
        Emu.waitFor("the story's end", () -> intro.phase > 500, 2000);
        Emu.press(-7);
        assertTrue(intro.fadeTimer >= 1);
        Emu.waitFor("the main menu", () -> GameCanvas.sceneId == 3, 8000);
    }

    @Test
    public void j03MainMenu() {
        Emu.menu();
        assertNotNull(IntroScreen.okImage);
        // -1 from item 0 wraps to the last item, 7, and 56 from item 7 wraps back to 0; then 50
        // and -2 must cancel out.
        Emu.press(-1);
        assertEquals(7, MenuScreen.menuState);
        Emu.press(56);
        assertEquals(0, MenuScreen.menuState);
        Emu.press(50);
        Emu.press(-2);
        assertEquals(0, MenuScreen.menuState);
        Emu.press(-6);
        Emu.waitFor("the loading screen", () -> MenuScreen.loadingBar != null, 2000);
    }

    @Test
    public void j04Ranking() {
        Emu.open(2);
        Emu.waitFor("the ranking", () -> MenuScreen.rankBigImage != null, 2000);
        // The crystal sprite animates on the ranking screen, shown by its step changing.
        int step = MenuScreen.kuangshiSprite.step;
        Emu.waitFor("the crystal sprite", () -> MenuScreen.kuangshiSprite.step != step, 2000);
        int[] saved = Emu.saved().intsSecond;
        assertEquals(saved[7], MenuScreen.scoreSlot7);
        assertEquals(saved[12], MenuScreen.scoreSlot12);
        Emu.press(-7);
        assertFalse((Boolean) Emu.get(GameCanvas.menuScreen, "menuOpen"));
        assertEquals(2, MenuScreen.menuState);
    }

    @Test
    public void j05Settings() {
        Emu.open(4);
        // Starts from volume 50 so that the ±10 steps are checked from a known level.
        GameCanvas.volumeSetting = 50;
        GameCanvas.musicPlayer.setVolume(50);
        Emu.press(-3);
        assertEquals(40, SoundPlayer.volume);
        Emu.press(-4);
        assertEquals(50, SoundPlayer.volume);
        // A stored score other than the default shows that clearing resets it to 10000.
        GameCanvas.saveState.intsSecond[7] = 1;
        SaveStore.saveGame(GameCanvas.saveState);
        Emu.press(-2);
        Emu.press(-6);
        assertTrue((Boolean) Emu.get(GameCanvas.menuScreen, "showClearConfirm"));
        Emu.press(-6);
        assertFalse((Boolean) Emu.get(GameCanvas.menuScreen, "showClearConfirm"));
        assertEquals(10000, MenuScreen.scoreSlot7);
        assertEquals(10000, Emu.saved().intsSecond[7]);
    }

    @Test
    public void j06HelpAndAbout() {
        Emu.open(5);
        scrollsRound(-2);
        Emu.press(-7);
        Emu.press(-2);
        Emu.press(-5);
        scrollsRound(-1);
        assertTrue(GameText.lines.elementAt(0).toString().startsWith("游戏名称"));
    }

    /** Holds the key until the text, having moved its way, jumps back round. */
    private static void scrollsRound(int key) {
        // The last offset lives in an array so the lambda can update it between polls.
        int[] last = {(Integer) Emu.get(GameCanvas.menuScreen, "scrollOffset")};
        int way = key == -2 ? -1 : 1;
        GameCanvas.instance.keyPressed(key);
        Emu.waitFor("the text to loop", () -> {
            int offset = (Integer) Emu.get(GameCanvas.menuScreen, "scrollOffset");
            // A move against the key's usual direction means the text wrapped round.
            boolean jumped = (offset - last[0]) * way < 0;
            last[0] = offset;
            return jumped;
        }, 10000);
        GameCanvas.instance.keyReleased(key);
    }

    @Test
    public void j07MoreGamesAndExit() throws Exception {
        Emu.open(7);
        Emu.press(-7);
        assertTrue((Boolean) Emu.get(GameCanvas.menuScreen, "showMoreMenu"));
        // Item 3 with -6 must print the more-games text and end the game; item 7 with -7 twice
        // must end it without printing it.
        assertTrue(exitRun("3", "-6").contains("http://moregames.example/go"));
        assertFalse(exitRun("7", "-7", "-7").contains("moregames"));
    }

    /** Runs ExitRun in a JVM of its own, checks that the game ended, and returns its output. */
    static String exitRun(String... args) throws Exception {
        // Five fixed parts (java executable, headless flag, -cp, the test classpath and the main
        // class), then args.
        String[] command = new String[5 + args.length];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-Djava.awt.headless=true";
        command[2] = "-cp";
        command[3] = System.getProperty("java.class.path");
        command[4] = "unnamed.ExitRun";
        System.arraycopy(args, 0, command, 5, args.length);
        File log = File.createTempFile("exitrun", ".txt");
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        // Waits up to 60 s, twice ExitRun's own limit, then kills the child whether or not it
        // ended; exit value 0 means the MIDlet left on its own.
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        p.destroyForcibly();
        assertTrue("the game ends", ended);
        String output = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertEquals(output, 0, p.exitValue());
        return output;
    }

    @Test
    public void j08NewGame() {
        Emu.menu();
        Emu.press(-5);
        Emu.waitFor("the loading screen", () -> MenuScreen.loadingBar != null, 2000);
        Emu.waitFor("the map", () -> GameCanvas.sceneId == 4, 6000);
        assertEquals(11, GameScreen.scene);
        assertEquals(0, GameScreen.progress);
        assertEquals(3, GameScreen.attempts);
        assertNotNull(GameCanvas.saveState);
    }

    @Test
    public void j09Continue() {
        // The save is edited before continuing, so the level and money come from it: progress 3
        // starts level 3.
        LevelScene stage = Emu.continueWith(save -> {
            save.progress = 3;
            save.intsFirst[6] = 1234;
        });
        assertEquals(3, GameScreen.progress);
        assertEquals(3, stage.level);
        assertEquals(1234, GameScreen.money);
    }

    @Test
    public void j10MapAndMode() {
        Emu.newGame(10);
        // Each -2 on the map moves five levels forward, within the saved maxLevel 10, and -1 moves
        // five back.
        Emu.press(-2);
        assertEquals(5, GameScreen.progress);
        Emu.press(-2);
        Emu.press(-2);
        assertEquals(10, GameScreen.progress);
        Emu.press(-1);
        assertEquals(5, GameScreen.progress);
        LevelScene stage = Emu.play(1);
        assertEquals(1, GameScreen.menuIndex);
        assertEquals(5, stage.level);
        // Mode 1 gives the red fireballs an offset of 3.
        Emu.waitFor("the mode's speed", () -> stage.offset == 3, 1000);
    }

    @Test
    public void j11CodeEntry() {
        GameScreen game = Emu.newGame(4);
        // With maxLevel 4, moving on from level 0 opens code entry instead of moving to the next
        // block.
        Emu.press(-2);
        assertEquals((byte) 1, Emu.get(game, "editing"));
        Emu.waitFor("dialogue 18", () -> game.dialog != null, 2000);
        assertTrue(game.dialog.values[0].startsWith("密码卡出现了"));
        Emu.closeDialog(game);
        Emu.enterCode(game, false);
        // A wrong code costs one of the three tries that newGame wrote.
        assertEquals((byte) 2, Emu.get(game, "attemptsLeft"));
        assertTrue(game.dialog.values[0].startsWith("密码不对"));
        Emu.closeDialog(game);
        Emu.enterCode(game, true);
        Emu.waitFor("the next block", () -> GameScreen.progress == 5, 4000);
        // The right code opens block 5 and saves it as maxLevel.
        assertEquals(5, GameCanvas.saveState.intsSecond[5]);
        Emu.waitFor("the level's loading", () -> GameScreen.scene == 6, 4000);
    }

    @Test
    public void j12PlayALevel() {
        Emu.newGame(0);
        LevelScene stage = Emu.play(0);
        int x = stage.heroX;
        // Holding lets several ticks pass: -4 moves right, and 56 moves down off the claimed top
        // row, laying trail.
        Emu.hold(-4, 200);
        assertTrue(stage.heroX > x);
        Emu.hold(56, 200);
        assertTrue(stage.heroY > 0);
        assertTrue(stage.trailLength > 0);
        Emu.killHero(stage);
        // A death replaces the stage with a new LevelScene and costs one of the three attempts.
        Emu.waitFor("a new try", () -> GameCanvas.gameScreen.stage != stage, 3000);
        assertEquals(2, GameScreen.attempts);
        assertEquals(2, GameScreen.scene);
    }

    @Test
    public void j13InGameMenu() {
        Emu.newGame(0);
        Emu.play(0);
        Emu.press(-7);
        assertEquals(7, GameScreen.scene);
        Emu.press(-5);
        assertEquals(2, GameScreen.scene);
        Emu.press(-7);
        // A high value in slot 6 must be copied into slot 7, in memory and in the save, when the
        // game is quit.
        MenuScreen.scoreSlot6 = 99999;
        for (int i = 0; i < 4; i++) {
            Emu.press(-2);
        }
        Emu.press(-5);
        Emu.press(-6);
        Emu.waitFor("the main menu", () -> GameCanvas.sceneId == 3, 2000);
        assertEquals(99999, MenuScreen.scoreSlot7);
        assertEquals(99999, Emu.saved().intsSecond[7]);
    }

    @Test
    public void j14Shop() {
        Emu.newGame(0);
        Emu.play(0);
        Emu.press(-6);
        assertEquals(12, GameScreen.scene);
        GameScreen.money = 300;
        // 300 crystals buy one life: attempts go from 3 to 4 and money to 0.
        Emu.press(-5);
        assertEquals(4, GameScreen.attempts);
        assertEquals(0, GameScreen.money);
        Emu.waitFor("the message", () -> GameText.lines.elementAt(0).toString().startsWith("购买成功"), 1000);
        Emu.press(-7);
        assertEquals(2, GameScreen.scene);
    }

    @Test
    public void j15LevelClear() {
        Emu.newGame(10);
        LevelScene stage = Emu.play(0);
        int money = GameScreen.money;
        // 80 % of the inner cells, set between frames, makes the next tick win with targetCount
        // 80.
        Emu.between(() -> stage.claimed = stage.inner * 80 / 100);
        Emu.waitFor("the clear screen", () -> GameScreen.scene == 5, 4000);
        assertEquals(80, GameScreen.targetCount);
        Emu.waitFor("the stars", () -> GameScreen.bonusCoins == 150, 6000);
        assertEquals(money + 150, GameScreen.money);
        Emu.press(-6);
        assertEquals(6, GameScreen.scene);
        // Winning level 0 saves progress 1 and the new money.
        assertEquals(1, GameCanvas.saveState.progress);
        assertEquals(money + 150, GameCanvas.saveState.intsFirst[6]);
    }

    @Test
    public void j16GameOver() {
        // With one attempt left at level 7, a death ends the game; the save then holds 3 attempts
        // and progress 5.
        LevelScene stage = Emu.continueWith(save -> {
            save.progress = 7;
            save.intsFirst[7] = 1;
        });
        Emu.killHero(stage);
        Emu.waitFor("the fail screen", () -> GameScreen.scene == 15, 3000);
        assertEquals(3, GameCanvas.saveState.intsFirst[7]);
        assertEquals(5, GameCanvas.saveState.progress);
        Emu.waitFor("the fail text", () -> (Integer) Emu.get(GameCanvas.gameScreen, "counter") > 10, 3000);
        Emu.press(-5);
        assertTrue((Boolean) Emu.get(GameCanvas.gameScreen, "showingPanel"));
        Emu.press(-7);
        Emu.waitFor("the main menu", () -> GameCanvas.sceneId == 3, 2000);
    }

    @Test
    public void j17Ending() {
        GameScreen game = Emu.newGame(29);
        // Six -2 presses of five levels each end at block 25, in code entry.
        for (int i = 0; i < 6; i++) {
            Emu.press(-2);
        }
        assertEquals(25, GameScreen.progress);
        assertEquals((byte) 1, Emu.get(game, "editing"));
        Emu.waitFor("dialogue 18", () -> game.dialog != null, 2000);
        Emu.closeDialog(game);
        Emu.enterCode(game, true);
        Emu.waitFor("the ending", () -> GameScreen.scene == 14, 6000);
        // The ending sets save byte 7 to 1.
        assertEquals(1, GameCanvas.saveState.rawBytes[7]);
        Emu.press(-5);
        assertTrue((Boolean) Emu.get(game, "showingPanel"));
        Emu.press(-5);
        Emu.waitFor("the main menu", () -> GameCanvas.sceneId == 3, 2000);
    }

    @Test
    public void j18Pause() {
        Emu.newGame(0);
        LevelScene stage = Emu.play(0);
        // While the canvas is hidden, the fireballs stay still and the track waits in
        // pendingMusic.
        GameCanvas.instance.hideNotify();
        Emu.frames(1);
        int x = stage.ballX[0];
        Emu.frames(6);
        assertEquals(x, stage.ballX[0]);
        assertEquals("1.mid", GameCanvas.instance.pendingMusic);
        // -5 resumes play, restarting the music player and the fireballs.
        Emu.press(-5);
        assertFalse(GameCanvas.instance.suspended);
        assertNotNull(GameCanvas.musicPlayer.player);
        Emu.frames(6);
        assertTrue(x != stage.ballX[0]);
    }

    @Test
    public void j19Save() {
        Emu.newGame(0);
        Emu.play(1);
        // Values changed during play must reach the save when the game is quit through the in-game
        // menu, and the fresh load must be a separate object.
        GameScreen.money = 777;
        GameScreen.attempts = 5;
        GameScreen.code0 = 7;
        MenuScreen.scoreSlot6 = 123;
        Emu.press(-7);
        Emu.press(-1);
        Emu.press(-5);
        Emu.press(-6);
        Emu.waitFor("the main menu", () -> GameCanvas.sceneId == 3, 2000);
        SaveState saved = Emu.saved();
        assertNotSame(GameCanvas.saveState, saved);
        assertEquals(777, saved.intsFirst[6]);
        assertEquals(5, saved.intsFirst[7]);
        assertEquals(7, saved.rawBytes[0]);
        // Mode 1 is saved as 1 in intsSecond[2].
        assertEquals(1, saved.intsSecond[2]);
        assertEquals(0, saved.progress);
        assertEquals(123, saved.intsSecond[6]);
    }
}
