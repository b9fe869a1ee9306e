/*
 * Reads a catalogue of component shapes and one or more frame bodies from a stream, then hands out
 * the selected frame's placements one at a time as the scroll position grows. update moves each
 * placement whose left edge has come within the view into the visible list. It hit-tests leaves
 * against the player's box, drops placements whose right edge has passed the left of the screen,
 * and then applies the queued additions and removals. draw renders the visible list shifted left
 * by the scroll position. In looping mode, when a frame runs out another stored frame is picked at
 * random, and its placements are shifted to start at the scroll position reached.
 */
package app.scene;

import com.garlevel.jetpack.GameScreen;
import com.garlevel.util.GameUtils;

import app.factory.ObjectFactory;
import app.util.StreamUtil;

import app.widget.Element;
import app.widget.Group;
import app.widget.Placement;
import app.widget.SizedShape;
import app.widget.Spacer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Loads scene layouts from a stream, adds placements as the view scrolls and draws the visible ones.
 */
public final class SceneManager {
    private static SceneManager instance;
    /**
     * Shapes read from the stream header, in stream order; getObjectById searches them by serial.
     */
    private Vector components = new Vector();
    /**
     * Placements the scroll has reached and not yet dropped; update processes them and draw
     * renders them.
     */
    private Vector visibleObjects = new Vector();
    /**
     * Appended to visibleObjects at the end of update, after every visible placement has been
     * processed.
     */
    private Vector queuedAdds = new Vector();
    /**
     * Held back until the end of update so that removing entries does not disturb the index loop
     * over visibleObjects.
     */
    private Vector queuedRemovals = new Vector();
    /**
     * Bytes of the current frame; advanceFrame reads the next placement from its read position.
     */
    private ByteArrayInputStream stream;
    /**
     * Next placement that has not yet reached the screen; null once a non-looping frame is
     * exhausted.
     */
    private Placement current;
    /**
     * Number of placements declared by the first two bytes of the current frame; frameIndex counts
     * how many have been read.
     */
    private int frameCount = 0;
    private int frameIndex = 0;
    private static boolean enabled = true;
    private GameScreen listener;
    /**
     * Last scroll value passed to update; draw and the looping frame switch both use it.
     */
    private int scrollPosition;
    /**
     * Raw body of every frame, kept only in looping mode so that frames can be reloaded at random.
     */
    private Vector frames = new Vector();
    /**
     * Added to each loaded placement's x, so a frame picked in looping mode starts at the scroll
     * position where the previous one ran out.
     */
    private int scrollBase;
    /**
     * In looping mode, advanceFrame skips placements whose shape serial equals loopType.
     */
    private boolean looping = false;
    private int loopType;

    private SceneManager() {
    }

    /**
     * Creates the single instance on the first call; each later call returns that same object, so
     * all callers share its lists and scroll state.
     */
    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    public final Vector getVisibleObjects() {
        return this.visibleObjects;
    }

    /**
     * Removal takes effect at the end of the next update; a placement that has a parent is
     * disabled there instead of being removed.
     */
    public final void queueRemoval(Placement placement) {
        this.queuedRemovals.addElement(placement);
    }

    public final void setListener(GameScreen listener) {
        this.listener = listener;
    }

    public final int getScrollPosition() {
        return this.scrollPosition;
    }

    /**
     * True when the right edge x + width + offsetX lies left of offset. In update offset is 0 and
     * offsetX is -scroll, so x 100, width 20 and scroll 130 give -10 < 0, which means the
     * placement is behind the screen.
     */
    private static boolean isBeforeViewport(int offset, Placement placement) {
        return placement.getX() + placement.getShape().getWidth() + placement.getOffsetX() < offset;
    }

    /**
     * True when the left edge x + offsetX is at or before offset + width. For example, x 300 with
     * offsetX 0, scroll 100 and width 240 gives 300 <= 340, so the placement has been reached.
     */
    private static boolean isOnScreen(int offset, int width, Placement placement) {
        return placement.getX() + placement.getOffsetX() <= offset + width;
    }

    private void addObject(Placement placement) {
        Vector children;
        // A group is swapped for what group.copy() returns before it is listed, so the changes
        // below apply to that returned group and not to the one read from the stream.
        if (placement.getShape() instanceof Group) {
            Group group = (Group) placement.getShape();
            placement.setShape(group.copy());
        }
        this.visibleObjects.addElement(placement);
        // Spacers, including the fallback for serials the factory does not know, become obstacles
        // of the stored size; the same is done for a group's direct children.
        if (placement.getShape() instanceof Spacer) {
            placement.setShape(ObjectFactory.createObstacle(((SizedShape) placement.getShape()).getSize()));
        }
        if (placement.getShape() instanceof Group) {
            Group group = (Group) placement.getShape();
            children = group.getChildren();
            for (int i = 0; i < children.size(); i++) {
                Placement child = (Placement) children.elementAt(i);
                if (child.getShape() instanceof Spacer) {
                    child.setShape(ObjectFactory.createObstacle(((SizedShape) child.getShape()).getSize()));
                }
            }
            // Sizes are recomputed after the children may have been swapped for obstacles.
            group.computeHeight();
            group.computeWidth();
            group.reset();
        } else if (placement.getShape() instanceof SizedShape) {
            ((SizedShape) placement.getShape()).reset();
        }
        // Clearing the flag lets the placement report a hit again; the listener is then told that
        // the placement has been reached.
        placement.setSelected(false);
        if (this.listener != null) {
            this.listener.onObjectReached(placement);
        }
    }

    // Returns -1 when the placement (or a child of it) has left the view and was dropped.
    private int processObject(Placement placement, int offset, int viewLeft, int viewWidth, int viewHeight, int playerX, int playerY, int playerWidth, int playerHeight) {
        // A group that is fully behind the screen is removed here only at the top level; a nested
        // group returns 1 and stays with its parent.
        if ((placement.getShape() instanceof Group) && isBeforeViewport(offset, placement)) {
            if (placement.getParent() != null) {
                return 1;
            }
            for (int i = 0; i < this.visibleObjects.size(); i++) {
                if (this.visibleObjects.elementAt(i).equals(placement)) {
                    this.visibleObjects.removeElementAt(i);
                }
                if (this.frameIndex >= this.frameCount - 1) {
                    this.visibleObjects.size();
                }
            }
            return -1;
        }
        // Each child is offset by its group's position so that it is placed relative to the group.
        // Recursion stops at the first child that returns -1, and that -1 is passed up.
        if (placement.getShape() instanceof Group) {
            Group group = (Group) placement.getShape();
            int childCount = group.getChildren().size();
            for (int j = 0; j < childCount; j++) {
                Placement child = (Placement) group.getChildren().elementAt(j);
                if (placement.getShape() instanceof Group) {
                    child.setOffsetX(placement.getX() + placement.getOffsetX());
                    child.setOffsetY(placement.getY());
                }
                int status = processObject(child, offset, viewLeft, viewWidth, viewHeight, playerX, playerY, playerWidth, playerHeight);
                if (status < 0) {
                    return -1;
                }
            }
            return 1;
        }
        if (!isBeforeViewport(offset, placement)) {
            // Hit-testing runs only when the player box has a positive size and the shape is
            // enabled and visible. A hit is reported once and then marked selected until addObject
            // clears the flag.
            if (playerWidth > 0 && playerHeight > 0 && placement.getShape().enabled && placement.getShape().isVisible()) {
                Placement hit = placement.getShape().hitTest(playerX, playerY, playerWidth, playerHeight, placement);
                if (hit != null && !hit.isSelected() && this.listener != null) {
                    hit.setSelected(true);
                    this.listener.onObjectHit(hit);
                }
            }
        } else {
            // A leaf behind the screen is dropped only at the top level, with its selection
            // cleared; children stay inside their group.
            if (placement.getParent() != null) {
                return 1;
            }
            for (int i = 0; i < this.visibleObjects.size(); i++) {
                if (this.visibleObjects.elementAt(i).equals(placement)) {
                    this.visibleObjects.removeElementAt(i);
                }
            }
            placement.setSelected(false);
            if (placement.getShape() instanceof Group) {
                ((Group) placement.getShape()).reset();
            }
            if (this.frameIndex >= this.frameCount - 1) {
                this.visibleObjects.size();
            }
            return -1;
        }
        return 1;
    }

    /**
     * Each placement is shifted left by the scroll position; placements that are hidden or
     * disabled are skipped.
     */
    public final void draw(Graphics g) {
        Vector objects = this.visibleObjects;
        int count = objects.size();
        for (int i = 0; i < count; i++) {
            Placement object = (Placement) objects.elementAt(i);
            object.setOffsetX(-getInstance().scrollPosition);
            object.setOffsetY(0);
            if (object.getShape().isVisible() && object.isEnabled()) {
                object.draw(g);
            }
        }
    }

    /**
     * The stream layout is: a 2-byte component count, then for each component a 1-byte serial and
     * its own data, then a 2-byte frame count, 4-byte body lengths, and the bodies. Bodies before
     * index are skipped by their lengths and only body index is kept; index must be below the
     * frame count.
     */
    public final void loadScene(int index, InputStream stream) throws IOException {
        this.looping = false;
        this.scrollBase = 0;
        this.components.removeAllElements();
        this.visibleObjects.removeAllElements();
        this.frameIndex = 0;
        this.frameCount = 0;
        int componentCount = StreamUtil.readInt(stream, 2);
        for (int i = 0; i < componentCount; i++) {
            int serial = StreamUtil.readInt(stream, 1);
            Element component = ObjectFactory.createShape(serial);
            // Serials the factory does not know still consume their data through a Spacer, which
            // addObject later turns into an obstacle.
            if (component == null) {
                component = new Spacer();
            }
            if (component instanceof SizedShape) {
                ((SizedShape) component).setSize(serial);
            }
            component.load(stream);
            this.components.addElement(component);
        }
        int frameLength = StreamUtil.readInt(stream, 2);
        int[] offsets = new int[frameLength];
        for (int i = 0; i < frameLength; i++) {
            offsets[i] = StreamUtil.readInt(stream, 4);
        }
        for (int i = 0; i < index; i++) {
            new DataInputStream(stream).skipBytes(offsets[i]);
        }
        byte[] sceneBytes = new byte[offsets[index]];
        new DataInputStream(stream).readFully(sceneBytes);
        this.stream = new ByteArrayInputStream(sceneBytes);
        // The frame body starts with its 2-byte placement count; the first placement is then
        // loaded into current.
        this.frameCount = StreamUtil.readInt(this.stream, 2);
        advanceFrame();
        // The caller's stream is closed here.
        stream.close();
        System.gc();
    }

    /**
     * Points the read stream at a stored frame body and reads its first placement; the caller must
     * reset frameIndex beforehand.
     */
    private void loadFrame(int index) {
        try {
            this.stream = new ByteArrayInputStream((byte[]) this.frames.elementAt(index));
            this.frameCount = StreamUtil.readInt(this.stream, 2);
            advanceFrame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean advanceFrame() {
        try {
            // Reads the next placement and shifts it by scrollBase. In looping mode, placements of
            // loopType are skipped by recursing. The method returns false when a non-looping frame
            // ends or reading fails.
            if (this.frameIndex < this.frameCount) {
                this.frameIndex++;
                this.current = new Placement();
                this.current.load(this.stream);
                if (this.current.getShape() instanceof Group) {
                    ((Group) this.current.getShape()).computeHeight();
                    ((Group) this.current.getShape()).computeWidth();
                }
                this.current.setX(this.current.getX() + this.scrollBase);
                if (this.looping && this.current.getShape().getSerial() == this.loopType) {
                    return advanceFrame();
                }
                return true;
            }
            this.current = null;
            if (!this.looping) {
                return false;
            }
            // Once a looping frame is exhausted, the next frame is placed at the current scroll
            // position and chosen at random among the stored bodies.
            this.frameIndex = 0;
            this.scrollBase = this.scrollPosition;
            loadFrame(GameUtils.randomInRange(0, this.frames.size()));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the same header as loadScene but keeps every frame body. It then starts at frame 0
     * with loopType placements skipped.
     */
    public final void loadLoopingScene(InputStream stream, int sceneId) throws IOException {
        this.looping = true;
        this.scrollBase = 0;
        this.loopType = 59;
        this.components.removeAllElements();
        this.frames.removeAllElements();
        this.visibleObjects.removeAllElements();
        this.frameIndex = 0;
        this.frameCount = 0;
        int componentCount = StreamUtil.readInt(stream, 2);
        for (int i = 0; i < componentCount; i++) {
            int serial = StreamUtil.readInt(stream, 1);
            Element component = ObjectFactory.createShape(serial);
            if (component == null) {
                component = new Spacer();
            }
            if (component instanceof SizedShape) {
                ((SizedShape) component).setSize(serial);
            }
            component.load(stream);
            this.components.addElement(component);
        }
        int frameLength = StreamUtil.readInt(stream, 2);
        int[] offsets = new int[frameLength];
        for (int i = 0; i < frameLength; i++) {
            offsets[i] = StreamUtil.readInt(stream, 4);
        }
        for (int i = 0; i < offsets.length; i++) {
            byte[] frameBytes = new byte[offsets[i]];
            new DataInputStream(stream).readFully(frameBytes);
            this.frames.addElement(frameBytes);
        }
        loadFrame(0);
        stream.close();
        System.gc();
    }

    /**
     * Returns the first component read with a matching serial, or null if none matches.
     */
    public final Element getObjectById(int serial) {
        for (int i = 0; i < this.components.size(); i++) {
            Element component = (Element) this.components.elementAt(i);
            if (component.getSerial() == serial) {
                return component;
            }
        }
        return null;
    }

    /**
     * The steps run in this order: add the placements just reached, process the visible list, then
     * apply queued additions and queued removals. When enabled is false, only the queues are
     * applied.
     */
    public final void update(int scrollPosition, int viewLeft, int viewWidth, int viewHeight, int playerX, int playerY, int playerWidth, int playerHeight) {
        this.scrollPosition = scrollPosition;
        if (enabled) {
            if (this.current != null && isOnScreen(scrollPosition, viewWidth, this.current)) {
                addObject(this.current);
                boolean more = advanceFrame();
                // The loop adds every placement reached in this call, so a large scroll jump still
                // adds all the placements it passed over.
                while (more && isOnScreen(scrollPosition, viewWidth, this.current)) {
                    addObject(this.current);
                    more = advanceFrame();
                }
            }
            for (int i = 0; i < this.visibleObjects.size(); i++) {
                Placement object = (Placement) this.visibleObjects.elementAt(i);
                object.setOffsetX(-scrollPosition);
                object.setOffsetY(0);
                // The offset is 0 because offsetX already holds -scroll, so visibility is checked
                // in screen coordinates.
                int status = processObject(object, 0, 0, viewWidth, viewHeight, playerX, playerY, playerWidth, playerHeight);
                // Stepping back revisits the slot that the removed entry left, which now holds the
                // next placement.
                if (status < 0) {
                    i--;
                }
            }
        }
        while (this.queuedAdds.size() > 0) {
            Placement queued = (Placement) this.queuedAdds.elementAt(0);
            this.visibleObjects.addElement(queued);
            this.queuedAdds.removeElementAt(0);
        }
        while (this.queuedRemovals.size() > 0) {
            Placement removeObj = (Placement) this.queuedRemovals.elementAt(0);
            // A placement with a parent lives inside a group's children rather than in the visible
            // list, so it is disabled instead.
            if (removeObj.getParent() != null) {
                removeObj.setEnabled(false);
            } else {
                this.visibleObjects.removeElement(removeObj);
            }
            this.queuedRemovals.removeElementAt(0);
        }
    }
}
