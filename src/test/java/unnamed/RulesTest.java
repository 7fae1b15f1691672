/*
 * Checks the game's rules against the real game classes, which Emu starts, drives with key presses
 * and waits on. Most tests change game state inside Emu.between, while the game is held, and then
 * poll with waitFor until a screen, dialogue or value appears. The field tests build a tiny level
 * through level, and steps runs its ticks while asserting that no event fires. The statics on
 * GameScreen and GameCanvas carry over between tests, so each test sets the money, lives, levels
 * and keys it relies on.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The rules that the jobs rest on: the save, the texts, the ranking, the shop, code entry, the
 * clear screen's stars, the sprites and the level's play.
 */
public class RulesTest {

    /**
     * One flag per save slot, all set, so serialize writes every slot and deserialize reads every
     * slot.
     */
    private static final boolean[] ALL = {true, true, true, true, true};

    @After
    public void paintsWithoutExceptions() {
        Emu.noPaintErrors();
    }

    @Test
    public void saveStateRoundTripsFlaggedSlotsAndStopsAtATruncatedOne() {
        SaveState state = new SaveState();
        state.intsFirst = new int[] {7, 9};
        state.intsSecond = new int[] {1, 2, 3};
        state.progress = 12;
        state.rawBytes = new byte[] {3, 1, 4};
        state.mode = 2;
        state.flags = ALL;
        byte[][] slots = state.serialize();
        // Slot 0 holds 12 bytes for these values; a change to its layout changes this length.
        assertEquals(12, slots[0].length);

        SaveState read = new SaveState();
        read.flags = ALL;
        read.deserialize(slots);
        assertArrayEquals(state.intsFirst, read.intsFirst);
        assertArrayEquals(state.intsSecond, read.intsSecond);
        assertEquals(12, read.progress);
        assertArrayEquals(state.rawBytes, read.rawBytes);
        assertEquals(2, read.mode);

        state.flags = new boolean[] {true, false, true, false, false};
        // A false flag leaves that slot null instead of writing it.
        assertNull(state.serialize()[1]);

        SaveState cut = new SaveState();
        cut.flags = ALL;
        cut.progress = 5;
        // Slot 1 is cut short, so reading stops there: slot 0 still fills intsFirst, and progress,
        // which slot 2 holds, keeps its 5.
        cut.deserialize(new byte[][] {slots[0], new byte[] {0, 0, 0, 9}, slots[2]});
        assertArrayEquals(state.intsFirst, cut.intsFirst);
        assertEquals(5, cut.progress);
    }

    @Test
    public void saveStoreStartsWithoutASaveThenKeepsTheDefaultAndWhatIsWritten() throws Exception {
        Emu.start();
        String name = SaveStore.storeName;
        Emu.between(() -> {
            try {
                // A name made unique by nanoTime means no record exists yet, so hasSave must be
                // false; the finally block puts the shared name back for later tests.
                SaveStore.storeName = "RULES" + System.nanoTime();
                // openStore is private, so reflection is the only way to reopen the store under
                // the new name.
                Method open = SaveStore.class.getDeclaredMethod("openStore");
                open.setAccessible(true);
                open.invoke(null);
                assertFalse(SaveStore.hasSave());

                // Building the menu with no save in place writes the default save that the next
                // assertions read.
                new MenuScreen();
                SaveState first = Emu.saved();
                // Default ranking entries: 10000 at index 7 and 2000 at index 11, with 3 at
                // intsFirst[7].
                assertEquals(10000, first.intsSecond[7]);
                assertEquals(2000, first.intsSecond[11]);
                assertEquals(3, first.intsFirst[7]);

                first.progress = 17;
                first.rawBytes[4] = 8;
                SaveStore.saveGame(first);
                SaveState again = Emu.saved();
                assertEquals(17, again.progress);
                assertEquals(8, again.rawBytes[4]);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            } finally {
                SaveStore.storeName = name;
            }
        });
        Emu.menu();
    }

    @Test
    public void gameTextSplitsLinesAndReadsTheShippedDialogue() {
        Emu.start();
        // An explicit newline ends a line even when the width of 200 would fit more.
        GameText.setMessage("ab\ncd", 200);
        assertEquals("ab", GameText.lines.elementAt(0));
        int w = GameText.textFont.charWidth('x');
        // A width of three 'x' characters forces a break after every third character, giving
        // "xxx", then "xxy", then the rest.
        GameText.setMessage("xxxxxy.", w * 3);
        assertEquals("xxx", GameText.lines.elementAt(0));
        assertEquals("xxy", GameText.lines.elementAt(1));

        GameText text = new GameText();
        // Dialogue entries are looked up by index; 18, 8 and 13 each start with a known text.
        assertTrue(text.loadDialogue("duihua.bin", 18).values[0].startsWith("密码卡出现了"));
        assertTrue(text.loadDialogue("duihua.bin", 8).values[0].startsWith("密码不对"));
        DialogueData locked = text.loadDialogue("duihua.bin", 13);
        assertTrue(locked.values[0].startsWith("三次机会都用完了"));
        // The locked dialogue's first flag stays below 5.
        assertTrue(locked.flags[0] < 5);
        // An index that isn't in the file, or a file other than duihua.bin, gives null rather than
        // a throw.
        assertNull(text.loadDialogue("duihua.bin", 99));
        assertNull(text.loadDialogue("other.bin", 18));
    }

    @Test
    public void textWrapperBreaksOnWidthAndDelimiter() {
        Emu.start();
        Font font = GameText.defaultFont;
        int w = font.charWidth('x');
        // Two character widths fit two characters, so five characters split 2, 2, 1.
        assertArrayEquals(new String[] {"xx", "xx", "x"}, TextWrapper.wrapText("xxxxx", font, w * 2, null));
        // Each delimiter ends a line, so two in a row leave an empty line between "x" and "xx".
        assertArrayEquals(new String[] {"x", "", "xx"}, TextWrapper.wrapText("x||xx", font, w * 9, "|"));
        assertNull(TextWrapper.wrapText("", font, 10, null));
    }

    @Test
    public void gameOverWritesAScoreBetweenTwoOverTheLowerOne() {
        Emu.killHero(Emu.continueWith(save -> {
            // intsSecond[6] holds the new score of 6000, and indexes 7 to 11 hold the ranking from
            // 10000 down to 2000.
            System.arraycopy(new int[] {6000, 10000, 7000, 5000, 3000, 2000}, 0, save.intsSecond, 6, 6);
            save.intsFirst[7] = 1;
        }));
        Emu.waitFor("the fail screen", () -> GameScreen.scene == 15, 3000);
        // 6000 goes below 7000, and everything after it moves down one place, so 5000 drops off
        // the end.
        assertArrayEquals(new int[] {10000, 7000, 6000, 3000, 2000},
                Arrays.copyOfRange(Emu.saved().intsSecond, 7, 12));
        // Game over also resets the bought invincibility.
        assertEquals(0, GameScreen.invincibleLevel);
    }

    @Test
    public void shopSellsEachItemOnceItIsAffordableAndRefusesOtherwise() {
        Emu.newGame(0);
        Emu.play(0);
        // -6 opens the shop, and -5 buys the selected item.
        Emu.press(-6);
        GameScreen.money = 2300;
        GameScreen.attempts = 6;
        // Lives already at 6 are refused, and nothing is charged.
        Emu.press(-5);
        assertEquals(6, GameScreen.attempts);
        Emu.waitFor("lives full", () -> GameText.lines.elementAt(0).toString().startsWith("你的生命已达上限"), 1000);
        GameScreen.attempts = 5;
        // A life costs 300: 2300 becomes 2000, and lives go from 5 to 6.
        Emu.press(-5);
        assertEquals(6, GameScreen.attempts);
        assertEquals(2000, GameScreen.money);

        // -2 moves to the next item; speed costs exactly 2000 and raises speedLevel to 3.
        Emu.press(-2);
        Emu.press(-5);
        assertEquals(3, GameScreen.speedLevel);
        assertEquals(0, GameScreen.money);
        GameScreen.money = 5000;
        // A second purchase of speed charges nothing, since it is owned.
        Emu.press(-5);
        assertEquals(5000, GameScreen.money);

        Emu.press(-2);
        GameScreen.money = 1999;
        // 1999 is one short of the 2000 price, so invincibility isn't bought.
        Emu.press(-5);
        assertEquals(0, GameScreen.invincibleLevel);
        Emu.waitFor("not enough crystals", () -> GameText.lines.elementAt(0).toString().startsWith("你的水晶不足"), 1000);
        GameScreen.money = 2000;
        Emu.press(-5);
        // A purchase sets invincibleLevel straight to 4.
        assertEquals(4, GameScreen.invincibleLevel);
        assertEquals(0, GameScreen.money);
        Emu.waitFor("already owned", () -> GameText.lines.elementAt(0).toString().startsWith("你已学会"), 2000);
    }

    @Test
    public void threeWrongCodesRelockTheBlock() {
        // newGame(4) starts at a block whose first -2 press shows dialogue 18, the code prompt.
        GameScreen game = Emu.newGame(4);
        Emu.press(-2);
        Emu.waitFor("dialogue 18", () -> game.dialog != null, 2000);
        for (int i = 0; i < 3; i++) {
            Emu.closeDialog(game);
            // Each wrong code uses up one of three chances; the third gives the locked dialogue.
            Emu.enterCode(game, false);
        }
        assertTrue(game.dialog.values[0].startsWith("三次机会都用完了"));
        Emu.closeDialog(game);
        // Closing the locked dialogue clears intsSecond[5] and stores 3 in save byte 6.
        Emu.waitFor("the relock", () -> GameCanvas.saveState.intsSecond[5] == 0, 2000);
        assertEquals(3, Emu.saved().rawBytes[6]);
        Emu.waitFor("the cards to leave", () -> (Byte) Emu.get(game, "editing") == 0, 2000);
    }

    @Test
    public void aBlockClearedThenCodeEntryLeftLoadsTheNextPlayedLevel() {
        LevelScene won = Emu.continueWith(save -> {
            // progress 4, with intsSecond[5] at 4 and a five-digit code in the first save bytes,
            // puts the player at an unlocked block.
            save.progress = 4;
            save.intsSecond[5] = 4;
            System.arraycopy(new byte[] {3, 1, 4, 1, 5}, 0, save.rawBytes, 0, 5);
        });
        GameScreen game = GameCanvas.gameScreen;
        // Setting claimed to inner makes the level count as won on its next tick.
        Emu.between(() -> won.claimed = won.inner);
        Emu.waitFor("the clear screen", () -> GameScreen.scene == 5, 10000);
        Emu.press(-6);
        Emu.waitFor("dialogue 18", () -> game.dialog != null, 2000);
        Emu.closeDialog(game);
        // -7 leaves code entry; the cards must be gone before the next play.
        Emu.press(-7);
        Emu.waitFor("the cards to leave", () -> (Byte) Emu.get(game, "editing") == 0, 2000);
        // A fresh LevelScene for level 0 shows the cleared block led on, not the won scene reused.
        LevelScene next = Emu.play(0);
        assertNotNull(next);
        assertTrue(next != won);
        assertEquals(0, next.level);
    }

    @Test
    public void aClearAt99PaysEveryStarAndFireworks() {
        Emu.newGame(10);
        LevelScene stage = Emu.play(0);
        int money = GameScreen.money;
        Emu.between(() -> stage.claimed = stage.inner);
        Emu.waitFor("the clear screen", () -> GameScreen.scene == 5, 4000);
        // A full claim shows as 99, not 100.
        assertEquals(99, GameScreen.targetCount);
        // The clear screen pays its stars out over time until bonusCoins reaches 2000, and each
        // one is added to money.
        Emu.waitFor("the last star", () -> GameScreen.bonusCoins == 2000, 8000);
        assertEquals(money + 2000, GameScreen.money);
        assertNotNull(Emu.get(GameCanvas.gameScreen, "fireworkA"));
    }

    @Test
    public void spriteStepsThroughTheSelectedAnimation() {
        Emu.start();
        Sprite link = new Sprite();
        link.load("/xingxing/lianxian.sprite", "/xingxing/lianxian.png", (byte) 0, (byte) 0);
        // The link sprite has ten animations.
        assertEquals(10, link.cells.length);
        link.setFrame(6);
        assertEquals(0, link.step);
        // Animation 6 has two steps, so two updates bring step back to 0.
        assertEquals(120, link.cells[6][link.step][1]);
        link.update();
        assertEquals(20, link.cells[6][link.step][0]);
        link.update();
        assertEquals(0, link.step);
        Sprite copy = new Sprite();
        // A copy shares the loaded cells, so it can take frame 6 and draw without loading its own
        // files.
        copy.copyFrom(link);
        copy.setFrame(6);
        copy.setPosition(120, 160);
        copy.draw(Image.createImage(240, 320).getGraphics());
    }

    /** A level with one red fireball at the left and nothing else; the game is held meanwhile. */
    private static LevelScene level(Consumer<LevelScene> play) {
        Emu.start();
        LevelScene stage = new LevelScene();
        Emu.between(() -> {
            // The level is started and ticked once before the fields are replaced, so setup and
            // begin see only the single ball and no grey cell.
            stage.start(0, 320);
            stage.update();
            // Positions are in pixels: a cell's origin plus 4 puts the ball inside cell (3, 20).
            stage.ballX = new int[] {3 * LevelScene.CELL + 4};
            stage.ballY = new int[] {20 * LevelScene.CELL + 4};
            stage.ballDX = new int[] {1};
            stage.ballDY = new int[] {1};
            stage.ballKind = new int[] {LevelScene.RED};
            stage.ballAlive = new boolean[] {true};
            stage.greyCell = new int[0];
            stage.setup();
            stage.begin();
            // Speed 2 is the base speed, one cell a tick; invincibility and stars are reset
            // because they are statics shared with the other tests.
            GameScreen.speedLevel = 2;
            GameScreen.invincibleLevel = 0;
            GameScreen.stars = 0;
            try {
                play.accept(stage);
            } finally {
                // Clearing the key in finally keeps a held key from leaking into the next test
                // when an assertion fails.
                GameCanvas.clearKey();
            }
        });
        return stage;
    }

    /** Holds the key (none for 0) over the given number of ticks. */
    private static void steps(LevelScene stage, int key, int ticks) {
        if (key != 0) {
            GameCanvas.instance.keyPressed(key);
        }
        for (int i = 0; i < ticks; i++) {
            // Each pollEvent call runs one tick; 0 means no event, such as a death or a win, fired
            // during these ticks.
            assertEquals(0, stage.pollEvent());
        }
        GameCanvas.clearKey();
    }

    /** Adds a second fireball, standing still on the given cell. */
    private static void addBall(LevelScene stage, int kind, int cellX, int cellY) {
        stage.ballX = new int[] {stage.ballX[0], cellX * LevelScene.CELL + 4};
        stage.ballY = new int[] {stage.ballY[0], cellY * LevelScene.CELL + 4};
        // The second ball has no velocity, so it stays on its cell.
        stage.ballDX = new int[] {stage.ballDX[0], 0};
        stage.ballDY = new int[] {stage.ballDY[0], 0};
        stage.ballKind = new int[] {LevelScene.RED, kind};
        stage.ballAlive = new boolean[] {true, true};
    }

    /** Puts the red fireball on the trail cell in column 3, row 5. */
    private static void redOnTrail(LevelScene stage) {
        stage.ballX[0] = 3 * LevelScene.CELL + 4;
        stage.ballY[0] = 5 * LevelScene.CELL + 4;
    }

    @Test
    public void aCutClaimsTheRegionWithoutARedFireballAndPaysWhatItEncloses() {
        int money = GameScreen.money;
        LevelScene stage = level(s -> {
            addBall(s, LevelScene.BLUE, 25, 20);
            s.greyCell = new int[] {10 * s.cols + 27};
            // The hero starts at column 15; five ticks of -4 at speed 2 bring it to 20.
            steps(s, -4, 5);
            assertEquals(20, s.heroX);
            // Holding 56 for rows - 1 ticks draws the trail across the field at column 20.
            steps(s, 56, s.rows - 1);
        });
        // The claim is eight columns of rows - 2 cells, plus the trail's own rows - 2 cells; the
        // side with the red ball stays open.
        assertEquals(8 * (stage.rows - 2) + stage.rows - 2, stage.claimed);
        assertEquals(stage.claimed, GameScreen.stars);
        assertEquals(LevelScene.CLAIMED, stage.grid[10 * stage.cols + 25]);
        assertEquals(LevelScene.OPEN, stage.grid[10 * stage.cols + 5]);
        // The blue ball and the grey cell inside the claimed side are removed: the ball dies and
        // the grey index becomes -1.
        assertFalse(stage.ballAlive[1]);
        assertEquals(-1, stage.greyCell[0]);
        assertTrue(GameScreen.money >= money + LevelScene.CRYSTALS);
    }

    @Test
    public void aRedFireballOnTheTrailKillsOnceTheDeathHasShown() {
        level(s -> {
            s.heroX = 3;
            // Ten ticks of -2 from column 3 lay a trail down the column without a death.
            steps(s, -2, 10);
            assertEquals(0, s.deathTimer);
            redOnTrail(s);
            steps(s, 0, 1);
            assertTrue(s.isDone());
            Graphics g = Image.createImage(240, 320).getGraphics();
            // The death shows over several renders; only when isDone turns false does pollEvent
            // give 10, once.
            while (s.isDone()) {
                s.render(g, 0);
            }
            assertEquals(10, s.pollEvent());
            assertEquals(0, s.pollEvent());
        });
    }

    @Test
    public void aGreenFireballOnTheTrailGivesALifeUpToTheMost() {
        GameScreen.attempts = 5;
        GameScreen.maxAttempts = 6;
        level(s -> {
            addBall(s, LevelScene.GREEN, 25, 3);
            s.heroX = 25;
            // The hero meets the green ball at row 3 after three ticks, which kills the ball and
            // takes lives from 5 to 6.
            steps(s, -2, 3);
            assertFalse(s.ballAlive[1]);
            assertEquals(6, GameScreen.attempts);
            addBall(s, LevelScene.GREEN, 25, 2);
            // A green ball at row 2 sits on the trail already and dies in one tick, but lives stay
            // at the maximum of 6.
            steps(s, 0, 1);
            assertFalse(s.ballAlive[1]);
            assertEquals(6, GameScreen.attempts);
        });
    }

    @Test
    public void keyZeroMakesTheHeroInvincibleOnceWhenBought() {
        level(s -> {
            // Key 0 (code 48) does nothing until invincibility is bought.
            steps(s, 48, 1);
            assertEquals(0, s.invincible);
            GameScreen.invincibleLevel = 4;
            steps(s, 48, 1);
            // The press tick itself uses one tick of the invincibility.
            assertEquals(LevelScene.INVINCIBLE_TICKS - 1, s.invincible);
            s.heroX = 3;
            steps(s, -2, 10);
            redOnTrail(s);
            steps(s, 0, 1);
            assertEquals(0, s.deathTimer);
            s.invincible = 0;
            // Once used, key 0 won't start it again, and the red ball on the trail starts the
            // death timer at 1.
            steps(s, 48, 1);
            assertEquals(0, s.invincible);
            assertEquals(1, s.deathTimer);
        });
    }

    @Test
    public void boughtSpeedMovesTheHeroTwoCellsATick() {
        level(s -> {
            steps(s, -4, 2);
            // At speed 2, two ticks move the hero from 15 to 17; at speed 3 each tick moves two
            // cells, so 17 becomes 21.
            assertEquals(17, s.heroX);
            GameScreen.speedLevel = 3;
            steps(s, -4, 2);
            assertEquals(21, s.heroX);
        });
    }

    @Test
    public void reachingThreeQuartersWinsAndCountsTheTicks() {
        level(s -> {
            // Just under three quarters: with inner at 1000 this is 741, and the status stays 0.
            s.claimed = s.inner * 74 / 100 + 1;
            steps(s, 0, 1);
            assertEquals(0, s.status);
            // Exactly three quarters (750 of 1000) wins: targetCount becomes 75 and status 3.
            s.claimed = s.inner * 3 / 4;
            steps(s, 0, 3);
            assertEquals(75, GameScreen.targetCount);
            assertEquals(3, s.status);
            s.claimed = s.inner;
            // After the win the count is fixed, so a later full claim still reads 75.
            steps(s, 0, 1);
            assertEquals(75, GameScreen.targetCount);
        });
    }
}
