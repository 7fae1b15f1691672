/*
 * Entry point of the MIDlet. The constructor publishes this object as the static instance, and the
 * first startApp builds a full-screen GameCanvas, shows it and starts it.
 */
package com.calrero.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class Main extends MIDlet {

    public Display display;
    public GameCanvas canvas;
    public static Main instance;

    public Main() {
        instance = this;
    }

    public final void startApp() throws MIDletStateChangeException {
        // The null check means a later startApp, such as the one that follows a resume from pause,
        // keeps the existing canvas instead of building a new one.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            display = Display.getDisplay(this);
            display.setCurrent(canvas);
            canvas.setFullScreenMode(true);
            canvas.start();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    public final void exit() {
        notifyDestroyed();
    }
}
