/*
 * Exercises ArcPath's jump arc: init sets a start point, a height and an angle, and each advance
 * steps the arc until isFinished reports that it is back at its start height. The apex helper
 * drives every arc test and reports the highest point and the step count. The last test checks the
 * fixed-point sin and cos, where 16384 stands for 1.0.
 */
package com.garlevel.jetpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The jump arc the bike and ship follow, and the fixed point sine of the orbiting blades. */
public class ArcPathTest {

    /** Advances until the arc is back at its start height; returns the highest point (smallest y). */
    private static int apex(ArcPath path, int[] advances) {
        // Starting at MAX_VALUE lets the first y read become the minimum.
        int top = Integer.MAX_VALUE;
        // The step count goes back through a one-element array, since the return value already
        // carries the apex.
        while (!path.isFinished()) {
            path.advance();
            top = Math.min(top, path.getY());
            advances[0]++;
        }
        return top;
    }

    @Test
    public void straightUpArcRisesToItsHeightThenKeepsFalling() {
        ArcPath path = new ArcPath();
        path.setSpeed(72);
        // An angle of 90 means straight up from (40, 186) with a height of 120, so the apex should
        // be near y 66.
        path.init(40, 186, 120, 90);
        assertFalse(path.isFinished());
        int[] advances = { 0 };
        int top = apex(path, advances);
        // The 6-unit tolerance allows for the apex falling between two steps.
        assertTrue("apex " + top, Math.abs(top - (186 - 120)) <= 6);
        assertTrue(advances[0] > 2);
        assertEquals(40, path.getX());
        int y = path.getY();
        path.advance();
        // The path keeps moving down (y grows) after it reports finished.
        assertTrue("still falling past the start", path.getY() > y);

        // init restarts at the new point with the same speed and step
        path.init(40, 100, 120, 90);
        assertFalse(path.isFinished());
        int[] again = { 0 };
        assertTrue(Math.abs(apex(path, again) - (100 - 120)) <= 6);
        // An equal step count shows the second init kept the speed and step set earlier.
        assertEquals(advances[0], again[0]);
    }

    @Test
    public void doublingTheStepRunsTheArcTwiceAsFast() {
        ArcPath slow = new ArcPath(), fast = new ArcPath();
        slow.setSpeed(36);
        fast.setSpeed(36);
        fast.setStep(slow.getStep() << 1);
        slow.init(0, 100, 20, 90);
        fast.init(0, 100, 20, 90);
        int[] s = { 0 }, f = { 0 };
        apex(slow, s);
        apex(fast, f);
        // A tolerance of 1 absorbs rounding; for example, 9 slow steps against 5 fast steps gives
        // |9 - 10| = 1.
        assertTrue(s[0] + " / " + f[0], Math.abs(s[0] - 2 * f[0]) <= 1);
    }

    @Test
    public void sineAndCosineOfAnyWholeDegree() {
        // 8192 is half of 16384, so sin 30 is 0.5. The angles 450, 3630 and -3570 are 90 and 30
        // shifted by whole turns (one, ten and minus ten times 360).
        int[][] sines = { { 0, 0 }, { 30, 8192 }, { 90, 16384 }, { 150, 8192 }, { 180, 0 }, { 210, -8192 }, { 270, -16384 },
                { 330, -8192 }, { -90, -16384 }, { 450, 16384 }, { 3630, 8192 }, { -3570, 8192 } };
        for (int i = 0; i < sines.length; i++) {
            assertEquals("sin " + sines[i][0], sines[i][1], ArcPath.sin(sines[i][0]));
            // cos(90 - a) equals sin(a), so the same table also checks cos on negative and very
            // large angles.
            assertEquals("cos " + (90 - sines[i][0]), sines[i][1], ArcPath.cos(90 - sines[i][0]));
        }
    }
}
