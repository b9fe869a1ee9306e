/*
 * An icon that switches between a base image and a toggled image, with on or off text drawn
 * centered on top; it toggles when FIRE is pressed or when the focused control is selected. A
 * locked control ignores toggles and, if it has a caption or an overlay image, shows those
 * instead. filter loads the images, texts, fonts and the locked and toggled flags from a stream,
 * and each toggle notifies the event listener.
 */
package app.control;

import app.sprite.BitmapFont;
import app.ui.ControlUtil;
import app.ui.ResourceCache;
import app.ui.UiControl;
import app.ui.WidgetEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An icon control that can be toggled on or off by the user.
 * 
 */
public final class ToggleIconControl extends UiControl {

	/**
	 * Current state; selects toggledImage over baseImage and onText over offText.
	 */
	private boolean toggled;
	/**
	 * When true, toggle does nothing and painting prefers the overlay and caption.
	 */
	private boolean locked = false;
	private int baseImageId;
	private int toggledImageId;
	private int overlayImageId;

	private String onText;
	private String offText;
	private String caption;

	private int textPainterId;
	private int captionPainterId;

	private Image baseImage;
	private Image toggledImage;

	private Image overlayImage;

	private BitmapFont textPainter;
	private BitmapFont captionPainter;

	public ToggleIconControl(int uniqueId) {
		super(uniqueId);
	}

	public ToggleIconControl() {
		this(-1);
	}

	public final void paintContent(Graphics g) {
		// The locked view needs a caption or an overlay; a locked control with neither falls
		// through to the normal image, drawn without the on or off text.
		if (locked && (caption != null || overlayImage != null)) {
			if (overlayImage != null) {
				ControlUtil.drawImage(
						g,
						overlayImage,
						(getContentWidth() - ControlUtil
								.getImageWidth(overlayImage)) >> 1,
						(getContentHeight() - ControlUtil
								.getImageHeight(overlayImage)) >> 1);
			}
			// The caption, and the on or off text below, anchor their baseline at the center of
			// the full control size rather than the content area.
			if (caption != null && captionPainter != null) {
				captionPainter.drawString(g, caption, getWidth() >> 1,
						getHeight() >> 1, Graphics.BASELINE | Graphics.HCENTER);
			}

			return;
		}

		Image image = baseImage;
		if (toggled) {
			image = toggledImage;
		}

		if (image != null) {
			ControlUtil.drawImage(g, image,
					(getContentWidth() - ControlUtil.getImageWidth(image)) >> 1,
					(getContentHeight() - ControlUtil.getImageHeight(image)) >> 1);
		}

		if (textPainter != null && !locked) {
			if (toggled && onText != null) {
				textPainter.drawString(g, onText, getWidth() >> 1,
						getHeight() >> 1, Graphics.BASELINE | Graphics.HCENTER);
			}
			if (!toggled && offText != null) {
				textPainter.drawString(g, offText, getWidth() >> 1,
						getHeight() >> 1, Graphics.BASELINE | Graphics.HCENTER);
			}
		}
	}

	public final int getDefaultWidth() {
		// Images override each other in the order overlay, base, toggled, so the last one present
		// sets the width; text widths can only enlarge it. For example, a 32 pixel toggled image
		// with a 40 pixel caption gives 40 plus padding.
		int width = 10;

		if (overlayImage != null) {
			width = ControlUtil.getImageWidth(overlayImage);
		}

		if (baseImage != null) {
			width = ControlUtil.getImageWidth(baseImage);
		}

		if (toggledImage != null) {
			width = ControlUtil.getImageWidth(toggledImage);
		}

		if (captionPainter != null && caption != null) {
			width = Math.max(width, captionPainter.getStringWidth(caption));
		}

		if (textPainter != null && offText != null) {
			width = Math.max(width, textPainter.getStringWidth(offText));
		}

		if (textPainter != null && onText != null) {
			width = Math.max(width, textPainter.getStringWidth(onText));
		}

		return width + getPaddingLeft() + getPaddingRight();
	}

	public final int getDefaultHeight() {
		int height = 10;

		if (overlayImage != null) {
			height = ControlUtil.getImageHeight(overlayImage);
		}

		if (baseImage != null) {
			height = ControlUtil.getImageHeight(baseImage);
		}

		if (toggledImage != null) {
			height = ControlUtil.getImageHeight(toggledImage);
		}

		// Line heights raise the height whenever a font is set, even if its text is absent.
		if (textPainter != null) {
			height = Math.max(height, textPainter.getLineHeight());
		}

		if (captionPainter != null) {
			height = Math.max(height, captionPainter.getLineHeight());
		}

		return height + getPaddingTop() + getPaddingBottom();
	}

	public final String toString() {
		return "ToggleIconControl-" + getControlId();
	}

	private void toggle() {
		if (locked) {
			return;
		}

		toggled = !toggled;

		// Event type 2 carries this control as its source and is sent after the state has flipped.
		if (getEventListener() != null) {
			getEventListener().onWidgetEvent(
					new WidgetEvent(2, this, null));
		}
	}

	public final boolean handleKeyPressed(int keyCode, int gameAction) {
		super.handleKeyPressed(keyCode, gameAction);

		// FIRE toggles and consumes the key; other keys return false after the base handling.
		if (gameAction == Canvas.FIRE) {
			toggle();
			return true;
		}

		return false;
	}

	public final boolean handleSelect(int x, int y) {
		super.handleSelect(x, y);

		// Selection toggles only when the control is focused after the base handler runs, and it
		// is always reported as handled.
		if (isFocused()) {
			toggle();
		}

		return true;
	}

	/**
	 * Image ids are read as signed two-byte values, texts as strings and font ids as signed single
	 * bytes, followed by the locked and toggled flags.
	 */
	public final ByteArrayInputStream filter(ByteArrayInputStream in)
			throws IOException {
		super.filter(in);
		baseImageId = ControlUtil.readSigned(in, 2);
		baseImage = ResourceCache.getInstance().getImage(baseImageId);
		toggledImageId = ControlUtil.readSigned(in, 2);
		toggledImage = ResourceCache.getInstance().getImage(toggledImageId);
		overlayImageId = ControlUtil.readSigned(in, 2);
		overlayImage = ResourceCache.getInstance().getImage(overlayImageId);

		offText = ControlUtil.readString(in);
		onText = ControlUtil.readString(in);
		caption = ControlUtil.readString(in);

		textPainterId = ControlUtil.readSigned(in, 1);
		captionPainterId = ControlUtil.readSigned(in, 1);

		textPainter = ResourceCache.getInstance().getSprite(textPainterId);
		captionPainter = ResourceCache.getInstance().getSprite(captionPainterId);
		locked = ControlUtil.readBoolean(in);
		toggled = ControlUtil.readBoolean(in);
		in.close();
		return null;
	}

	public final void unfocus() {
		super.unfocus();
	}

	public final void release() {
		super.release();
		textPainter = null;
		captionPainter = null;
		offText = null;
		toggledImage = null;
		caption = null;
		overlayImage = null;
		baseImage = null;
	}
}
