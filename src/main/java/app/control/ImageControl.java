/*
 * Displays one cached image inside the control's content area, placed by horizontal and vertical
 * alignment codes read from a serialized stream. The image size plus padding gives the default
 * size, and release drops the image reference.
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
 * A label that only displays an image.
 * 
 */
public final class ImageControl extends UiControl {

	private Image image;

	/**
	 * Alignment codes: 0 places the image at the start, 1 centers it, 2 places it at the far edge,
	 * and any other value falls back to 0.
	 */
	private int horizontalAlign = 0;
	private int verticalAlign = 0;
	private int imageId = -1;

	public ImageControl() {
		super(-1);
	}

	public ImageControl(int uniqueId) {
		super(uniqueId);
	}

	public final void paintContent(Graphics g) {
		if (image == null) {
			return;
		}

		int posX = 0;
		int posY = 0;

		if (horizontalAlign == 2) {
			posX = getContentWidth() - ControlUtil.getImageWidth(image);
		} else if (horizontalAlign == 1) {
			// Centering halves the free space with a shift, e.g. content width 100 and image width
			// 40 give posX 30.
			posX = (getContentWidth() - ControlUtil.getImageWidth(image)) >> 1;
		}

		if (verticalAlign == 2) {
			posY = getContentHeight() - ControlUtil.getImageHeight(image);
		} else if (verticalAlign == 1) {
			posY = (getContentHeight() - ControlUtil.getImageHeight(image)) >> 1;
		}

		ControlUtil.drawImage(g, image, posX, posY);
	}

	public final int getDefaultWidth() {
		if (image == null) {
			// Without an image, the default is a fixed 20 pixels in each direction.
			return 20;
		}
		return ControlUtil.getImageWidth(image) + getPaddingLeft()
				+ getPaddingRight();
	}

	public final int getDefaultHeight() {
		if (image == null) {
			return 20;
		}
		return ControlUtil.getImageHeight(image) + getPaddingTop()
				+ getPaddingBottom();
	}

	public final String toString() {
		return "ImageControl-" + getControlId();
	}

	/**
	 * Reads the image id, then the horizontal and vertical alignment codes, each as one unsigned
	 * byte and in that order, after the base fields; the stream is closed and null returned.
	 */
	public final ByteArrayInputStream filter(ByteArrayInputStream in) throws IOException {
		super.filter(in);
		imageId = ControlUtil.readUnsigned(in, 1);
		image = ResourceCache.getInstance().getImage(imageId);
		horizontalAlign = ControlUtil.readUnsigned(in, 1);
		verticalAlign = ControlUtil.readUnsigned(in, 1);
		in.close();
		return null;
	}

	public final void release() {
		super.release();
		image = null;
	}
}
