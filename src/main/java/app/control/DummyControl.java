/*
 * A placeholder control with an empty paint method; its id defaults to -1, and its string form
 * includes the control id.
 */
package app.control;

import app.ui.UiControl;

import javax.microedition.lcdui.Graphics;

/**
 * A control that paints nothing.
 * 
 */
public final class DummyControl extends UiControl {

	public DummyControl() {
		super(-1);
	}

	public DummyControl(int uniqueId) {
		super(uniqueId);
	}

	public final void paintContent(Graphics g) {
	}

	public final String toString() {
		return "DummyControl-" + getControlId();
	}
}
