/*
 * Draws a bar inside the content area, filled with a color, a tiled image, or both. When the
 * animated flag is 1, each paint advances a narrow segment by scrollStep and wraps it back to 0
 * once it passes the right edge; otherwise the filled width is value as a share of maxValue. The
 * clip is narrowed for drawing and restored at the end of both paths.
 */
package app.control;

import app.ui.ControlUtil;
import app.ui.ResourceCache;
import app.ui.UiControl;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A progress bar that either fills up to its value or shows a scrolling
 * segment.
 * 
 */
public final class ProgressBarControl extends UiControl {
	/**
	 * Color index, or -1 for no solid fill.
	 */
	private int fillColor;
	private int fillImageId;
	private int maxValue;
	private int value;
	private int scrollOffset;
	private int scrollStep;
	private int segmentPercent;

	private int animated;

	private Image fillImage;

	public ProgressBarControl(int uniqueId) {
		super(uniqueId);

		fillColor = -1;
		fillImageId = -1;
		maxValue = 100;
		value = 50;
		segmentPercent = 4;
		scrollStep = 1;
	}

	public final void paintContent(Graphics g) {
		int oldX = g.getClipX();
		int oldY = g.getClipY();
		int oldW = g.getClipWidth();
		int oldH = g.getClipHeight();

		if (animated == 1) {
			g.clipRect(0, 0, getContentWidth(), getContentHeight());

			// Segment width is a percent of the content width with a floor of 3, e.g. 200 wide at
			// 4 percent gives 8, while 50 wide gives 2, which is raised to 3.
			int w = getContentWidth() * segmentPercent / 100;
			if (w < 3)
				w = 3;
			scrollOffset += scrollStep;
			if (scrollOffset > getContentWidth()) {
				scrollOffset = 0;
			}
			g.clipRect(scrollOffset, 0, w, getContentHeight());
			if (fillColor != -1) {
				g.setColor(ControlUtil.getColor(fillColor));
				g.fillRect(scrollOffset, 0, w, getContentHeight());
			}

			if (fillImage != null) {
				tileImage(g, scrollOffset, 0, w, getContentHeight(), fillImage);
			}

			g.setClip(oldX, oldY, oldW, oldH);
			return;
		}

		// Uses integer math, e.g. value 50 of maxValue 200 gives 25 percent, and a content width
		// of 120 then fills 30 pixels.
		int percent = value * 100 / maxValue;
		scrollOffset = getContentWidth() * percent / 100;
		g.clipRect(0, 0, scrollOffset, getContentHeight());

		if (fillColor != -1) {
			g.setColor(ControlUtil.getColor(fillColor));
			g.fillRect(0, 0, scrollOffset, getContentHeight());
		}

		if (fillImage != null) {
			tileImage(g, 0, 0, scrollOffset, getContentHeight(), fillImage);
		}

		g.setClip(oldX, oldY, oldW, oldH);
	}

	public final void setValue(int value) {
		this.value = value;
	}

	/**
	 * Draws copies of the image on a grid one image size apart, running one image past the given
	 * width and height; the clip set by the caller limits what shows.
	 */
	private static void tileImage(Graphics g, int destX, int destY, int w,
			int h, Image image) {
		int endX = destX + w + ControlUtil.getImageWidth(image);
		int stepX = ControlUtil.getImageWidth(image);
		int endY = h + ControlUtil.getImageHeight(image);
		int stepY = ControlUtil.getImageHeight(image);

		for (int x = destX; x <= endX; x += stepX) {
			for (int y = 0; y <= endY; y += stepY) {
				ControlUtil.drawImage(g, image, x, y);
			}
		}
	}

	/**
	 * Losing focus restarts the animated segment at the left edge.
	 */
	public final void unfocus() {
		super.unfocus();
		scrollOffset = 0;
	}

	public final ByteArrayInputStream filter(ByteArrayInputStream in)
			throws IOException {
		super.filter(in);
		animated = ControlUtil.readUnsigned(in, 1);
		fillColor = ControlUtil.readSigned(in, 1);
		fillImageId = ControlUtil.readSigned(in, 2);
		fillImage = ResourceCache.getInstance().getImage(fillImageId);
		maxValue = ControlUtil.readUnsigned(in, 2);
		segmentPercent = ControlUtil.readUnsigned(in, 1);
		scrollStep = ControlUtil.readUnsigned(in, 1);
		in.close();
		return null;
	}
}
