/*
 * Boots the MIDlet in a headless emulator thread and drives it from the test thread by calling the
 * canvas's key handlers directly. Timing rests on a count of painted frames, taken by wrapping the
 * emulator's display access, so tests wait for whole frames rather than fixed delays. Standard
 * output and error are teed to count stack traces through GameCanvas.paint. Helpers walk the
 * menus, edit the save and change scene state between frames. All state is static and the MIDlet
 * starts once, so every test continues from where the last one left the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.calrero.midlet.Main;

/**
 * Runs the MIDlet once per JVM in MicroEmulator's Headless host and plays it through
 * GameCanvas.instance's key handlers, as the emulator does.
 */
final class Emu {

    /** Stack traces through GameCanvas.paint that the host printed, the machine's sound aside. */
    private static int paintErrors;

    /** Frames painted so far: the frame loop paints once a frame, after the frame's update. */
    private static volatile int frames;

    static void start() {
        // The canvas instance exists once the MIDlet has run, so later calls skip the boot and
        // reuse the running game.
        if (GameCanvas.instance == null) {
            // The streams are replaced before the host starts, so every trace it prints passes
            // through watch.
            System.setOut(watch(System.out));
            System.setErr(watch(System.err));
            // Runs the emulator with in-memory record stores and a 240 by 320 device; the daemon
            // flag keeps this thread from holding the JVM open.
            Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory",
                    "--appclassloader", "system", "--resizableDevice", "240", "320",
                    "com.calrero.midlet.Main"}));
            host.setDaemon(true);
            host.start();
            // setCurrent shows the canvas later, on the emulator's event thread.
            poll("the canvas", () -> GameCanvas.instance != null && GameCanvas.sceneId != 0
                    && Display.getDisplay(Main.instance).getCurrent() == GameCanvas.instance, 30000);
            // Counts the frames: the emulator paints the canvas through the display access, and
            // the frame loop waits in serviceRepaints until that paint has ended.
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            DisplayAccess display = access.getDisplayAccess();
            // Every call is forwarded to the original display access. InvocationTargetException is
            // unwrapped so callers see the original exception, and the finally counts a paint even
            // when it throws.
            access.setDisplayAccess((DisplayAccess) Proxy.newProxyInstance(Emu.class.getClassLoader(),
                    new Class<?>[] {DisplayAccess.class}, (proxy, method, args) -> {
                        try {
                            return method.invoke(display, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        } finally {
                            if (method.getName().equals("paint")) {
                                frames++;
                            }
                        }
                    }));
        }
    }

    private static PrintStream watch(PrintStream to) {
        return new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();
            private String header = "";

            // Copies each byte through and classifies each completed line. A line without a
            // leading tab becomes the header of the trace that follows; a tab-indented frame in
            // GameCanvas.paint counts as an error unless its header mentions javax.sound or the
            // text line matching.
            @Override
            public synchronized void write(int b) {
                to.write(b);
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                String text = line.toString();
                line.reset();
                if (!text.startsWith("\t")) {
                    header = text;
                } else if (text.contains("at unnamed.GameCanvas.paint(") && !header.contains("javax.sound")
                        && !header.contains("line matching")) {
                    paintErrors++;
                }
            }
        }, true);
    }

    /** Fails when a screen threw in paint since the last call. */
    static void noPaintErrors() {
        // The count is reset before the assertion, so one failing test does not also fail the
        // tests after it.
        int errors = paintErrors;
        paintErrors = 0;
        assertEquals("exceptions thrown in paint", 0, errors);
    }

    /** Holds the key until a whole frame has run with it, as a player's tap does. */
    static void press(int key) {
        hold(key, 0);
    }

    /** Holds the key for ms, and at least until a whole frame has run with it. */
    static void hold(int key, long ms) {
        // Two frames: the first may already be painting, and the second runs wholly with the key
        // down.
        int end = frames + 2;
        GameCanvas.instance.keyPressed(key);
        sleep(ms);
        poll("a whole frame", () -> frames >= end, 10000);
        GameCanvas.instance.keyReleased(key);
    }

    /**
     * Waits for n more frames to be painted. The frame that is running now paints first, so after
     * one the update that was running has ended, and after two a whole frame has run.
     */
    static void frames(int n) {
        int end = frames + n;
        poll(n + " frames", () -> frames >= end, 10000);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the state, then for the frame that brought it about to end. */
    static void waitFor(String what, BooleanSupplier done, long ms) {
        poll(what, done, ms);
        frames(1);
    }

    private static void poll(String what, BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        // Checks every 20 ms and fails the test once ms have passed.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Runs a change between frames: scene 0 updates nothing, so the loop leaves the game alone. */
    static void between(Runnable change) {
        // Setting scene 0 and waiting one frame lets the running update finish, so change runs
        // while the loop leaves the game alone.
        byte scene = GameCanvas.sceneId;
        GameCanvas.sceneId = 0;
        frames(1);
        try {
            change.run();
        } finally {
            // The old scene comes back only if change did not pick a scene of its own.
            if (GameCanvas.sceneId == 0) {
                GameCanvas.sceneId = scene;
            }
        }
    }

    /**
     * Reaches a closed main menu past the opening curtain: through the intro with the sound off
     * at the start, and after that the way the game returns to it.
     */
    static void menu() {
        start();
        IntroScreen intro = GameCanvas.introScreen;
        // introScreen is set only for the first visit, so later calls go straight back to the
        // menu.
        if (intro != null) {
            waitFor("the sound choice", () -> intro.timer >= 40, 5000);
            press(-7);
            waitFor("the logo", () -> intro.phase == 2, 6000);
            press(-5);
            press(-7);
            waitFor("the story's end", () -> intro.phase > 500, 2000);
            press(-7);
            press(-7);
            waitFor("the main menu", () -> GameCanvas.sceneId == 3, 8000);
        } else {
            between(GameCanvas::returnToMenu);
        }
        waitFor("the opening curtain", () -> IntroScreen.curtainStep >= 20, 5000);
    }

    /** Opens main menu item n with the select key. */
    static void open(int n) {
        menu();
        // -2 moves the selection down one item, and the menu wraps round, so any n is reached.
        while (MenuScreen.menuState != n) {
            press(-2);
        }
        press(-5);
    }

    /** The save as the game reads it back. */
    static SaveState saved() {
        // Reads the store afresh, so the result can differ from GameCanvas.saveState.
        SaveStore.hasSave();
        return SaveStore.loadSave(new boolean[] {true, true, true, true, true});
    }

    /**
     * Writes maxLevel, the code 3 1 4 1 5 and three tries at it into the save, starts a new game
     * and waits for the map.
     */
    static GameScreen newGame(int maxLevel) {
        menu();
        GameCanvas.saveState.intsSecond[5] = maxLevel;
        System.arraycopy(new byte[] {3, 1, 4, 1, 5, 3, 3}, 0, GameCanvas.saveState.rawBytes, 0, 7);
        SaveStore.saveGame(GameCanvas.saveState);
        open(0);
        waitFor("the map", () -> GameCanvas.sceneId == 4 && GameScreen.scene == 11, 10000);
        return GameCanvas.gameScreen;
    }

    /** Edits the save, continues the game and waits for play. */
    static LevelScene continueWith(Consumer<SaveState> edit) {
        menu();
        edit.accept(GameCanvas.saveState);
        SaveStore.saveGame(GameCanvas.saveState);
        open(1);
        waitFor("the level", () -> GameCanvas.sceneId == 4 && GameScreen.scene == 2, 6000);
        return GameCanvas.gameScreen.stage;
    }

    /** From the map: confirm, take the mode, confirm, and wait for play. */
    static LevelScene play(int mode) {
        press(-6);
        waitFor("the mode choice", () -> GameScreen.scene == 13, 3000);
        press(mode == 0 ? -1 : -2);
        press(-6);
        waitFor("the level", () -> GameScreen.scene == 2, 6000);
        return GameCanvas.gameScreen.stage;
    }

    /** Lays a red fireball on a trail cell below the hero, so that the next tick kills. */
    static void killHero(LevelScene stage) {
        between(() -> {
            // The cell under the hero becomes trail so that touch sees the fireball there; heroY +
            // 1 must lie inside the grid.
            int cell = (stage.heroY + 1) * stage.cols + stage.heroX;
            stage.grid[cell] = LevelScene.TRAIL;
            stage.trailLength++;
            // Ball 0 is always red, since every level has at least one red and reds fill the first
            // slots; adding 4 puts it at the cell's centre.
            stage.ballX[0] = stage.heroX * LevelScene.CELL + 4;
            stage.ballY[0] = (stage.heroY + 1) * LevelScene.CELL + 4;
            // Clearing invincibility makes touch kill rather than pass.
            stage.invincible = 0;
        });
    }

    /** Pages through the open dialogue until it closes. */
    static void closeDialog(GameScreen game) {
        while (game.dialog != null) {
            press(-5);
        }
    }

    /** Sets the one editable card to the right digit, or to a wrong one, and confirms. */
    static void enterCode(GameScreen game, boolean right) {
        int cursor = (Byte) get(game, "cursor");
        byte code = (Byte) get(GameScreen.class, "code" + cursor);
        // Each -2 changes the card's digit by one press until it matches the code, or until it
        // differs for a wrong entry.
        while (((Byte) get(game, "input" + cursor) == code) != right) {
            press(-2);
        }
        press(-6);
    }

    static Object get(Object owner, String name) {
        try {
            // A Class as owner reads a static field. Any other object reads an instance field
            // declared in its own class, since getDeclaredField does not search superclasses.
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private Emu() {
    }
}
