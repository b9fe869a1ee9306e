/*
 * Renders an element backed by a cached image, which is looked up by the element's name once the
 * base header has been read. When no image was obtained, it draws a red "Image" label and reports
 * a 20 by 20 size. Hit testing uses the image's box at the placement's position plus offset.
 */
package app.widget;

import app.util.StreamUtil;
import com.garlevel.util.ImageCache;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bitmap extends Element {

    private Image image;

    public final void draw(final Graphics g, final int x, final int y) {

	// image stays null until load runs, so drawing before load takes this branch.
	if (image == null) {

	    g.setColor(0xff0000);
	    g.drawString("Image", x, y, Graphics.TOP | Graphics.LEFT);

	} else {

	    g.drawImage(image, x, y, 0);
	}
    }

    public final void load(final InputStream in) throws IOException {

	super.load(in);

	image = ImageCache.getInstance().getImage(name);
    }

    // Accessors

    public final int getWidth() {

	return (image == null) ? 20 : image.getWidth();

    }

    public final int getHeight() {

	return (image == null) ? 20 : image.getHeight();
    }

    public final Placement checkHit(
	    final int areaX1,
	    final int areaY1,
	    final int areaX2,
	    final int areaY2,
	    final Placement p) {

	if (StreamUtil.collidesWithSprite(p.x + p.getOffsetX(), p.y
		+ p.getOffsetY(), getWidth(), getHeight(), areaX1, areaY1,
		areaX2, areaY2)) {

	    return p;

	} else {

	    return null;
	}
    }
}
