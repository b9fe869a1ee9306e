package com.garlevel.util;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Binds the game canvas to its MIDlet before the MIDlet makes it current.
 * On a MIDP 2.0 device the canvas already sets itself full screen and the
 * MIDlet shows it through its own Display, so there is nothing more to bind.
 */
public final class DisplayBinder {

	private DisplayBinder() {
	}

	public static void bind(Canvas canvas, MIDlet midlet) {
	}
}
