package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.widget.Placement;

import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.phone.OnPhone;
import com.garlevel.phone.Phone;

/** Scenes of /level1.rd: a challenge scene ends at its end marker, the endless run strings random scenes together. */
@RunWith(OnPhone.class)
@OnPhone.Midlet("com.garlevel.jetpack.JetPackMidlet")
public class SceneManagerTest {

    private static final int STEP = 50;

    @Test
    public void challengeSceneEndsAtItsMarkerAndTheEndlessRunLoopsScenesWithoutIt() throws Exception {
        // the level's images are loaded once a game runs; the paused game leaves the scenes to the test
        waitState(2);
        Phone.key(-5);
        Phone.waitFor("the title", new Phone.Condition() {
            public boolean holds() throws Exception {
                java.lang.reflect.Field ready = GameCanvas.class.getDeclaredField("initialized");
                ready.setAccessible(true);
                return ready.getBoolean(GameCanvas.getInstance());
            }
        });
        Phone.key(-5);
        waitState(5);
        Phone.key(-5);
        waitState(6);
        Phone.key(-6);
        waitState(16);
        SceneManager scenes = SceneManager.getInstance();

        scenes.loadScene(0, level());
        Vector first = scroll(scenes, 8000);
        assertEquals(400, ((Placement) first.firstElement()).getX());
        assertEquals("end", ((Placement) first.lastElement()).getShape().getName());

        scenes.loadScene(30, level());
        Vector last = scroll(scenes, 30000);
        assertEquals("end", ((Placement) last.lastElement()).getShape().getName());
        assertFalse("scene 30 is its own", last.size() == first.size());

        scenes.loadLoopingScene(level(), 59);
        Vector endless = scroll(scenes, 60000);
        assertEquals(400, ((Placement) endless.firstElement()).getX());
        for (int i = 0; i < endless.size(); i++) {
            assertFalse("no end marker in the endless run", "end".equals(((Placement) endless.elementAt(i)).getShape().getName()));
        }
        assertTrue("scenes follow one another", ((Placement) endless.lastElement()).getX() > 50000);
    }

    private static InputStream level() {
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
