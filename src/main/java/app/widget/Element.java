/*
 * Base for scene elements. Each element gets a serial from a shared static counter on
 * construction, and load then replaces it with the serial read from the stream, followed by the
 * name and the enabled flag. Subclasses call super.load first, so their own fields are read after
 * this header. Hit testing goes from hitTest to the subclass checkHit, which returns the placement
 * on a hit and null otherwise.
 */
package app.widget;

import app.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public abstract class Element {

    private int serial;

    String name;

    private boolean visible = true;

    public boolean enabled = true;

    // Counter

    private static int nextSerial = 0;

    // Constructor

    public Element() {

	serial = nextSerial++;
    }

    public abstract void draw(Graphics g, int x, int y);

    public void load(InputStream in) throws IOException {

	serial = StreamUtil.readInt(in, 2);

	// This 1-byte value is read only to step past it in the stream.
	StreamUtil.readInt(in, 1);

	name = StreamUtil.readString(in);

	enabled = StreamUtil.readBoolean(in);
    }

    public final int getSerial() {

	return this.serial;
    }

    public final String getName() {

	return this.name;
    }

    public final boolean isVisible() {

	return visible;
    }

    // The argument is ignored; the element is always hidden.
    public final void hide(boolean visibility) {

	this.visible = false;
    }

    // Accessors

    public abstract int getWidth();

    public abstract int getHeight();

    // Hit detection

    public final Placement hitTest(
	    final int areaX1,
	    final int areaY1,
	    final int areaX2,
	    final int areaY2,
	    final Placement placement) {

	return checkHit(areaX1, areaY1, areaX2, areaY2, placement);
    }

    protected abstract Placement checkHit(
	    final int areaX1,
	    final int areaY1,
	    final int areaX2,
	    final int areaY2,
	    final Placement placement);
}
