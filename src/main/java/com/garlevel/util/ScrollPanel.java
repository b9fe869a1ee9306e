/*
 * Shows word-wrapped text in a fixed-size panel that scrolls by keys, by taps on the arrow images
 * or by dragging. scrollOffset runs from 0 down to -maxScroll and is applied in paint as a
 * vertical translation. paint also records the panel position that the pointer handlers test
 * against, so pointer input works only after a first paint.
 */
package com.garlevel.util;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.sprite.BitmapFont;
import app.sprite.LineEnumerator;

public final class ScrollPanel {
	private Image arrowImage;
	private int arrowY;
	private BitmapFont font;
	private int contentTop;
	private boolean scrollable;
	private int viewWidth;
	private int viewHeight;
	private int selectedIndex;
	private int viewX;
	private int viewY;
	private int scrollOffset;
	private int maxScroll;
	private String[] lines;
	private int lastPointerY;

	public ScrollPanel(String text, BitmapFont font, int viewWidth, int viewHeight, Image arrowImage, int startIndex) {
		this.font = font;
		lines = new LineEnumerator(font, text, viewWidth).wrapLines(text, viewWidth);
		arrowY = viewHeight;
		int textHeight = lines.length * font.getLineHeight();
		selectedIndex = 0;
		// Text taller than the view reserves an arrow row above and below it. With viewHeight 100,
		// an 8-pixel arrow and 120 pixels of text, contentTop is 10, the visible height is 80 and
		// maxScroll is 40.
		if(viewHeight < textHeight) {
			scrollable = true;
			contentTop = arrowImage.getHeight() + 2;
			viewHeight -= (arrowImage.getHeight() << 1) + 4;
		}

		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.arrowImage = arrowImage;
		maxScroll = textHeight - viewHeight;
		if (scrollable) {
			selectedIndex = 0;
		}
	}

	public final void paint(Graphics graphics, int viewX, int viewY) {
		this.viewX = viewX;
		this.viewY = viewY;
		// The caller's clip is saved and restored around the text, and the translation is undone,
		// so later drawing is unaffected.
		int x = graphics.getClipX();
		int y = graphics.getClipY();
		int width = graphics.getClipWidth();
		int height = graphics.getClipHeight();
		if(scrollable) {
			// The top arrow, rotated 180 degrees, appears only when the text is scrolled down. The
			// bottom arrow appears only while more text lies below.
			if(scrollOffset < 0) {
				graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_ROT180, viewX + (viewWidth - arrowImage.getWidth() >> 1), viewY, 0);
			}
			if (scrollOffset > -maxScroll) {
				graphics.drawImage(arrowImage, viewX + (viewWidth - arrowImage.getWidth() >> 1), viewY + arrowY - arrowImage.getHeight(), 0);
			}
		}
		graphics.setClip(viewX, viewY + contentTop, viewWidth, viewHeight);
		graphics.translate(0, scrollOffset);
		font.drawLines(graphics, lines, viewX, viewY + contentTop, viewWidth, viewHeight, selectedIndex);
		graphics.translate(0, -scrollOffset);
		graphics.setClip(x, y, width, height);
	}

	public final void scrollByKey(int gameAction) {
		if (!scrollable) {
			return;
		}
		// selectedIndex is passed as the key code and stays 0, which matches no number key, so
		// only the game action decides. The direction follows GameUtils.alternateKeys, and each
		// step moves one line height.
		if (GameUtils.isRightKey(selectedIndex, gameAction) && scrollOffset < 0) {
			scrollOffset += font.getLineHeight();
		} else if (GameUtils.isLeftKey(selectedIndex, gameAction) && scrollOffset > -maxScroll) {
			scrollOffset -= font.getLineHeight();
		}
	}

	public final void pointerPressed(int x, int y) {
		if (!scrollable) {
			return;
		}
		lastPointerY = y;
		// Taps on the top or bottom arrow row become UP and DOWN game actions, so they obey the
		// same key mapping.
		if (GameUtils.containsPoint(viewX, viewY, viewWidth, arrowImage.getHeight(), x, y)) {
			scrollByKey(Canvas.UP);
		}
		if (GameUtils.containsPoint(viewX, viewY + arrowY - arrowImage.getHeight(), viewWidth, arrowImage.getHeight(), x, y)) {
			scrollByKey(Canvas.DOWN);
		}
	}

	public final void pointerDragged(int x, int y) {
		if (!scrollable) {
			return;
		}
		int delta = y - lastPointerY;
		lastPointerY = y;
		// Within the panel area, the text moves with the pointer and the offset is clamped between
		// -maxScroll and 0.
		if (GameUtils.containsPoint(viewX, viewY, viewWidth, arrowY, x, y)) {
			scrollOffset += delta;
			if (scrollOffset < -maxScroll) {
				scrollOffset = -maxScroll;
				return;
			} else if (scrollOffset > 0) {
				scrollOffset = 0;
				return;
			}
		}
	}

}
