/*
 * A filled red circle whose radius follows the element header as a 2-byte value. Drawing, size and
 * hit testing all work from the bounding square, whose side is twice the radius.
 */
package app.widget;

import app.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Circle extends Element {

    private int radius;

    public final void load(InputStream in) throws IOException {

	super.load(in);

	radius = StreamUtil.readInt(in, 2);
    }

    public final void draw(Graphics g, int x, int y) {

	g.setColor(0xff0000);

	g.fillArc(x, y, radius << 1, radius << 1, 0, 360);
    }

    // Accessors

    public final int getWidth() {

	return radius << 1;
    }

    public final int getHeight() {

	return radius << 1;
    }

    public final Placement checkHit(
	    final int areaX1,
	    final int areaY1,
	    final int areaX2,
	    final int areaY2,
	    Placement p) {

	// The centre is the box corner plus the radius: radius 10 at x 50 with offset 0 gives a centre
	// of 60.
	if (StreamUtil.collidesCircleRect(p.x + radius + p.getOffsetX(),
		p.y + radius + p.getOffsetY(), radius, areaX1, areaY1,
		areaX2, areaY2)) {

	    return p;

	} else {

	    return null;
	}
    }
}
