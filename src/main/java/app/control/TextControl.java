/*
 * Draws a single line of text with one of two bitmap fonts, chosen by focus state. filter fills in
 * the text, fonts, styles and alignment from a stream. The default size is the current font's text
 * width or line height plus padding, and painting offsets the string by comparing that default
 * size with the content size.
 */
package app.control;

import app.sprite.BitmapFont;
import app.ui.ControlUtil;
import app.ui.ResourceCache;
import app.ui.UiControl;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A label that is displayed in a single line.
 * 
 */
public final class TextControl extends UiControl {

	private String text = "";

	private int painterId = -1;
	private int focusedPainterId = -1;

	private BitmapFont normalPainter;
	private BitmapFont focusedPainter;

	private int normalStyle = 0;
	private int focusedStyle = 0;

	/**
	 * Alignment codes: 0 start, 1 center, 2 far edge; any other value places the text at 0.
	 */
	private int horizontalAlign = 0;
	private int verticalAlign = 0;

	public TextControl() {
		super(-1);
	}

	public TextControl(int uniqueId) {
		super(uniqueId);
	}

	public final int getDefaultWidth() {
		// Falls back to 50 pixels wide when the current state has no font.
		if (currentPainter() == null) {
			return 50;
		}
		return currentPainter().getStringWidth(text) + getPaddingLeft()
				+ getPaddingRight();
	}

	private void setFocusedPainter(BitmapFont painter) {
		if (painter != null) {
			focusedPainter = painter;
		}
	}

	public final int getDefaultHeight() {
		if (currentPainter() == null) {
			return 20;
		}
		return currentPainter().lineHeight + getPaddingTop()
				+ getPaddingBottom();
	}

	/**
	 * Besides returning the font for the focus state, sets its color from that state's style,
	 * turning a style of -1 into 0.
	 */
	private BitmapFont currentPainter() {

		BitmapFont currentPainter = null;
		if (!isFocused()) {
			currentPainter = normalPainter;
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
		if (currentPainter == null) {
			return;
		}
		int posX = 0;
		int posY = 0;

		if (horizontalAlign == 2) {
			// Offsets use the padded default size, e.g. content width 100 and default width 60
			// give posX 40 when right-aligned and 20 when centered.
			posX = getContentWidth() - getDefaultWidth();
		} else if (horizontalAlign == 1) {
			posX = (getContentWidth() - getDefaultWidth()) >> 1;
		}

		if (verticalAlign == 2) {
			posY = getContentHeight() - getDefaultHeight();
		} else if (verticalAlign == 1) {
			posY = (getContentHeight() - getDefaultHeight()) >> 1;
		}

		currentPainter.drawString(g, text, posX, posY, Graphics.TOP
				| Graphics.LEFT);
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final String toString() {
		return "TextControl- " + getControlId();
	}

	/**
	 * Stream order: text string, normal font id, focused font id, normal style, focused style,
	 * then horizontal and vertical alignment, each number as one unsigned byte.
	 */
	public final ByteArrayInputStream filter(ByteArrayInputStream in) throws IOException {
		super.filter(in);
		text = ControlUtil.readString(in);
		painterId = ControlUtil.readUnsigned(in, 1);
		normalPainter = ResourceCache.getInstance().getSprite(painterId);
		// The normal font acts as the focused fallback and is replaced only when the focused id
		// resolves to a font.
		if (focusedPainter == null) {
			setFocusedPainter(normalPainter);
		}

		focusedPainterId = ControlUtil.readUnsigned(in, 1);
		setFocusedPainter(ResourceCache.getInstance()
				.getSprite(focusedPainterId));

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
		normalPainter = null;
		text = null;
	}
}
