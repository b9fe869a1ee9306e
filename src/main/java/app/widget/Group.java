/*
 * A widget made of placed child elements, read from a stream and drawn relative to a given origin.
 * load reads the base element data, a two-byte child count and each placement, then computes only
 * the width; the height is set only when computeHeight is called. draw and checkHit go through the
 * children in stored order. copy builds a new group and sets each copied placement's parent to
 * that new group.
 */
package app.widget;

import app.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Group extends Element {

    private Vector children = new Vector();

    private int width;

    private int height;

    public final Group copy() {

	Group g = new Group();

	g.width = this.width;

	g.height = this.height;

	for (int i = 0; i < this.children.size(); i++) {

	    Placement p = ((Placement) this.children.elementAt(i))
		    .copy();

	    if (!g.equals(p.shape)) {

		p.parent = g;

		g.children.addElement(p);
	    }
	}

	return g;
    }

    public final void load(InputStream in) throws IOException {

	super.load(in);

	int size = StreamUtil.readInt(in, 2);

	for (int i = 0; i < size; i++) {

	    Placement placement = new Placement();

	    placement.load(in);

	    children.addElement(placement);
	}

	computeWidth();
    }

    public final void draw(Graphics g, int x, int y) {

	if (children.size() == 0) {

	    return;
	}

	for (int i = 0; i < children.size(); i++) {

	    Placement placement = (Placement) children
		    .elementAt(i);

	    // The parent and offsets are set on every child before the visibility check, so hidden
	    // children also carry the latest origin.
	    placement.parent = this;

	    placement.setOffsetX(x);

	    placement.setOffsetY(y);

	    if (placement.shape.isVisible() && placement.isEnabled()) {

		placement.draw(g);
	    }
	}
    }

    // Size computation

    public final void computeHeight() {

	int max = 0;

	// An empty group gets a fixed height of 10, while computeWidth uses 20 for an empty group.
	if (children.size() == 0) {

	    height = 10;

	    return;

	} else {

	    // Starting from the smallest int lets negative extents still win. Example: children at y 5
	    // with height 20 and at y 30 with height 4 give a height of 34.
	    max = Integer.MIN_VALUE;

	    for (int i = 0; i < children.size(); i++) {

		Placement placement = (Placement) children
			.elementAt(i);

		if (max < placement.y + placement.shape.getHeight()) {

		    max = placement.y + placement.shape.getHeight();
		}
	    }
	}

	height = max;
    }

    public final void computeWidth() {

	int max = 0;

	if (children.size() == 0) {

	    width = 20;

	    return;

	} else {

	    max = Integer.MIN_VALUE;

	    for (int i = 0; i < children.size(); i++) {

		Placement placement = (Placement) children
			.elementAt(i);

		if (max < placement.x + placement.shape.getWidth()) {

		    max = placement.x + placement.shape.getWidth();
		}
	    }
	}

	width = max;
    }

    public final int getWidth() {

	return this.width;
    }

    public final int getHeight() {

	return this.height;
    }

    public final Placement checkHit(
	    final int areaX1,
	    final int areaY1,
	    final int areaX2,
	    final int areaY2,
	    final Placement placement) {

	// The first child in stored order whose shape reports a hit wins; null means no child was hit.
	for (int i = 0; i < children.size(); i++) {

	    Placement p = (Placement) children.elementAt(i);

	    Placement hit = p.shape.checkHit(areaX1, areaY1, areaX2, areaY2,
		    p);

	    if (hit != null) {

		return hit;
	    }
	}

	return null;
    }

    // Accessors

    public final Vector getChildren() {

	// Returns the live vector, so changes made by callers alter this group's children.
	return children;
    }

    public final void reset() {

	for (int i = 0; i < children.size(); i++) {

	    Placement p = (Placement) children.elementAt(i);

	    p.setSelected(false);

	    p.setEnabled(true);

	    if (p.shape instanceof SizedShape) {

		((SizedShape) p.shape).reset();
	    }
	}
    }
}
