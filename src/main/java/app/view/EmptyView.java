package app.view;

import app.control.CustomControl;

import javax.microedition.lcdui.Graphics;

/**
 * A control of a custom type that paints nothing: it only takes up its place.
 * 
 */
public final class EmptyView extends CustomControl {

	private final int customTypeId;

	public EmptyView(int customTypeId) {
		this.customTypeId = customTypeId;
	}

	public final void paintContent(Graphics g) {
	}

	public final int getDefaultWidth() {
		return getPaddingLeft() + getPaddingRight();
	}

	public final int getDefaultHeight() {
		return getPaddingTop() + getPaddingBottom();
	}
}
