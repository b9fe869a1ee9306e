/*
 * A red line segment whose endpoints are relative to its origin. For drawing they are shifted by
 * the drawing position, and for hit testing by the placement's position plus offset.
 */
package app.widget;

import app.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Line extends Element {

    private int startX;
    private int startY;
    private int endX;
    private int endY;

    public final void draw(Graphics g, int x, int y) {

	g.setColor(0xff0000);

	g.drawLine(startX + x, startY + y, endX + x, endY + y);
    }

    public final void load(InputStream in) throws IOException {

	super.load(in);

	// The stream holds startX, endX, startY and endY in that order, each as 4 bytes, which differs
	// from the field order.
	startX = StreamUtil.readInt(in, 4);

	endX = StreamUtil.readInt(in, 4);

	startY = StreamUtil.readInt(in, 4);

	endY = StreamUtil.readInt(in, 4);
    }

    // Accessors

    public final int getWidth() {

	// The width is the larger end coordinate measured from the origin, not the span: startX 5 and
	// endX 30 give 30.
	return Math.max(startX, endX);
    }

    public final int getHeight() {

	return Math.max(startY, endY);
    }

    public final Placement checkHit(
	    final int areaX1,
	    final int areaY1,
	    final int areaX2,
	    final int areaY2,
	    final Placement p) {

	if (StreamUtil.lineHitsRect(startX + p.x + p.getOffsetX(), startY + p.y
		+ p.getOffsetY(), endX + p.x + p.getOffsetX(), endY + p.y
		+ p.getOffsetY(), areaX1, areaY1, areaX2, areaY2)) {

	    return p;

	} else {

	    return null;
	}
    }
}
