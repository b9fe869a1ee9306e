package app.ui;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.garlevel.util.GameUtils;
import com.garlevel.util.ObjectDeserializer;

import app.util.StreamUtil;

/**
 * Static helpers of the .menuex UI: the big-endian field readers, image and
 * colour drawing, layout geometry, screen scaling, and loading a control tree.
 */
public final class ControlUtil {

    // Colour indices of the .menuex files: the 16-colour VGA palette
    private static final int[] PALETTE = { 0x000000, 0x800000, 0x008000,
            0x808000, 0x000080, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
            0xFF0000, 0x00FF00, 0xFFFF00, 0x0000FF, 0xFF00FF, 0x00FFFF,
            0xFFFFFF };

    private ControlUtil() {
    }

    // Reading

    /** n bytes (1 or 2), big-endian, unsigned. */
    public static int readUnsigned(ByteArrayInputStream in, int n)
            throws IOException {
        return StreamUtil.readInt(in, n);
    }

    /** n bytes, big-endian, sign-extended. */
    public static int readSigned(ByteArrayInputStream in, int n)
            throws IOException {
        // Moves the top read byte into bit 31 and shifts it back arithmetically. For n = 1, 0xFF
        // becomes 0xFF000000 and then -1. For n = 2, 0x8000 becomes -32768.
        int shift = 32 - (n << 3);
        return (readUnsigned(in, n) << shift) >> shift;
    }

    public static boolean readBoolean(ByteArrayInputStream in)
            throws IOException {
        return StreamUtil.readBoolean(in);
    }

    public static String readString(ByteArrayInputStream in)
            throws IOException {
        return StreamUtil.readString(in);
    }

    /** Discards one reserved byte. */
    public static void skip(ByteArrayInputStream in) throws IOException {
        // The byte goes through the normal reader, so a file that ends here throws EOFException
        // like any other field.
        readUnsigned(in, 1);
    }

    // Images and colours

    public static int getImageWidth(Image image) {
        return image.getWidth();
    }

    public static int getImageHeight(Image image) {
        return image.getHeight();
    }

    public static void drawImage(Graphics g, Image image, int x, int y) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** The 0xRRGGBB colour of a palette index. */
    public static int getColor(int index) {
        // The index must be 0 to 15; any other index throws ArrayIndexOutOfBoundsException.
        return PALETTE[index];
    }

    // Geometry

    /** The extent of the children: the right-most edge. */
    public static int getDefaultWidth(Container container) {
        // The width starts at 0, so a container with no children gets 0, and children at negative
        // x never make it negative.
        int width = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            UiControl child = container.getChild(i);
            if (child.getX() + child.getWidth() > width) {
                width = child.getX() + child.getWidth();
            }
        }
        return width;
    }

    /** The extent of the children: the bottom edge. */
    public static int getDefaultHeight(Container container) {
        int height = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            UiControl child = container.getChild(i);
            if (child.getY() + child.getHeight() > height) {
                height = child.getY() + child.getHeight();
            }
        }
        return height;
    }

    /** Whether x, y (in the parent's content coordinates) is on the control. */
    public static boolean contains(UiControl control, int x, int y) {
        // The range is half-open: a control at x 10, 20 wide, holds x 10 to 29 but not 30.
        return x >= control.getX() && x < control.getX() + control.getWidth()
                && y >= control.getY()
                && y < control.getY() + control.getHeight();
    }

    public static int distanceSquared(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // The result is exact while the sum fits in an int, which is true for |dx| and |dy| up to
        // 32767.
        return dx * dx + dy * dy;
    }

    /** The control's x on the screen. */
    public static int getAnchorX(UiControl control) {
        int x = control.getX();
        // Each ancestor, up to the root, adds its own x and left padding. For example, root
        // padding 4, parent at 20 with padding 2, and child at 5 give 31.
        for (Container p = control.getParent(); p != null; p = p.getParent()) {
            x += p.getX() + p.getPaddingLeft();
        }
        return x;
    }

    /** The control's y on the screen. */
    public static int getAnchorY(UiControl control) {
        int y = control.getY();
        for (Container p = control.getParent(); p != null; p = p.getParent()) {
            // Unlike x, each ancestor also subtracts its scroll offset, because scrolling moves
            // its content up.
            y += p.getY() + p.getPaddingTop() - p.getScrollOffset();
        }
        return y;
    }

    /** The screen x of the parent's content origin. */
    public static int getAnchorOffsetX(UiControl control) {
        // This is the sum of the ancestors' terms alone, without the control's own x.
        return getAnchorX(control) - control.getX();
    }

    /** The screen y of the parent's content origin. */
    public static int getAnchorOffsetY(UiControl control) {
        return getAnchorY(control) - control.getY();
    }

    // Scaling: percentages from the design size to the screen size

    public static int getScaleX() {
        // This is the growth in percent, not the ratio. Going from 240 to 360 gives 100 * 120 /
        // 240 = 50, the same size gives 0, and a smaller screen gives a negative value truncated
        // toward zero.
        return 100 * (ScreenConfig.screenWidth - ScreenConfig.designWidth)
                / ScreenConfig.designWidth;
    }

    public static int getScaleY() {
        return 100 * (ScreenConfig.screenHeight - ScreenConfig.designHeight)
                / ScreenConfig.designHeight;
    }

    public static int scaleValue(int value, int percent) {
        return GameUtils.applyPercent(value, percent);
    }

    // Loading

    /**
     * Reads a control tree drawn for designWidth x designHeight, scales it to
     * the screen and lays it out. touchMode false gives the first enabled
     * control the focus.
     */
    public static Container loadContainer(byte[] data, int designWidth,
            int designHeight, int screenWidth, int screenHeight,
            boolean touchMode) throws IOException {
        // The scale helpers read these static fields, so they are set before the tree is read and
        // scaled. Each load replaces them for all trees.
        ScreenConfig.designWidth = designWidth;
        ScreenConfig.designHeight = designHeight;
        ScreenConfig.screenWidth = screenWidth;
        ScreenConfig.screenHeight = screenHeight;
        ScreenConfig.touchMode = touchMode;
        // The file's top object must be a Container, or the cast throws ClassCastException.
        Container root = (Container) ObjectDeserializer.readObject(
                new ByteArrayInputStream(data), ComponentFactory.getInstance());
        // Scaling comes first, so the layout places the scaled sizes.
        root.scaleToScreen();
        root.relayout();
        return root;
    }

    /** The control with this id: the container itself or any descendant. */
    public static UiControl getControl(Container container, int id) {
        // The search is depth-first: a child's own id is checked before its subtree. If ids
        // repeat, the first match in that order wins. If nothing matches, the result is null.
        if (container.getControlId() == id) {
            return container;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            UiControl child = container.getChild(i);
            if (child.getControlId() == id) {
                return child;
            }
            if (child instanceof Container) {
                UiControl found = getControl((Container) child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
