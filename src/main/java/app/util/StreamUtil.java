package app.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Readers of the big-endian level and menu files, and the hit tests of the
 * level objects. Rectangles are given as x, y, width, height.
 */
public final class StreamUtil {

    private StreamUtil() {
    }

    // Reading

    /** n bytes, big-endian: 1 and 2 bytes unsigned, 4 bytes signed. */
    public static int readInt(InputStream in, int n) throws IOException {

	// With n = 0 the result is 0. With n = 4 the first byte lands in the sign bit, so four bytes
	// come out signed.
	int value = 0;

	for (int i = 0; i < n; i++) {

	    int b = in.read();

	    // read() gives -1 at the end of the stream, so a short field throws EOFException instead
	    // of returning part of a value.
	    if (b < 0) {

		throw new EOFException();
	    }

	    value = (value << 8) | b;
	}

	return value;
    }

    /** A u16 byte length followed by UTF-8 bytes (DataInputStream.readUTF). */
    public static String readString(InputStream in) throws IOException {

	// The length is unsigned, 0 to 65535. The bytes are read one at a time, so a stream that gives
	// few bytes per call still fills the array.
	byte[] data = new byte[readInt(in, 2)];

	for (int i = 0; i < data.length; i++) {

	    data[i] = (byte) readInt(in, 1);
	}

	return new String(data, "UTF-8");
    }

    public static boolean readBoolean(InputStream in) throws IOException {

	return readInt(in, 1) != 0;
    }

    /** Every byte to the end of the stream, however few a read or available() gives. */
    public static byte[] readAll(InputStream in) throws IOException {

	ByteArrayOutputStream out = new ByteArrayOutputStream();

	// Reads byte by byte until -1, so it never relies on available() or on how much one read
	// returns.
	for (int b = in.read(); b >= 0; b = in.read()) {

	    out.write(b);
	}

	return out.toByteArray();
    }

    // Hit tests

    public static boolean collidesWithSprite(int x1, int y1, int w1, int h1,
	    int x2, int y2, int w2, int h2) {

	// The comparisons are strict, so rectangles that only share an edge do not collide.
	return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static boolean collidesCircleRect(int cx, int cy, int r, int rx,
	    int ry, int rw, int rh) {

	// Clamps the centre to the nearest point of the rectangle. A centre inside gives 0 and hits
	// whenever r > 0. A touching circle, or r = 0, never hits.
	int dx = cx - Math.max(rx, Math.min(cx, rx + rw));
	int dy = cy - Math.max(ry, Math.min(cy, ry + rh));

	return dx * dx + dy * dy < r * r;
    }

    /** Liang-Barsky clipping of the segment against the rectangle. */
    public static boolean lineHitsRect(int x1, int y1, int x2, int y2, int rx,
	    int ry, int rw, int rh) {

	// There is one p, q pair for each of the left, right, top and bottom edges. Where p is 0, the
	// segment runs parallel to that edge and misses if q < 0.
	int[] p = { x1 - x2, x2 - x1, y1 - y2, y2 - y1 };
	int[] q = { x1 - rx, rx + rw - x1, y1 - ry, ry + rh - y1 };

	double t0 = 0;
	double t1 = 1;

	for (int i = 0; i < 4; i++) {

	    if (p[i] == 0) {

		if (q[i] < 0) {

		    return false;
		}

	    } else {

		// When p < 0 the segment enters across that edge, so t raises t0. Otherwise it leaves, so
		// t lowers t1. The segment hits while part of 0..1 remains.
		double t = (double) q[i] / p[i];

		if (p[i] < 0) {

		    t0 = Math.max(t0, t);

		} else {

		    t1 = Math.min(t1, t);
		}
	    }
	}

	return t0 <= t1;
    }
}
