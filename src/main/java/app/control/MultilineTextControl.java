/*
 * Renders wrapped text with two bitmap fonts, one for the normal state and one for the focused
 * state. filter reads the text, font ids, styles and alignment from a stream. relayout wraps the
 * text into lines whenever the text or base size changes, and the default size follows the wrapped
 * line count. Painting picks the font for the current focus state and draws every line in the
 * content area.
 */
package app.control;

import app.sprite.BitmapFont;
import app.ui.ControlUtil;
import app.ui.ResourceCache;
import app.ui.UiControl;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/***
 * A text label that may span multiple lines. The text will be wrapped using the
 * control's bounds. If no width or height are specified the text will not be
 * rendered.
 * 
 */
public final class MultilineTextControl extends UiControl {
	private int painterId = -1;
	private int focusedPainterId = -1;

	private BitmapFont textPainter;
	private BitmapFont focusedPainter;

	private String text = "";
	private String[] lines;

	private int normalStyle;
	private int focusedStyle = 0;
	private int horizontalAlign = 0;
	private int verticalAlign = 0;

	private int preferredWidth;
	private int preferredHeight;

	public MultilineTextControl() {
		super(-1);
	}

	public MultilineTextControl(int uniqueId) {
		super(uniqueId);
	}

	/**
	 * Does nothing until the control has a positive width and height, a normal font and text;
	 * until then lines stays null and paintContent draws nothing.
	 */
	private void relayout() {
		if (getWidth() <= 0 || getHeight() <= 0 || textPainter == null
				|| text == null) {
			return;
		}
		// prepare for word wrap
		lines = textPainter.wrap(text, getContentWidth(), getContentHeight());

		// prepare for flow layout
		preferredWidth = getContentWidth();

		if (preferredWidth == 0) {
			preferredWidth = 100;
		}

		// Height grows with the line count, e.g. three wrapped lines with a 12 pixel line height
		// give 36.
		preferredHeight = textPainter.getLineHeight() * lines.length;
	}

	public final void setBaseWidth(int width) {
		super.setBaseWidth(width);
		relayout();
	}

	public final void setBaseHeight(int height) {
		super.setBaseHeight(height);
		relayout();
	}

	private void setFocusedPainter(BitmapFont painter) {
		if (painter != null) {
			focusedPainter = painter;
		}
	}

	/**
	 * preferredHeight and preferredWidth stay 0 until a relayout gets past its guard.
	 */
	public final int getDefaultHeight() {
		if (currentPainter() == null) {
			return 20;
		}
		return preferredHeight;
	}

	public final int getDefaultWidth() {
		if (currentPainter() == null) {
			return 50;
		}
		return preferredWidth;
	}

	/**
	 * Picks the font for the focus state and, as a side effect, sets its color to that state's
	 * style, mapping a style of -1 to 0; size queries therefore also reapply the color.
	 */
	private BitmapFont currentPainter() {
		BitmapFont currentPainter = null;
		if (!isFocused()) {
			currentPainter = textPainter;
			if (normalStyle == -1)
				normalStyle = 0;
			if (currentPainter != null)
				currentPainter.setColor(normalStyle);
		} else {
			currentPainter = focusedPainter;
			if (focusedStyle == -1)
				focusedStyle = 0;
			if (currentPainter != null)
				currentPainter.setColor(focusedStyle);
		}
		return currentPainter;
	}

	public final void paintContent(Graphics g) {
		BitmapFont currentPainter = currentPainter();
		if (currentPainter == null || lines == null) {
			return;
		}

		// Alignment codes map to Graphics anchors: horizontal 0 left, 1 centered, 2 right;
		// vertical 0 top, 1 baseline, 2 bottom.
		int alignFlags = Graphics.LEFT;
		if (horizontalAlign == 2) {
			alignFlags = Graphics.RIGHT;
		} else if (horizontalAlign == 1) {
			alignFlags = Graphics.HCENTER;
		}

		if (verticalAlign == 2) {
			alignFlags |= Graphics.BOTTOM;
		} else if (verticalAlign == 1) {
			alignFlags |= Graphics.BASELINE;
		} else if (verticalAlign == 0) {
			alignFlags |= Graphics.TOP;
		}

		currentPainter.drawLines(g, lines, 0, 0, getContentWidth(),
				getContentHeight(), alignFlags);
	}

	public final String toString() {
		return "MultilineTextControl-" + getControlId();
	}

	/**
	 * Fields are read in stream order: text, normal font id, focused font id, normal style,
	 * focused style, then horizontal and vertical alignment, each number as one unsigned byte.
	 */
	public final ByteArrayInputStream filter(ByteArrayInputStream in)
			throws IOException {
		super.filter(in);
		text = ControlUtil.readString(in);
		relayout();
		painterId = ControlUtil.readUnsigned(in, 1);
		textPainter = ResourceCache.getInstance().getSprite(painterId);

		// The normal font becomes the focused fallback; the focused id read next replaces it only
		// when it resolves to a font.
		if (focusedPainter == null) {
			setFocusedPainter(textPainter);
		}

		relayout();
		focusedPainterId = ControlUtil.readUnsigned(in, 1);
		setFocusedPainter(ResourceCache.getInstance().getSprite(
				focusedPainterId));

		normalStyle = ControlUtil.readUnsigned(in, 1);
		if (focusedStyle == -1) {
			focusedStyle = normalStyle;
		}

		focusedStyle = ControlUtil.readUnsigned(in, 1);

		horizontalAlign = ControlUtil.readUnsigned(in, 1);
		verticalAlign = ControlUtil.readUnsigned(in, 1);
		in.close();
		return null;
	}

	public final void release() {
		super.release();
		focusedPainter = null;
		textPainter = null;
		text = null;
		lines = null;
	}

}
