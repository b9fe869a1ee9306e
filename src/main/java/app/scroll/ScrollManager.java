/*
 * Keeps one shared pair of scroll sections laid side by side and moves them together as one strip.
 * scroll shifts the shared offset to the left and swaps the two sections once the first one has
 * moved fully out of view, then advances each section's tiles. draw paints both sections one after
 * the other, each clipped to its own width.
 */
package app.scroll;

import com.garlevel.jetpack.GameConstants;

import javax.microedition.lcdui.Graphics;

public final class ScrollManager {

    /**
     * Slot 0 is the leftmost section and slot 1 follows it; the constructor puts the same section
     * in both slots.
     */
    private ScrollSection[] sections = new ScrollSection[2];

    private int offset;

    private static ScrollManager instance;

    private ScrollSection pending;

    private ScrollManager(ScrollSection src) {

	sections[0] = sections[1] = src;
    }

    /**
     * Only the section passed on the first call is used; later arguments are ignored and the
     * existing instance is returned.
     */
    public static ScrollManager getInstance(ScrollSection src) {

	if (instance == null) {

	    instance = new ScrollManager(src);
	}

	return instance;
    }

    public final void draw(final Graphics g) {

	int xOffset = 0;

	for (byte i = 0; i < sections.length; i++) {

	    g.setClip(xOffset + offset, 0, sections[i].getWidth(),
		    GameConstants.screenHeight);

	    for (int j = 0; j < sections[i].tiles.length; j++) {

		sections[i].tiles[j].draw(g, xOffset + offset);
	    }

	    xOffset += sections[i].getWidth();
	}

	// Restores the full-screen clip so that later drawing is not limited to the last section.
	g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
    }

    public final void scroll(int factor) {

	offset -= factor;

	// Example: with width 200, offset -195 and factor 10, the offset becomes -205, so the sections
	// swap and the offset becomes -5.
	if (sections[0].getWidth() + offset < 0) {

	    ScrollSection temp = sections[0];
	    sections[0] = sections[1];
	    sections[1] = temp;
	    offset += temp.getWidth();

	    if (pending != null) {

		sections[1] = pending;

		pending.deactivate();

		pending = null;

	    }
	}

	for (byte i = 0; i < sections.length; i++) {

	    ScrollSection section = sections[i];

	    for (int j = 0; j < section.tiles.length; j++) {

		section.tiles[j].scroll();
	    }

	    // Both slots share one section; scroll it only once.
	    if (sections[0] == sections[1]) {

		break;
	    }
	}
    }

    public final void deactivate() {

	if (sections != null) {

	    for (byte i = 0; i < sections.length; i++) {

		sections[i].deactivate();
	    }
	}

	if (pending != null) {

	    pending.deactivate();
	}
    }

    public final void setFirst(ScrollSection scrollSection) {

	this.sections[0] = scrollSection;
    }

    public final void setSecond(ScrollSection scrollSection) {

	this.sections[1] = scrollSection;
    }
}
