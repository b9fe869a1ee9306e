package app.control;

import app.ui.UiControl;

import com.garlevel.util.StreamFilter;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for custom controls; subclasses paint their own content and
 * report their own default size.
 * 
 */
public abstract class CustomControl extends UiControl implements StreamFilter {

	public CustomControl() {
		super(-1);
	}

	public abstract void paintContent(Graphics g);

	public abstract int getDefaultHeight();

	public abstract int getDefaultWidth();

	public String toString() {
		return "CustomControl- " + getControlId();
	}
}
