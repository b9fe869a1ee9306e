/*
 * Draws one image layer that repeats horizontally and moves at its own speed, with an optional
 * overlay image right-aligned to the end of each copy. scroll shifts the offset and wraps it by
 * one image width. draw places two copies of the image so the span uncovered by the offset is
 * filled.
 */
package app.scroll;

import com.garlevel.jetpack.GameConstants;
import com.garlevel.util.ResourceImage;

import javax.microedition.lcdui.Graphics;

public final class ScrollTile {

    ResourceImage[] items;

    private int offset;

    private int speed;

    /**
     * A value of -1 bottom-aligns each image to the screen height; resetBaseY replaces it with 0,
     * which is a fixed top line.
     */
    private int baseY = -1;

    private ResourceImage overlay;

    private int overlayY;

    public ScrollTile(final ResourceImage tile, final int speed) {

	items = new ResourceImage[2];
	items[0] = items[1] = tile;

	this.speed = speed;
    }

    public final void draw(final Graphics g, final int xOffset) {

	// A positive offset leaves a gap on the left, so the first copy is drawn one width before the
	// offset instead of at it.
	if (offset > 0) {
	    final int y = (baseY == -1) ? GameConstants.screenHeight
		    - items[0].getImage().getHeight() : baseY;

	    g.drawImage(items[0].getImage(), xOffset + offset
		    - items[0].getImage().getWidth(), y, 0);

	    g.drawImage(items[1].getImage(), xOffset + offset, y, 0);

	    if (overlay != null) {

		g.drawImage(overlay.getImage(), xOffset + offset
			- overlay.getImage().getWidth(), overlayY, 0);

		g.drawImage(overlay.getImage(), xOffset + offset
			+ items[1].getImage().getWidth()
			- overlay.getImage().getWidth(), overlayY, 0);
	    }

	} else {

	    for (byte i = 0; i < items.length; i++) {

		final int x = xOffset + offset + items[i].getImage().getWidth()
			* i;

		if (baseY == -1) {

		    g.drawImage(items[i].getImage(), x,
			    GameConstants.screenHeight
				    - items[i].getImage().getHeight(), 0);

		} else {

		    g.drawImage(items[i].getImage(), x, baseY, 0);
		}
	    }

	    if (overlay != null) {

		for (byte i = 0; i < items.length; i++) {

		    final int x = xOffset + offset
			    + items[i].getImage().getWidth() * (i + 1)
			    - overlay.getImage().getWidth();

		    g.drawImage(overlay.getImage(), x, overlayY, 0);
		}
	    }
	}
    }

    public final void setOverlay(final ResourceImage i) {

	this.overlay = i;
    }

    // The argument is ignored; the base line is always reset to 0.
    public final void resetBaseY(final int spriteY) {

	baseY = 0;
    }

    public final void scroll() {

	offset -= speed;

	// Keep the offset within one tile width.
	if (offset + items[0].getImage().getWidth() <= 0) {

	    // Example: with width 100 and speed 5, an offset of -98 becomes -103 and wraps to -3.
	    offset += items[0].getImage().getWidth();

	}

	// A negative speed can push the offset more than one width to the right; this check wraps it
	// back.
	if (items[0].getImage().getWidth() < offset) {

	    offset -= items[0].getImage().getWidth();
	}
    }

    public final void unload() {

	for (byte i = 0; i < items.length; i++) {

	    if (!items[i].isUnloaded()) {

		items[i].unload();
	    }
	}

	if (overlay != null && !overlay.isUnloaded()) {

	    overlay.unload();
	}
    }

    public final void setOverlayY(final int overlayY) {

	this.overlayY = overlayY;
    }

    public final void load() {

	// Only the first slot is reloaded; the constructor fills both slots with the same image.
	if (items[0].isUnloaded()) {

	    items[0].loadByType();
	}

	if (overlay != null && overlay.isUnloaded()) {

	    overlay.loadByType();
	}
    }
}
