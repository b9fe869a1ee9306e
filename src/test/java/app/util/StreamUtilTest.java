/*
 * Checks StreamUtil's hit tests against fixed boxes given as x, y, width and height. The three
 * tests cover a box against a box, a circle (centre and radius) against a box, and a segment (two
 * end points) against a box. They share no state.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hit tests of the level objects; rectangles are x, y, width, height. */
public class StreamUtilTest {

    @Test
    public void rectanglesHitWhenTheyOverlapOrContainEachOther() {
        // The first box spans 0..20 by 0..30 and the second spans 15..25 by 25..35, so they share
        // a 5 by 5 corner.
        assertTrue(StreamUtil.collidesWithSprite(0, 0, 20, 30, 15, 25, 10, 10));
        assertTrue("small inside large", StreamUtil.collidesWithSprite(0, 0, 40, 40, 10, 10, 5, 5));
        assertTrue("large over small", StreamUtil.collidesWithSprite(10, 10, 5, 5, 0, 0, 40, 40));
        // A tall strip (10..20, 0..50) crosses a wide one (0..50, 20..30). Neither has a corner
        // inside the other, so a corner-containment check alone would miss this.
        assertTrue("a cross, no corner inside", StreamUtil.collidesWithSprite(10, 0, 10, 50, 0, 20, 50, 10));
        // Both edges sit at x 20, so the overlap has zero width and counts as a miss.
        assertFalse("touching edges", StreamUtil.collidesWithSprite(0, 0, 20, 30, 20, 0, 10, 10));
        // The second box starts at y 31, below the first box's bottom at 30.
        assertFalse(StreamUtil.collidesWithSprite(0, 0, 20, 30, 5, 31, 10, 10));
    }

    @Test
    public void circlesHitByTheirRoundEdge() {
        assertTrue("centre inside", StreamUtil.collidesCircleRect(10, 10, 3, 0, 0, 20, 20));
        // From here to the next case the centre moves one unit further from the box's right side,
        // and that one unit flips the result at radius 6.
        assertTrue("reaching a side", StreamUtil.collidesCircleRect(25, 10, 6, 0, 0, 20, 20));
        assertFalse("short of a side", StreamUtil.collidesCircleRect(26, 10, 6, 0, 0, 20, 20));
        // The nearest corner (20, 20) is about 9.9 from the centre, beyond the radius of 9. The
        // circle's bounding square (18..36) still overlaps the box, so a square test alone would
        // hit.
        assertFalse("off a corner, inside the bounding square", StreamUtil.collidesCircleRect(27, 27, 9, 0, 0, 20, 20));
        assertTrue("on a corner", StreamUtil.collidesCircleRect(25, 25, 9, 0, 0, 20, 20));
    }

    @Test
    public void segmentsHitWhenAnyPartCrossesTheRectangle() {
        // The segment rises from y 5 to y 15 across x -10..30 and crosses the whole box without
        // either end inside.
        assertTrue("through, both ends outside", StreamUtil.lineHitsRect(-10, 5, 30, 15, 0, 0, 20, 20));
        assertTrue("vertical through", StreamUtil.lineHitsRect(10, -5, 10, 40, 0, 0, 20, 20));
        assertTrue("one end inside", StreamUtil.lineHitsRect(10, 10, 50, 50, 0, 0, 20, 20));
        assertFalse("stopping short", StreamUtil.lineHitsRect(-30, 10, -5, 10, 0, 0, 20, 20));
        assertFalse("parallel beside", StreamUtil.lineHitsRect(25, -5, 25, 40, 0, 0, 20, 20));
        // The line runs along y = x - 25 and reaches y 0 at x 25, right of the corner (20, 0). Its
        // bounding box (15..30, -10..5) still overlaps the box.
        assertFalse("passing the corner", StreamUtil.lineHitsRect(15, -10, 30, 5, 0, 0, 20, 20));
    }
}
