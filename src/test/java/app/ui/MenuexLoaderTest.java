package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import action.ControlChangeListener;
import app.control.DummyControl;
import app.control.ImageControl;
import app.control.MultilineTextControl;
import app.control.ProgressBarControl;
import app.control.TextControl;
import app.control.ToggleIconControl;
import app.sprite.BitmapFont;
import app.view.EmptyView;

import com.garlevel.jetpack.GameCanvas;
import com.garlevel.phone.OnPhone;
import com.garlevel.phone.Phone;

/**
 * The .menuex loader's rules, on a file written here: nested containers and every control type load,
 * scale and lay out as the file and the padding say, and key focus follows the anchors, else the positions.
 */
@RunWith(OnPhone.class)
@OnPhone.Midlet("com.garlevel.jetpack.JetPackMidlet")
public class MenuexLoaderTest {

    /**
     * -1 in an anchor slot means no anchor. Padding is in the order left, right, top, bottom.
     */
    private static final int[] NONE = { -1, -1, -1, -1 }, NO_PAD = { 0, 0, 0, 0 };

    /** Big-endian writer, as the .menuex files are. */
    static final class W {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        W u8(int v) throws IOException { out.writeByte(v); return this; }
        W u16(int v) throws IOException { out.writeShort(v); return this; }
        W s32(int v) throws IOException { out.writeInt(v); return this; }
        W str(String s) throws IOException { out.writeUTF(s); return this; }
        W raw(byte[] b) throws IOException { out.write(b); return this; }
        byte[] get() { return bytes.toByteArray(); }
    }

    /** A tagged object that is no control (a behaviour, listener or mover): no id. */
    private static byte[] object(int type, W fields) throws IOException {
        return new W().u8(4).s32(type).s32(0).raw(fields.get()).get();
    }

    /**
     * A tagged control: id, the 72-byte UiControl block (position, layout mode and size, scaled width,
     * anchors in the file's LEFT, RIGHT, DOWN, UP slots, padding left, right, top, bottom; colours and
     * images off), its five optional objects (action, listener, entrance, exit, loop), then its own fields.
     */
    private static byte[] control(int type, int id, int x, int y, int mode, int w, int h, boolean scalableWidth,
            int[] anchors, int[] pad, byte[][] objects, W own) throws IOException {
        W c = new W().u8(4).s32(type).s32(0).u16(id);
        // Only type 1004 has this extra u16 after the id.
        if (type == 1004) {
            c.u16(7); // custom type id
        }
        c.u8(0).u8(1).u8(1).u8(-1).u8(-1).u16(-1).u8(0).u8(-1).u8(-1).u16(-1).u8(0).u16(-1).u8(0).u8(0);
        c.u16(0).u16(0).u16(0).u16(x).u16(y).u8(mode).u16(w).u16(h).u8(scalableWidth ? 1 : 0).u8(0).u8(0).u8(0);
        c.u16(0).u16(0).u8(0).u8(0).u8(0).u16(0).u16(0).u16(0);
        // The slot order is LEFT, RIGHT, DOWN, UP, so { -1, 23, 22, -1 } means RIGHT 23 and DOWN
        // 22.
        for (int i = 0; i < 4; i++) {
            c.u16(anchors[i]);
        }
        for (int i = 0; i < 4; i++) {
            c.u16(pad[i]);
        }
        c.u8(0).u8(-1);
        // Each of the five objects starts with a presence byte: 0 for none, or 1 followed by the
        // tagged object.
        for (int i = 0; i < 5; i++) {
            if (objects != null && objects[i] != null) {
                c.u8(1).raw(objects[i]);
            } else {
                c.u8(0);
            }
        }
        return c.raw(own.get()).get();
    }

    private static byte[] container(int id, int x, int y, int mode, int w, int h, boolean scalableWidth, int[] anchors,
            int[] pad, int layout, byte[][] kids) throws IOException {
        W own = new W().u8(2).u8(0).u8(2).u8(5).u8(1).u16(-1).u8(0).u8(2).s32(kids.length);
        for (int i = 0; i < kids.length; i++) {
            own.raw(kids[i]);
        }
        // Layout 0 writes no layout object. Otherwise the code is the layout's type: 1006, 1007 or
        // 1008.
        byte[][] objects = { layout == 0 ? null : object(layout, new W()), null, null, null, null };
        return control(1005, id, x, y, mode, w, h, scalableWidth, anchors, pad, objects, own);
    }

    private static W text(String s) throws IOException {
        return new W().str(s).u8(3).u8(3).u8(0).u8(1).u8(0).u8(0);
    }

    /**
     * Root 1 (fills the screen, padding 4/6/8/10) holds
     * A 10: vertical layout (1006), own size from its children, padding 2/2/3/3: text 11, image 12 (with an
     * exit mover), dummy 13 (with a loop mover); anchors RIGHT 23, DOWN 22;
     * B 20: horizontal layout (1007), 200x40: toggle 21, progress bar 22, empty view 23 (padding 5/5/4/4);
     * C 40: absolute layout (1008), 100x100 scaled in width, padding 10: multiline text 41 filling it, text 42
     * placed by a listener (1009) and scaled in width; anchors LEFT 12, UP 21.
     * Drawn for 240x320 and shown on 360x480: scaled sizes grow by half.
     */
    private static Container load() throws Exception {
        // The text controls use font 3, which must be loaded before the file is read, hence the
        // wait for this screen.
        final GameCanvas canvas = GameCanvas.getInstance();
        Phone.waitFor("the language screen (its font is the file's font 3)", new Phone.Condition() {
            public boolean holds() {
                return canvas.getState() == 2;
            }
        });
        // Image 5 (30x20) sizes image control 12, and images 6 and 7 (40x30) size toggle 21, as
        // the bounds below expect.
        ResourceCache.getInstance().setImage(5, Image.createImage(30, 20));
        ResourceCache.getInstance().setImage(6, Image.createImage(40, 30));
        ResourceCache.getInstance().setImage(7, Image.createImage(40, 30));
        byte[] shuttle = object(1012, new W().u8(0).u8(0).u8(5).u8(0).u8(0).u8(0).u16(0));
        byte[] orbiter = object(1010, new W().u16(5).u16(5).u8(2).u16(10).u8(0).u16(1).u8(0).u8(0));
        byte[] a = container(10, 20, 30, 0, 0, 0, false, new int[] { -1, 23, 22, -1 }, new int[] { 2, 2, 3, 3 }, 1006,
                new byte[][] {
                    control(1000, 11, 0, 0, 0, 0, 0, false, NONE, new int[] { 1, 1, 1, 1 }, null, text("Hi")),
                    control(1001, 12, 5, 0, 0, 0, 0, false, NONE, NO_PAD, new byte[][] { null, null, null, shuttle, null },
                            new W().u8(5).u8(0).u8(0)),
                    control(1003, 13, 0, 0, 2, 50, 20, false, NONE, NO_PAD, new byte[][] { null, null, null, null, orbiter },
                            new W()) });
        byte[] b = container(20, 150, 200, 2, 200, 40, false, NONE, NO_PAD, 1007, new byte[][] {
            control(1013, 21, 0, 0, 0, 0, 0, false, NONE, NO_PAD, null,
                    new W().u16(6).u16(7).u16(-1).str("A").str("B").str("").u8(3).u8(3).u8(0).u8(0)),
            control(1014, 22, 0, 2, 2, 60, 10, false, NONE, NO_PAD, null,
                    new W().u8(0).u8(2).u16(-1).u16(100).u8(4).u8(1)),
            control(1004, 23, 0, 4, 0, 0, 0, false, NONE, new int[] { 5, 5, 4, 4 }, null, new W()) });
        byte[] listener = object(1009, new W().u16(5).u16(50).u8(1).u8(0));
        byte[] c = container(40, 120, 30, 2, 100, 100, true, new int[] { 12, -1, -1, 21 }, new int[] { 10, 10, 10, 10 },
                1008, new byte[][] {
                    control(1002, 41, 0, 0, 1, 0, 0, false, NONE, NO_PAD, null, text("one two three four five six")),
                    control(1000, 42, 0, 0, 2, 60, 20, true, NONE, NO_PAD, new byte[][] { null, listener, null, null, null },
                            text("Ok")) });
        byte[] file = container(1, 0, 0, 1, 0, 0, false, NONE, new int[] { 4, 6, 8, 10 }, 0, new byte[][] { a, b, c });
        // Going from 240x320 to 360x480 gives getScaleX() = 100 * 120 / 240 = 50, so scaled widths
        // grow by half.
        Container root = ControlUtil.loadContainer(file, 240, 320, 360, 480, false);
        root.paintControl(Image.createImage(360, 480).getGraphics()); // a drawn screen takes input
        return root;
    }

    private static void assertBounds(UiControl c, Class type, int x, int y, int w, int h) {
        assertTrue(c + " is a " + type, type.isInstance(c));
        assertEquals(c + " bounds", x + "," + y + " " + w + "x" + h,
                c.getX() + "," + c.getY() + " " + c.getWidth() + "x" + c.getHeight());
    }

    @Test
    public void eachControlTypeLoadsAndLaysOutAsTheFileSays() throws Exception {
        Container root = load();
        BitmapFont font = ResourceCache.getInstance().getSprite(3);
        // The text's own size plus its 1-pixel padding on each side.
        int hiW = font.getStringWidth("Hi") + 2, hiH = font.lineHeight + 2;
        assertBounds(root, Container.class, 0, 0, 360, 480);
        // A is as wide as the dummy, 50, plus 2 + 2 of padding. Its height is the three stacked
        // children plus 3 + 3 of padding.
        assertBounds(root.getChild(0), Container.class, 20, 30, 50 + 4, hiH + 20 + 20 + 6);
        Container a = (Container) root.getChild(0);
        assertBounds(a.getChild(0), TextControl.class, 0, 0, hiW, hiH);
        assertBounds(a.getChild(1), ImageControl.class, 5, hiH, 30, 20);
        assertBounds(a.getChild(2), DummyControl.class, 0, hiH + 20, 50, 20);
        // Root padding 4, A's x 20, A's left padding 2, and the image's own x 5.
        assertEquals(4 + 20 + 2 + 5, ControlUtil.getAnchorX(a.getChild(1)));
        // Root top padding 8, A's y 30, A's top padding 3, and the dummy's stacked y of hiH + 20.
        assertEquals(8 + 30 + 3 + hiH + 20, ControlUtil.getAnchorY(a.getChild(2)));

        Container b = (Container) root.getChild(1);
        assertBounds(b, Container.class, 150, 200, 200, 40);
        assertBounds(b.getChild(0), ToggleIconControl.class, 0, 0, 40, 30);
        // The horizontal layout places the children side by side at 0, 40 and 100, and keeps each
        // one's y from the file.
        assertBounds(b.getChild(1), ProgressBarControl.class, 40, 2, 60, 10);
        // An empty view of size 0 is as big as its padding: 5 + 5 wide and 4 + 4 high.
        assertBounds(b.getChild(2), EmptyView.class, 100, 4, 10, 8);
        assertEquals(23, b.getChild(2).getControlId());

        Container c = (Container) root.getChild(2);
        // The 100 width is scaled to 150. The height is not marked scalable and stays 100.
        assertBounds(c, Container.class, 120, 30, 150, 100);
        // The text fills C's content area: 150 - 20 by 100 - 20.
        assertBounds(c.getChild(0), MultilineTextControl.class, 0, 0, 130, 80);
        // The x of 7 matches the listener's 5 grown by half and truncated, and the y of 50 stays
        // unscaled. The 60 width grows to 90.
        assertBounds(c.getChild(1), TextControl.class, 7, 50, 90, 20);
        assertTrue(c.getChild(1).getChangeListener() instanceof ControlChangeListener);
        // Root padding 4, C's x 120, C's left padding 10, and the text's x 7.
        assertEquals(4 + 120 + 10 + 7, ControlUtil.getAnchorX(c.getChild(1)));
    }

    /**
     * Walks depth-first, so the path lists each focused container before its focused child.
     */
    private static String focusPath(Container container) {
        String path = "";
        for (int i = 0; i < container.getChildCount(); i++) {
            UiControl child = container.getChild(i);
            if (child.isFocused()) {
                path += " " + child.getControlId();
            }
            if (child instanceof Container) {
                path += focusPath((Container) child);
            }
        }
        return path;
    }

    private static void key(Container root, int action, String path) {
        root.handleKeyPressed(0, action);
        assertEquals("after key " + action, path, focusPath(root));
    }

    @Test
    public void keyFocusFollowsTheAnchorsElseThePositions() throws Exception {
        Container root = load();
        // With touchMode false, the first enabled control, 11 inside A, has the focus.
        assertEquals(" 10 11", focusPath(root));
        // each anchor below leads elsewhere than the positions would
        key(root, Canvas.DOWN, " 10 12"); // positions inside A
        key(root, Canvas.DOWN, " 10 13");
        key(root, Canvas.DOWN, " 20 22"); // A's DOWN anchor, into B
        key(root, Canvas.RIGHT, " 20 23"); // positions inside B
        key(root, Canvas.UP, " 40 41"); // nothing above in B; C is the nearest above B
        key(root, Canvas.UP, " 20 21"); // C's UP anchor
        key(root, Canvas.UP, " 40 41");
        key(root, Canvas.LEFT, " 10 12"); // C's LEFT anchor, into A
        key(root, Canvas.RIGHT, " 20 23"); // A's RIGHT anchor
        key(root, Canvas.LEFT, " 20 22");
    }

    @Test
    public void autoScrollShowsAControlFocusedInsideNestedContainers() throws Exception {
        // Called only so that the language screen and its font are in place.
        load(); // the language screen is up
        // a 100-high root (auto scroll) over 320 of content: control 2 on top, whose DOWN anchor is control 30
        // at 50 in container 20 at 100 in container 10 at 20, that is 170..190 of the content
        byte[] inner = container(20, 0, 100, 2, 100, 200, false, NONE, NO_PAD, 0, new byte[][] {
            control(1003, 30, 0, 50, 2, 50, 20, false, NONE, NO_PAD, null, new W()) });
        byte[] file = container(1, 0, 0, 2, 100, 100, false, NONE, NO_PAD, 0, new byte[][] {
            control(1003, 2, 0, 0, 2, 50, 20, false, new int[] { -1, -1, 30, -1 }, NO_PAD, null, new W()),
            container(10, 0, 20, 2, 100, 300, false, NONE, NO_PAD, 0, new byte[][] { inner }) });
        // The design and screen sizes are equal, so scaling is 0 and all sizes stay as written.
        Container root = ControlUtil.loadContainer(file, 240, 320, 240, 320, false);
        root.paintControl(Image.createImage(240, 320).getGraphics());
        key(root, Canvas.DOWN, " 10 20 30");
        int offset = root.getScrollOffset();
        assertTrue("control 30 in view at scroll offset " + offset, offset <= 170 && offset + 100 >= 190);
    }
}
