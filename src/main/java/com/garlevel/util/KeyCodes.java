package com.garlevel.util;

/**
 * Key codes of the device's soft keys and select key (the MIDP phones' and
 * MicroEmulator's usual values).
 */
public final class KeyCodes {

	/** The left soft key. */
	public static final int primarySoftKey = -6;

	/** The right soft key. */
	public static final int secondarySoftKey = -7;

	/** The centre select key. */
	public static final int selectKey = -5;

	private KeyCodes() {
	}
}
