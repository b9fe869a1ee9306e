/*
 * Reads a text table resource and appends each string of one chosen language to the caller's
 * Vector. The file holds a language count, a text count, the name lengths and names, one
 * eight-byte text data offset per language, then one table of two-byte string lengths per
 * language, then the packed UTF-16LE string data. loadTexts walks this layout in order and skips
 * the tables and text bytes of the other languages. readString relies on the buffer and readBuffer
 * fields that loadTexts sets up.
 */
package com.garlevel.jetpack;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class TextTableLoader {
	private StringBuffer buffer;
	private byte[] readBuffer;

	public final void loadTexts(Vector texts, String filename, int languageCode) {
		try {
			// Any failure, including a missing resource, ends in the catch block, which only
			// prints the trace, so texts may already hold some strings.
			InputStream stream = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(filename).toString());
			DataInputStream data = new DataInputStream(stream);
			readBuffer = new byte[2];
			buffer = new StringBuffer();
			byte languageCount = (byte) readIntLE(data, 1);
			short textCount = (short) readIntLE(data, 2);
			if (languageCount == 0 || textCount == 0) {
				throw new Exception("no languages or text id's are present in the file");
			}
			byte[] nameLengths = new byte[languageCount];
			int i;
			for (i = 0; i < languageCount; i++) {
				nameLengths[i] = (byte) readIntLE(data, 1);
			}
			String[] languages = new String[languageCount];
			for (i = 0; i < languageCount; i++) {
				languages[i] = readString(data, nameLengths[i] & 255);
			}
			byte languageOffset = (byte) languageCode;
			long[] lengths = new long[languageCount];
			for (i = 0; i < languageCount; i++) {
				lengths[i] = readLongLE(data);
			}
			// Skips the length tables of the languages before the selected one.
			if (languageOffset != 0) {
				data.skip((languageOffset * textCount) << 1);
			}
			short[] textIds = new short[textCount];
			for (i = 0; i < textCount; i++) {
				textIds[i] = (short) readIntLE(data, 2);
			}
			// skip the length tables of the languages after the selected one
			int skipAmount = ((textCount * languageCount) << 1) - ((languageOffset * textCount) << 1) - (textCount << 1);
			// With 3 languages, 10 texts and languageCode 1 this is 60 - 20 - 20 = 20 bytes, which
			// is the table of language 2.
			if (skipAmount > 0) {
				data.skip(skipAmount);
			}
			if (lengths[languageOffset] > 0) {
				data.skip(lengths[languageOffset]);
			}
			for (i = 0; i < textCount; i++) {
				// Each table entry is the string's length in bytes, with two bytes per character.
				texts.addElement(readString(data, textIds[i] & 65535));
			}
			stream.close();
			data.close();
			buffer = null;
			readBuffer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// characters are stored as two little-endian bytes each
	private String readString(DataInputStream input, int byteLength) throws IOException {
		if (buffer.length() > 0) {
			buffer.delete(0, buffer.length());
		}
		for (int i = 0; i < byteLength; i += 2) {
			input.read(readBuffer);
			buffer.append((char) (((readBuffer[1] & 255) << 8) + (readBuffer[0] & 255)));
		}
		return buffer.toString();
	}

	private static int readIntLE(InputStream is, int byteCount) throws IOException {
		int value = 0;
		for (int loop = 0; loop < byteCount; loop++) {
			value += (is.read() & 255) << (loop * 8);
		}
		return value;
	}

	private static long readLongLE(InputStream is) throws IOException {
		long l = 0L;
		for (int loop = 0; loop < 8; loop++) {
			l += (long) ((is.read() & 255) << (loop * 8));
		}
		return l;
	}
}
