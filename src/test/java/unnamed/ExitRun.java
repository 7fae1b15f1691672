/*
 * Child-process entry for JobsTest.exitRun: it opens a menu item, taps keys and presses the last
 * one without release, then polls every 100 ms for up to 30 s for the MIDlet to leave before
 * exiting.
 */
package unnamed;

import org.microemu.MIDletBridge;

import com.calrero.midlet.Main;

/**
 * Opens main menu item args[0], presses the keys that follow and holds the last one. Headless
 * keeps its process once the MIDlet is destroyed, so this ends it: 0 when the game destroyed
 * itself within 30 s, 3 when it is still running.
 */
public final class ExitRun {
    public static void main(String[] args) {
        Emu.open(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length - 1; i++) {
            Emu.press(Integer.parseInt(args[i]));
        }
        GameCanvas.instance.keyPressed(Integer.parseInt(args[args.length - 1]));
        for (int i = 0; i < 300 && MIDletBridge.getCurrentMIDlet() == Main.instance; i++) {
            Emu.sleep(100);
        }
        System.exit(MIDletBridge.getCurrentMIDlet() == Main.instance ? 3 : 0);
    }
}
