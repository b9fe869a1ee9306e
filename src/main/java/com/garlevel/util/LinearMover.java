/*
 * Moves a point in a straight line from a start position toward a target, one step per frame, and
 * keeps sub-pixel progress in fixed point.
 */
package com.garlevel.util;

public final class LinearMover {
	private int startX;
	private int startY;
	private int fixedX;
	private int fixedY;
	public int targetX;
	public int targetY;
	private int stepX;
	private int stepY;
	public int x;
	public int y;

	private int frameCounter = 0;

	// steps are fixed point values with 14 fractional bits
	public final void start(int x, int y, int targetX, int targetY) {
		startX = x;
		fixedX = x;
		startY = y;
		fixedY = y;
		this.targetX = targetX;
		this.targetY = targetY;
		int width = Math.abs(this.targetX - this.startX);
		int height = Math.abs(this.targetY - this.startY);
		// The longer axis gets exactly one pixel (16384) per step and the shorter axis a
		// proportional fraction. From (0,0) to (10,4), stepY is 6553, so after five steps y is 1.
		if (width < height || width == 0) {
			if (height == 0) {
				stepX = 0;
				stepY = 0;
			} else {
				stepX = (width << 14) / height;
				stepY = (height << 14) / height;
			}
		} else {
			stepX = (width << 14) / width;
			stepY = (height << 14) / width;
		}
		if (this.targetX < this.startX) {
			stepX = 0 - stepX;
		}
		if (this.targetY < this.startY) {
			stepY = 0 - stepY;
		}
		frameCounter = 0;
	}
	/**
	 * A negative count moves one step every |count| + 1 calls: with -2, the first two calls only
	 * count and the third takes a step. Nothing stops the movement at the target.
	 */
	public final void advance(int advanceFrameCount) {
		if (advanceFrameCount < 0) {
			if (frameCounter < Math.abs(advanceFrameCount)) {
				frameCounter++;
				return;
			}
			frameCounter = 0;
		}
		if (advanceFrameCount < 0) {
			advanceFrameCount = 1;
		}
		for (int loop = 0; loop < advanceFrameCount; loop++) {
			fixedX += stepX;
			fixedY += stepY;
		}
		x = startX + (fixedX >> 14);
		y = startY + (fixedY >> 14);
	}
}
