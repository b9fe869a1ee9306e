/*
 * An invisible 1 by 1 sized shape: it draws nothing, and the inherited hit test checks only that
 * single-pixel box.
 */
package app.widget;

import javax.microedition.lcdui.Graphics;

public final class Spacer extends SizedShape {

    public final void draw(final Graphics g, final int x, final int y) {

	// Intentionally empty.
    }

    // Accessors

    public final int getHeight() {

	return 1;
    }

    public final int getWidth() {

	return 1;
    }

    public final void reset() {

	// Intentionally empty.
    }
}
