/*
 * Static helpers shared by the game: bounded random numbers, point and rectangle hit tests,
 * nearest-neighbour image scaling, one-record persistence in the MIDP record store, and key
 * decoding. The direction and soft-key tests all read the shared alternateKeys flag, so once it is
 * set every caller sees the same layout.
 */
package com.garlevel.util;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameUtils {
	private static Random random = new Random();
	/**
	 * When false, directions are rotated a quarter turn: UP/2 means right, RIGHT/6 means down,
	 * DOWN/8 means left and LEFT/4 means up, and the two soft keys swap roles.
	 */
	public static boolean alternateKeys = false;

	/**
	 * The result lies from min to limit - 1, so min 3 and limit 7 give 3 to 6. If limit equals
	 * min, the modulo divides by zero and throws ArithmeticException.
	 */
	public static int randomInRange(int min, int limit) {
		return min + Math.abs(Math.abs(random.nextInt()) % (limit - min));
	}

	/**
	 * Edges are inclusive, so with left 0 and width 10 both x 0 and x 10 count as inside.
	 */
	public static boolean containsPoint(int left, int top, int width, int height, int x, int y) {
		if (x < left || x > left + width || y < top || y > top + height) {
			return false;
		}

		return true;
	}

	/**
	 * Each target pixel copies the source pixel at the proportionally scaled position, so halving
	 * a 100-wide image maps target x 1 to source x 2. The alpha channel is kept.
	 */
	public static Image scaleImage(Image source, int dstWidth, int dstHeight) {
		int width = source.getWidth();
		int height = source.getHeight();

		int[] argb = new int[source.getWidth() * source.getHeight()];
		source.getRGB(argb, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

		int[] buf = new int[dstWidth * dstHeight];
		for(int y = 0; y < dstHeight; y++) {
			int ay = y * height / dstHeight;
			for(int x = 0; x < dstWidth; x++) {
				int ax = x * width / dstWidth;
				int dstIndex = x + dstWidth * y;
				int srcIndex = ax + width * ay;
				buf[dstIndex] = argb[srcIndex];
			}
		}

		return Image.createRGBImage(buf, dstWidth, dstHeight, true);
	}

	/**
	 * Deleting first leaves the store holding only this one record. If no store exists the delete
	 * throws, and that is ignored.
	 */
	public static void saveRecord(String filename, byte[] data) {
		RecordStore store = null;
		try {
			RecordStore.deleteRecordStore(filename);
		} catch (Exception e) {
		}
		try {
			store = RecordStore.openRecordStore(filename, true);
			store.addRecord(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the first enumerated record. It returns null when the store is absent or empty, or
	 * when any RMS call fails.
	 */
	public static byte[] loadRecord(String filename) {
		byte[] b = null;
		try {
			RecordStore store = RecordStore.openRecordStore(filename, false);
			if(store.getNumRecords() > 0) {
				RecordEnumeration re = store.enumerateRecords(null, null, false);
				if(re.hasNextElement()) {
					b = re.nextRecord();
					re.destroy();
					store.closeRecordStore();
				}
			}
		} catch (Exception e) {
			return null;
		}
		return b;
	}

	public static boolean isSoftKeyOne(int keyCode) {
		if(alternateKeys) {
			if(keyCode == KeyCodes.primarySoftKey) {
				return true;
			}
		} else {
			if(keyCode == KeyCodes.secondarySoftKey) {
				return true;
			}
		}
		return false;
	}

	public static boolean isUpKey(int keyCode, int gameAction) {
		if(alternateKeys) {
			if(gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
				return true;
			}
		} else {
			if(gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
				return true;
			}
		}
		return false;
	}

	public static boolean isDownKey(int keyCode, int gameAction) {
		if(alternateKeys) {
			if(gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
				return true;
			}
		} else {
			if(gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
				return true;
			}
		}
		return false;
	}

	public static boolean isLeftKey(int keyCode, int gameAction) {
		if(alternateKeys) {
			if(gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
				return true;
			}
		} else {
			if(gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
				return true;
			}
		}
		return false;
	}

	public static boolean isFireKey(int keyCode, int gameAction) {
		if(gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == KeyCodes.selectKey) {
			return true;
		}
		return false;
	}

	public static boolean isRightKey(int keyCode, int gameAction) {
		if(alternateKeys) {
			if(gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
				return true;
			}
		} else {
			if(gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSoftKeyTwo(int keyCode) {
		if(alternateKeys) {
			if(keyCode == KeyCodes.secondarySoftKey) {
				return true;
			}
		} else {
			if(keyCode == KeyCodes.primarySoftKey) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A negative percent subtracts that share of the value's magnitude: 200 with -10 gives 180,
	 * and -200 with -10 gives -220. 200 with 10 gives 220. The division truncates toward zero.
	 */
	public static int applyPercent(int value, int percent) {
		int result = 0;

		if(percent < 0) {
			int absPercent = Math.abs(percent);
			int absValue = Math.abs(value);
			int percentValue = absValue * absPercent / 100;
			result = value - percentValue;
		} else {
			int percentValue = value * percent / 100;
			result = value + percentValue;
		}

		return result;
	}

	/**
	 * Tests only the four corners and the centre of the second rectangle against the first, so the
	 * result is true only when one of those five points lies inside it.
	 */
	public static boolean rectIntersects(int x0, int y0, int w0, int h0, int left, int top, int width, int height) {
		if(containsPoint(x0, y0, w0, h0, left, top) || containsPoint(x0, y0, w0, h0, left + width, top)
				|| containsPoint(x0, y0, w0, h0, left, top + height) || containsPoint(x0, y0, w0, h0, left + width, top + height)
				|| containsPoint(x0, y0, w0, h0, left + (width >> 1), top + (height >> 1))) {
			return true;
		}
		return false;
	}
}
