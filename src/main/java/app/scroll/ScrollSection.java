/*
 * Holds the tiles of one scroll section, takes the section's width from the first image of its
 * first tile, and loads or unloads all its tiles together while tracking whether the section is
 * active.
 */
package app.scroll;

public final class ScrollSection {

    ScrollTile[] tiles;

    private boolean active;

    public final void setTiles(ScrollTile[] array) {

	tiles = array;
    }

    public final int getWidth() {

	return tiles[0].items[0].getImage().getWidth();
    }

    public final void deactivate() {

	active = false;

	for (int i = 0; i < tiles.length; i++) {

	    tiles[i].unload();
	}
    }

    public final boolean isActive() {

	return active;
    }

    public final void activate() {

	for (int i = 0; i < tiles.length; i++) {

	    tiles[i].load();
	}

	active = true;
    }
}
