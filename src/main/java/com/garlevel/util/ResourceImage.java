/*
 * Loads a named image into the shared ImageCache on first request and lets callers evict it.
 * getImage checks the cache, loads on a miss, then reads the cache again. unload stores null under
 * the name, and isUnloaded reports whether the cache currently holds nothing for it.
 */
package com.garlevel.util;

import javax.microedition.lcdui.Image;

public final class ResourceImage {
	private String name;
	private byte type;
	
	public ResourceImage(String name, byte type) {
		this.name = name;
		this.type = type;
	}
	
	public final void unload() {
		ImageCache.getInstance().putImage(name, null);
	}
	
	public final boolean isUnloaded() {
		if (ImageCache.getInstance().peekImage(name) == null) {
			return true;
		}
		return false;
	}

	public final Image getImage() {
		if (ImageCache.getInstance().peekImage(name) == null) {
			loadByType();
		}
		return ImageCache.getInstance().peekImage(name);
	}

	/**
	 * Type codes 0 to 3 each pick the width and height passed to loadScaledImage; any other code
	 * loads nothing.
	 */
	public final void loadByType() {
		switch(type) {
		case 0:
			ImageCache.getInstance().putImage(name, ImageCache.loadScaledImage(name, -1, -1));
			break;
		case 1:
			ImageCache.getInstance().putImage(name, ImageCache.loadScaledImage(name, 360, -1));
			break;
		case 2:
			ImageCache.getInstance().putImage(name, ImageCache.loadScaledImage(name, -1, 640));
			break;
		case 3:
			ImageCache.getInstance().putImage(name, ImageCache.loadScaledImage(name, 360, 640));
		}
	}
}
