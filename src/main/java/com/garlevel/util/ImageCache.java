/*
 * Holds named images in one shared instance and loads PNG resources, scaling them from a design
 * resolution to the screen. initScreenSize must run before loadScaledImage, which throws
 * otherwise.
 */
package com.garlevel.util;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class ImageCache {
	private static ImageCache instance;
	private Hashtable imageMap = new Hashtable();
	private static int screenWidth;
	private static int screenHeight;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}

		return instance;
	}

	/**
	 * scaleWidth and scaleHeight give the resolution the art was drawn for. A 60-pixel-wide image
	 * drawn for 176 becomes 240 * 60 / 176 = 81 wide on a 240 screen. A value of -1 keeps that
	 * axis, an exact match with the screen returns the image unscaled, and any failure returns
	 * null.
	 */
	public static Image loadScaledImage(String filename, int scaleWidth, int scaleHeight) {
		if (screenHeight == 0 || screenWidth == 0) {
			throw new RuntimeException("Please initilize the Resource class, by calling init method.");
		}

		try {
			int width = 0;
			int height = 0;
			Image img = Image.createImage(new StringBuffer().append("/").append(filename).append(".png").toString());
			if (screenWidth == scaleWidth && screenHeight == scaleHeight) {
				return img;
			}

			if (scaleWidth == -1) {
				width = img.getWidth();
			} else {
				width = screenWidth * img.getWidth() / scaleWidth;
			}

			if (scaleHeight == -1) {
				height = img.getHeight();
			} else {
				height = screenHeight * img.getHeight() / scaleHeight;
			}
			return GameUtils.scaleImage(img, width, height);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null image removes the entry.
	 */
	protected final void putImage(String name, Image image) {
		if (image == null) {
			this.imageMap.remove(new StringBuffer().append("").append(name).toString());
		} else {
			this.imageMap.put(new StringBuffer().append("").append(name).toString(), image);
		}

	}

	/**
	 * Throws instead of returning null; peekImage is the lookup that does not throw.
	 */
	public final Image getImage(String name) {
		if (this.imageMap.get(name) == null) {
			throw new RuntimeException(new StringBuffer().append("Image not loaded yet.").append(name).toString());
		} else {
			return (Image) this.imageMap.get(name);
		}
	}

	protected final Image peekImage(String name) {
		return (Image) this.imageMap.get(name);
	}

	public static void initScreenSize(Displayable disp) {
		screenWidth = disp.getWidth();
		screenHeight = disp.getHeight();
	}

}
