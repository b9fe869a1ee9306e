/*
 * A filled red rectangle whose width and height follow the element header as 2-byte values. The
 * same width and height give its size and the box passed to the collision test at the placement's
 * position plus offset.
 */
package app.widget;

import app.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Rectangle extends Element {

    private int width;
    private int height;

    public final void draw(Graphics g, int x, int y) {

	g.setColor(0xff0000);

	g.fillRect(x, y, width, height);
    }

    public final void load(InputStream in) throws IOException {

	super.load(in);

	width = StreamUtil.readInt(in, 2);

	height = StreamUtil.readInt(in, 2);
    }

    // Accessors

    public final int getWidth() {

	return width;
    }

    public final int getHeight() {

	return height;
    }

    public final Placement checkHit(
	    final int areaX1,
	    final int areaY1,
	    final int areaX2,
	    final int areaY2,
	    final Placement p) {

	// Uses the fields directly rather than getWidth and getHeight; here both give the same values.
	if (StreamUtil.collidesWithSprite(p.x + p.getOffsetX(), p.y
		+ p.getOffsetY(), width, height, areaX1, areaY1, areaX2,
		areaY2)) {

	    return p;

	} else {

	    return null;
	}
    }
}
