/*
 * MIDlet entry point whose constructor does all startup work: it binds the shared GameCanvas to
 * this MIDlet and makes that canvas the current screen, so startApp and pauseApp have nothing to
 * do.
 */
package com.garlevel.jetpack;

import com.garlevel.util.DisplayBinder;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point for the game.
 */
public class JetPackMidlet extends MIDlet {
    private Display display;
    private static JetPackMidlet instance;

    public JetPackMidlet() {
        // Assigned first, so getInstance returns this object for the rest of startup.
        instance = this;
        DisplayBinder.bind(GameCanvas.getInstance(), this);
        this.display = Display.getDisplay(this);
        this.display.setCurrent(GameCanvas.getInstance());
    }

    public final Display getDisplay() {
        return this.display;
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public static JetPackMidlet getInstance() {
        return instance;
    }
}
