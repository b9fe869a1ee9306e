/*
 * Tests run on the phone against the running game: pausedGame steps the game into a state where
 * the test drives SceneManager by hand, and scroll then moves the view right in fixed steps
 * through update, collecting each placement the first time it becomes visible and checking that it
 * enters at the right edge. The tests check challenge scenes and the endless run of /level1.rd,
 * reading from a stream that returns few bytes per call, and a hand-written scene with nested
 * groups.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.widget.Placement;

import com.garlevel.jetpack.FacebookLikeTest;
import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.phone.OnPhone;
import com.garlevel.phone.Phone;

/** Scenes of /level1.rd: a challenge scene ends at its end marker, the endless run strings random scenes together. */
@RunWith(OnPhone.class)
@OnPhone.Midlet("com.garlevel.jetpack.JetPackMidlet")
public class SceneManagerTest {

    /**
     * View distance moved per update in scroll; a placement must appear within the STEP pixels
     * just uncovered at the right edge.
     */
    private static final int STEP = 50;

    @Test
    public void challengeSceneEndsAtItsMarkerAndTheEndlessRunLoopsScenesWithoutIt() throws Exception {
        SceneManager scenes = pausedGame();

        // Scene 0 is scrolled well past its end so that its closing "end" placement is collected.
        scenes.loadScene(0, level());
        Vector first = scroll(scenes, 8000);
        assertEquals(400, ((Placement) first.firstElement()).getX());
        assertEquals("end", ((Placement) first.lastElement()).getShape().getName());

        scenes.loadScene(30, level());
        Vector last = scroll(scenes, 30000);
        assertEquals("end", ((Placement) last.lastElement()).getShape().getName());
        // Scene 30 collects a different number of placements than scene 0, so the index passed to
        // loadScene chooses the scene.
        assertFalse("scene 30 is its own", last.size() == first.size());

        // The endless run is loaded from the same level with 59 as its argument; it must contain
        // no "end" marker and keep producing placements past 50000.
        scenes.loadLoopingScene(level(), 59);
        Vector endless = scroll(scenes, 60000);
        assertEquals(400, ((Placement) endless.firstElement()).getX());
        for (int i = 0; i < endless.size(); i++) {
            assertFalse("no end marker in the endless run", "end".equals(((Placement) endless.elementAt(i)).getShape().getName()));
        }
        assertTrue("scenes follow one another", ((Placement) endless.lastElement()).getX() > 50000);
    }

    @Test
    public void scenesReadTheSameFromAStreamThatGivesAFewBytesACall() throws Exception {
        SceneManager scenes = pausedGame();
        scenes.loadScene(30, level());
        String whole = names(scroll(scenes, 30000));
        // The chunked stream returns at most 5 bytes per read or skip, so every length and offset
        // in the level has to be read in a loop for the two lists to match.
        scenes.loadScene(30, inChunks());
        assertEquals(whole, names(scroll(scenes, 30000)));

        // scene 0 comes first in the endless run; its last object, at 3150, comes in past 2800
        // and a scene drawn at random follows it
        scenes.loadLoopingScene(level(), 59);
        whole = names(scroll(scenes, 2800));
        scenes.loadLoopingScene(inChunks(), 59);
        assertEquals(whole, names(scroll(scenes, 2800)));
    }

    @Test(timeout = 60000)
    public void aGroupInAGroupScrollsOutWithItsLastChild() throws Exception {
        SceneManager scenes = pausedGame();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Four component records, each written by component; the rectangle is followed by its
        // 20x20 size and each group by its placement count and placements.
        out.writeShort(4);
        component(out, 3, 1, "block");   // a 20x20 rectangle
        out.writeShort(20);
        out.writeShort(20);
        component(out, 2, 2, "pair");
        out.writeShort(2);
        placement(out, 0, 0, 1);
        placement(out, 100, 0, 1);
        component(out, 2, 3, "close pair");
        out.writeShort(2);
        placement(out, 0, 0, 1);
        placement(out, 40, 0, 1);
        component(out, 2, 4, "pairs");
        out.writeShort(2);
        placement(out, 0, 0, 2);
        // The outer group spans 0 to 360: "pair" ends at 100 + 20 = 120 and "close pair", placed
        // at 300, ends at 300 + 40 + 20 = 360.
        placement(out, 300, 0, 3);   // its last block ends at 360
        out.writeShort(1);
        // Byte length of the scene that follows: 2 for its placement count plus 14 for one
        // placement (4 + 4 + 2 + 2 + 2 for the empty UTF string).
        out.writeInt(2 + 14);
        out.writeShort(1);
        // Placed at 400, the nested group covers 400 to 760, so it stays visible at 750 and is
        // gone once the view passes 760.
        placement(out, 400, 50, 4);
        scenes.loadScene(0, new ByteArrayInputStream(bytes.toByteArray()));

        Vector seen = scroll(scenes, 750);
        assertEquals(1, seen.size());
        assertTrue("on screen up to its right edge, 760", scenes.getVisibleObjects().contains(seen.firstElement()));
        // Moving from 750 to 761 passes the right edge of the innermost last child, so the nested
        // group has to be dropped from the visible list.
        scenes.update(761, 0, GameConstants.screenWidth, GameConstants.screenHeight, 0, 0, 0, 0);
        assertEquals(0, scenes.getVisibleObjects().size());
    }

    private static void component(DataOutputStream out, int type, int serial, String name) throws IOException {
        out.writeByte(type);
        out.writeShort(serial);
        // Both single bytes around the name are written as constants in every component record the
        // test builds.
        out.writeByte(0);
        out.writeUTF(name);
        out.writeByte(1);
    }

    private static void placement(DataOutputStream out, int x, int y, int serial) throws IOException {
        out.writeInt(x);
        out.writeInt(y);
        out.writeShort(serial);
        out.writeShort(0);
        // Each placement is 14 bytes: x and y as ints, the component serial, a zero short, and an
        // empty UTF string that writes only its 2-byte length.
        out.writeUTF("");
    }

    /** The level as a stream that reads and skips at most 5 bytes a call, as a stream may. */
    private static InputStream inChunks() {
        return new FilterInputStream(level()) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 5));
            }

            public long skip(long n) throws IOException {
                return super.skip(Math.min(n, 5));
            }
        };
    }

    private static String names(Vector placements) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < placements.size(); i++) {
            Placement p = (Placement) placements.elementAt(i);
            s.append(p.getX()).append(' ').append(p.getShape().getName()).append(", ");
        }
        return s.toString();
    }

    /** The level's images are loaded once a game runs; the paused game leaves the scenes to the test. */
    private static SceneManager pausedGame() throws Exception {
        FacebookLikeTest.toMenu();
        // KeyCodes gives -5 as the select key and -6 as the left soft key; each wait lets the
        // canvas reach its next state before the next key is pressed.
        Phone.key(-5);
        waitState(6);
        Phone.key(-6);
        waitState(16);
        return SceneManager.getInstance();
    }

    private static InputStream level() {
        // The leading slash makes the resource path absolute, so the lookup does not depend on the
        // package of the class it is called on.
        return "".getClass().getResourceAsStream("/level1.rd");
    }

    /** Scrolls the scene to limit; each placement must come in at the right edge, in order, and once. */
    private static Vector scroll(SceneManager scenes, int limit) {
        Vector seen = new Vector();
        int width = GameConstants.screenWidth;
        for (int at = 0; at <= limit; at += STEP) {
            scenes.update(at, 0, width, GameConstants.screenHeight, 0, 0, 0, 0);
            Vector visible = scenes.getVisibleObjects();
            for (int i = 0; i < visible.size(); i++) {
                Placement p = (Placement) visible.elementAt(i);
                if (!seen.contains(p)) {
                    // x must lie in (at + width - STEP, at + width]; at at = 0 that allows only x
                    // in (width - 50, width], so a placement that was skipped or appeared early
                    // fails the assertion.
                    assertTrue(p.getX() + " at " + at, p.getX() <= at + width && p.getX() > at - STEP + width);
                    seen.addElement(p);
                }
            }
        }
        return seen;
    }

    private static void waitState(final int s) throws Exception {
        Phone.waitFor("state " + s, new Phone.Condition() {
            public boolean holds() { return GameCanvas.getInstance().getState() == s; }
        });
    }
}
