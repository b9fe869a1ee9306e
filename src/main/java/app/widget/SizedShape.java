/*
 * Base for elements that carry a settable size and leave their dimensions, drawing and reset to
 * subclasses. Its hit test boxes whatever getWidth and getHeight the subclass returns, at the
 * placement's position plus offset.
 */
package app.widget;

import app.util.StreamUtil;

import javax.microedition.lcdui.Graphics;

public abstract class SizedShape extends Element {

    private int size;

    // Accessors

    public final void setSize(int size) {

	this.size = size;
    }

    public final int getSize() {

	return size;
    }

    // Size, drawing and reset are left to subclasses

    public abstract int getHeight();

    public abstract int getWidth();

    public abstract void draw(Graphics g, int x, int y);

    public abstract void reset();

    // Hit detection

    public Placement checkHit(final int areaX1, final int areaY1,
	    final int areaX2, final int areaY2, final Placement p) {

	if (StreamUtil.collidesWithSprite(p.x + p.getOffsetX(), p.y
		+ p.getOffsetY(), getWidth(), getHeight(), areaX1, areaY1,
		areaX2, areaY2)) {

	    return p;

	} else {

	    return null;
	}
    }
}
