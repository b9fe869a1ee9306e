/*
 * Holds child controls and gives them focus, vertical scrolling and input routing. It paints only
 * the children that fall on screen, shifted by a scroll offset, and draws a scroll bar. Focus
 * moves between children by anchor ids or to the nearest child in the key's direction, and the
 * container scrolls so the focused control stays in view. Configuration and children come from a
 * stream through filter; relayout then lays out, sizes percentage-based children and, through
 * unfocus, measures contentHeight and picks the initial focus. Many flags are static, so all
 * containers share one set of drag, ready and initial-focus state, and only the root (no parent)
 * records pointer deltas and advances the ActionScheduler.
 */
package app.ui;

import com.garlevel.util.ObjectDeserializer;
import action.ContainerRoot;
import action.ControlChangeListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Container extends UiControl {
    /**
     * Bottom edge of the lowest child. Only unfocus assigns it, and it is set only when that edge
     * exceeds getHeight(); otherwise it stays 0, and every scroll and scroll-bar check
     * (contentHeight > getHeight()) is then false.
     */
    private int contentHeight;
    private int scrollBarWidth;
    private int scrollBarHeight;

    /**
     * Pixels of content hidden above the viewport. scrollBy keeps it between 0 and contentHeight -
     * getContentHeight().
     */
    private int scrollOffset = 0;
    private Vector children = new Vector();
    /**
     * Static and shared by every container: while true, the next non-touch unfocus pass assigns
     * initial focus, and the first container that does so clears it.
     */
    private static boolean layoutDirty = true;
    /**
     * Index of the focused child, or -1 for none; code reading it checks the range first.
     */
    private int focusIndex = 0;
    /**
     * Topmost enabled child found by unfocus. Focusing it makes scrolling start from offset 0
     * instead of the current offset.
     */
    private int firstFocusIndex = -1;
    private Marker layout;

    /**
     * Set only by the root in handlePointerDragged as last Y minus current Y, and read by nested
     * containers as well.
     */
    private static int dragDeltaY;
    private static int lastPointerY;
    private static int dragDeltaX;
    private static int lastPointerX;
    /**
     * The fields from here to fixedScroll are read from the stream by filter, in the order filter
     * lists them.
     */
    private int scrollBarColor = 0;
    private int scrollMode = 1;
    private int scrollState = 0;
    private int scrollBarPercent = 1;
    private int autoScrollFrames = 5;
    private int frameCounter = 0;
    private int reserved = 0;
    private int restoreFocusId = -1;
    private boolean fixedScroll = false;
    /**
     * Touch-mode handshake: setFocusIndex arms pendingScroll, a later scroll or select turns it
     * into scrollRequested, and the root's paint then counts frames toward resetDragState.
     */
    private static boolean scrollRequested = false;
    private static boolean pendingScroll = false;

    private static int scrollTicks = 0;
    private int scrollFrameCount = 0;
    /**
     * Static gate for all input handlers; set once the scheduler reports a container complete and
     * cleared by unfocus.
     */
    private static boolean ready = false;

    /**
     * Last offset seen by paintContent, compared on each frame to restart frameCounter after a
     * scroll.
     */
    private int lastScrollOffset = -1;
    private static boolean dragStarted = false;

    public Container(int id) {
        super(id);

    }

    /**
     * Lays out this control before its children, recursively through nested containers.
     */
    public final void layoutControl() {
        super.layoutControl();
        for (int i = 0; i < children.size(); i++) {
            UiControl child = (UiControl) children.elementAt(i);
            child.layoutControl();
        }
    }

    /**
     * When an action other than ContainerRoot is attached, that action measures the children;
     * otherwise ControlUtil does. Padding is added in both cases.
     */
    public final int getDefaultHeight() {
        if (getAction() instanceof ContainerRoot || getAction() == null) {
            return ControlUtil.getDefaultHeight(this) + getPaddingTop() + getPaddingBottom();
        }
        return getAction().measureHeight(this) + getPaddingTop() + getPaddingBottom();
    }

    /**
     * Same choice as getDefaultHeight, on the horizontal axis.
     */
    public final int getDefaultWidth() {
        if (getAction() instanceof ContainerRoot || getAction() == null) {
            return ControlUtil.getDefaultWidth(this) + getPaddingLeft() + getPaddingRight();
        }
        return getAction().measureWidth(this) + getPaddingLeft() + getPaddingRight();
    }

    /**
     * Passes the same listener down the whole subtree, so events from nested controls reach one
     * handler.
     */
    public final void setEventListener(WidgetListener listener) {
        super.setEventListener(listener);
        for (int i = 0; i < children.size(); i++) {
            UiControl child = (UiControl) children.elementAt(i);
            child.setEventListener(listener);
        }
    }

    public final void resetPosition() {
        super.resetPosition();
        for (int i = 0; i < children.size(); i++) {
            UiControl child = (UiControl) children.elementAt(i);
            child.resetPosition();
        }
    }

    public final int getWidth() {
        return super.getWidth();
    }

    /**
     * An index at or past the end gives null; a negative index goes to Vector.elementAt, which
     * throws.
     */
    public final UiControl getChild(int index) {
        if (children.size() > index) {
            return (UiControl) children.elementAt(index);
        }
        return null;
    }

    public final int getChildCount() {
        return children.size();
    }

    /**
     * Children are detached before this container itself.
     */
    public final void detachHandlers() {
        for (int i = 0; i < children.size(); i++) {
            UiControl child = (UiControl) children.elementAt(i);
            child.detachHandlers();
        }
        super.detachHandlers();
    }

    /**
     * Full layout pass in a fixed order. deactivate zeroes scrolling and re-arms initial focus,
     * positions are reset, then layout and percent sizing run, and unfocus measures contentHeight
     * and assigns focus. Layout and percent sizing run a second time, starting from the sizes set
     * by the first pass. applyPercentSizes subtracts the siblings' current sizes, and those exist
     * only after a layout.
     */
    public final void relayout() {
        ActionScheduler.getInstance().reset();


        deactivate();
        resetPosition();
        layoutControl();
        applyPercentSizes();
        unfocus();
        for (int i = 0; i < children.size(); i++) {
            UiControl child = (UiControl) children.elementAt(i);
            child.unfocus();
        }
        layoutControl();
        applyPercentSizes();
        unfocus();
        detachHandlers();
    }

    /**
     * Null when focusIndex is -1 or no longer fits the list.
     */
    public final UiControl getFocusedChild() {
        if (focusIndex >= 0 && focusIndex < children.size()) {
            return (UiControl) children.elementAt(focusIndex);
        }
        return null;
    }

    /**
     * Called on every frame. A changed scroll offset on an overflowing container restarts
     * frameCounter, which paintBorder uses to show the bar for autoScrollFrames frames in auto
     * mode.
     */
    public final void paintContent(Graphics graphics) {
        if (lastScrollOffset != scrollOffset) {
            if (contentHeight > getHeight()) {
                frameCounter = 0;
                lastScrollOffset = scrollOffset;
            }
        }
        if (!ready) {
            ready = ActionScheduler.getInstance().isComplete(this);
        }
        if (ScreenConfig.touchMode) {
            // In touch mode the root counts frames after a scroll or select. With scrollFrameCount
            // starting at 0 and scrollTicks 3, four frames count it up to 4 and the fifth calls
            // resetDragState, which takes focus from all the root's children.
            if (scrollRequested && getParent() == null) {
                if (scrollFrameCount >= scrollTicks + 1) {
                    resetDragState();
                } else {
                    scrollFrameCount++;
                }

            }
        }
        frameCounter++;
        // Only the root advances the scheduler, so nested containers don't tick it again within
        // the same frame.
        if (getParent() == null) {
            ActionScheduler.getInstance().update(this);
        }
        // Both the graphics origin and ScreenConfig.offsetY shift by the scroll offset, so
        // children draw in content coordinates while visibleTop holds the screen Y of the content
        // top. Both shifts are undone after the loop; later controls draw displaced if the two are
        // not kept paired.
        graphics.translate(0, -scrollOffset);
        int visibleTop = ScreenConfig.offsetY -= scrollOffset;

        for (int i = 0; i < children.size(); i++) {
            UiControl child = (UiControl) children.elementAt(i);
            // Children wholly above the screen or below screenHeight are skipped. Example: offsetY
            // 40 and scrollOffset 100 give visibleTop -60. A child at y 50, height 20 spans screen
            // -10..10 and is painted; a child at y 20, height 30 ends at -10 and is skipped.
            if ((visibleTop + child.getY() + child.getHeight() >= 0) && (visibleTop + child.getY()) <= ScreenConfig.screenHeight) {
                child.paintControl(graphics);
            }
        }

        graphics.translate(0, scrollOffset);
        ScreenConfig.offsetY += scrollOffset;


    }

    /**
     * The bar shows only while content overflows and scrollState is not 2. scrollState 0 always
     * shows it; otherwise it shows only in auto mode (scrollMode 1) for the first autoScrollFrames
     * frames after a scroll.
     */
    protected final void paintBorder(Graphics graphics) {
        if (contentHeight > getHeight() && (scrollState != 2)) {
            if (scrollState == 0 || (scrollMode == 1 && frameCounter < autoScrollFrames)) {
                int scrollBarY = 0;
                if (contentHeight > getHeight()) {
                    // Bar width is a percentage of the container width with a floor of 2, so 1% of
                    // 240 px still gives 2 px.
                    scrollBarWidth = (getWidth() * scrollBarPercent) / 100;
                    if (scrollBarWidth < 2) {
                        scrollBarWidth = 2;
                    }

                    // Thumb height is about viewport squared over total height, computed in fixed
                    // point with 14 fraction bits. getContentHeight() is the viewport here, as in
                    // scrollBy. Example: viewport 102, contentHeight 400:
                    // (100*100<<14)/400*100/100>>14 = 25.
                    scrollBarHeight = ((getContentHeight() - 2) * 100 << 14) / contentHeight * (getContentHeight() - 2) / 100 >> 14;
                    // Percent of the content whose bottom is visible, with 6 fraction bits.
                    // Example: scrollOffset 150, viewport 102: (252<<6)*100/400>>6 = 63.
                    int scrollOffsetPercent = ((scrollOffset + getContentHeight()) << 6) * 100 / contentHeight >> 6;
                    // Places the thumb's bottom at that percent of the track. Example:
                    // (101*63<<14)/100>>14 = 63, minus thumb 25 gives Y 38.
                    scrollBarY = ((((getContentHeight() - 1) * scrollOffsetPercent << 14) / 100 >> 14) - scrollBarHeight);

                    // Pins the thumb to the top when not scrolled, whatever the rounding above
                    // gives.
                    if (scrollOffset == 0) {
                        scrollBarY = 0;
                    }


                    graphics.setColor(ControlUtil.getColor(scrollBarColor));
                    // Drawn 2 px in from the right edge.
                    graphics.fillRect(getWidth() - scrollBarWidth - 2, scrollBarY, scrollBarWidth, scrollBarHeight);
                }
            }
        }
        super.paintBorder(graphics);
    }

    /**
     * Returns true only when the offset actually moved, so callers at a limit let the event fall
     * through. scrollState 2 locks scrolling.
     */
    private boolean scrollBy(int delta) {
        if (scrollState == 2) {
            return false;
        }
        int oldScrollOffset = scrollOffset;
        if (delta > 0) {
            if ((scrollOffset + getContentHeight()) < contentHeight) {
                // Clamped at the last full page. Example: contentHeight 400, viewport 100, offset
                // 290, delta 15 give min(305, 300) = 300.
                scrollOffset = Math.min(scrollOffset + delta, contentHeight - getContentHeight());
            } else {
                scrollOffset = contentHeight - getContentHeight();
            }
        } else if (delta < 0) {
            if (scrollOffset > 0) {
                scrollOffset -= Math.abs(delta);
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        }
        if (scrollOffset != oldScrollOffset) {
            // A scroll after a touch focus change starts the root's frame countdown in
            // paintContent.
            if (ScreenConfig.touchMode) {
                if (pendingScroll) {
                    scrollRequested = true;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Ignores keys while an action runs or before ready. Otherwise it tries, in order: manual
     * scrolling, the focused child, the base control, anchor navigation and finally the nearest
     * child in the key's direction.
     */
    public final boolean handleKeyPressed(int keyCode, int gameAction) {
        if (!ActionScheduler.getInstance().isActive()) {
            if (ready) {
                // Manual mode moves 15 px per key. At a limit scrollBy returns false and the key
                // goes on to focus handling.
                if (scrollMode == 0) { // Manual mode
                    if (contentHeight > getHeight()) {
                        if (gameAction == Canvas.DOWN) {
                            if (scrollBy(15)) {
                                return true;
                            }
                        } else if (gameAction == Canvas.UP) {
                            if (scrollBy(-15)) {
                                return true;
                            }
                        }
                    }
                }
                if (focusIndex >= 0 && focusIndex < children.size()) {
                    UiControl focusedChild = (UiControl) children.elementAt(focusIndex);
                    // The focused child goes first, so a nested container moves focus inside
                    // itself before this one does.
                    if (focusedChild.handleKeyPressed(keyCode, gameAction)) {
                        return true;
                    }
                }
                if (super.handleKeyPressed(keyCode, gameAction)) {
                    return true;
                }

                // --- START: Anchor-based navigation ---
                int anchorId = -1;
                if (focusIndex >= 0 && focusIndex < children.size()) {
                    UiControl currentChild = (UiControl) children.elementAt(focusIndex);
                    if (currentChild.focused) { // Anchors apply only while the child is focused
                        switch (gameAction) {
                            case Canvas.DOWN:
                                // Anchor fields hold control ids. -1 leaves anchorId unset and the
                                // key goes to the directional search.
                                anchorId = currentChild.anchorDown;
                                break;
                            case Canvas.UP:
                                anchorId = currentChild.anchorUp;
                                break;
                            case Canvas.LEFT:
                                anchorId = currentChild.anchorLeft;
                                break;
                            case Canvas.RIGHT:
                                anchorId = currentChild.anchorRight;
                                break;

                        }
                    }
                }

                if (anchorId != -1) {
                    if (anchorId == -1) {
                        return false;
                    }
                    UiControl foundChild = null;
                    boolean found = false;

                    // Searches this subtree depth first. The container that holds the id has
                    // already focused that control when this returns it.
                    foundChild = findChildById(anchorId);

                    found = (foundChild != null);
                    if (foundChild != null) {
                        // Focus the path from the found container up to the root
                        while (foundChild.getParent() != null) {
                            // Walks up from that container, setting each parent's focus index to
                            // the child on the path, so the whole chain up to the root is focused.
                            foundChild.getParent().setFocusIndex(foundChild.getParent().children.indexOf(foundChild));
                            foundChild = foundChild.getParent();
                        }
                    }
                    // An anchor id missing from the subtree returns false, without trying the
                    // directional search.
                    return found;
                }
                // --- END: Anchor-based navigation ---

                // --- START: Directional navigation ---
                int originalFocusIndex = focusIndex;
                int nextFocusIndex = -1;
                if (originalFocusIndex >= 0 && originalFocusIndex < children.size()) {
                    UiControl currentChild = (UiControl) children.elementAt(originalFocusIndex);

                    // --- Origin is the edge of the current child facing the key direction ---
                    int originX = currentChild.getX();
                    int originY = currentChild.getY();
                    // The origin is the middle of the current child's edge facing the key.
                    // Example: a child at (0,0), size 100x20, pressing DOWN gives origin (50,20).
                    // Keys other than the four directions leave the origin at the corner, and no
                    // candidate passes the direction test.
                    switch (gameAction) {
                        case Canvas.UP:
                            originX += currentChild.getWidth() >> 1;
                            break;
                        case Canvas.LEFT:
                            originY += currentChild.getHeight() >> 1;
                            break;
                        case Canvas.RIGHT:
                            originY += currentChild.getHeight() >> 1;
                            originX += currentChild.getWidth();
                            break;
                        case Canvas.DOWN:
                            originY += currentChild.getHeight();
                            originX += currentChild.getWidth() >> 1;
                            break;
                    }

                    // --- Initialize Best Candidate ---
                    int bestCandidateIndex = -1;
                    int minDistanceSq = Integer.MAX_VALUE;

                    // --- Search Loop through all children ---
                    for (int i = 0; i < children.size(); i++) {
                        UiControl candidateChild = (UiControl) children.elementAt(i);

                        // A candidate must be visible, enabled and able to take focus
                        if (candidateChild.visible && candidateChild.enabledFlag && canTakeFocus(candidateChild)) {

                            int centerX = candidateChild.getX() + (candidateChild.getWidth() >> 1);
                            int centerY = candidateChild.getY() + (candidateChild.getHeight() >> 1);
                            boolean isDirectionallyCorrect = false;

                            // Only the key's axis is tested, with strict comparisons. This
                            // excludes the current child, but a candidate may lie far to the side.
                            if (gameAction == Canvas.UP) {
                                isDirectionallyCorrect = (centerY < originY);
                            } else if (gameAction == Canvas.DOWN) {
                                isDirectionallyCorrect = (centerY > originY);
                            } else if (gameAction == Canvas.LEFT) {
                                isDirectionallyCorrect = (centerX < originX);
                            } else if (gameAction == Canvas.RIGHT) {
                                isDirectionallyCorrect = (centerX > originX);
                            }

                            if (isDirectionallyCorrect) {
                                // Calculate distance from origin to candidate's center
                                int distSq = ControlUtil.distanceSquared(centerX, centerY, originX, originY);
                                // Nearest center by squared distance wins, and the lower index
                                // wins ties. Example from origin (50,20): a center at (50,45)
                                // gives 625 and beats (150,30) at 10100.
                                if (distSq < minDistanceSq) {
                                    minDistanceSq = distSq;
                                    bestCandidateIndex = i;
                                }
                            }
                        }
                    }

                    nextFocusIndex = bestCandidateIndex;
                }

                if (nextFocusIndex != -1 && nextFocusIndex != focusIndex) {
                    setFocusIndex(nextFocusIndex);
                    return true;
                } else {
                    // If no other item to focus on, jump the content to its start or end
                    if (contentHeight > getHeight()) {
                        // With no new target, UP jumps to the top and DOWN to the last page. The
                        // method still returns false, so a parent can use the key.
                        if (gameAction == Canvas.UP) {
                            this.scrollOffset = 0;
                        } else if (gameAction == Canvas.DOWN) {
                            this.scrollOffset = contentHeight - getContentHeight();
                        }
                    }
                }


                return false;
            }
        }
        return false;
    }

    /**
     * On gaining focus, keeps the remembered child if it is still enabled and focusable; otherwise
     * it takes the first child by index that is. Visibility is not checked here.
     */
    public final void setFocused(boolean focused) {
        super.setFocused(focused);

        if (focused) {
            if (focusIndex >= 0 && focusIndex < children.size()) {
                UiControl child = (UiControl) children.elementAt(focusIndex);
                if (!child.enabledFlag || !canTakeFocus(child)) {
                    focusIndex = -1;
                    for (int i = 0; i < children.size(); i++) {
                        UiControl candidate = (UiControl) children.elementAt(i);
                        if (candidate.enabledFlag && canTakeFocus(candidate)) {
                            focusIndex = i;
                            break;
                        }
                    }
                }
                // With focusIndex -1 nothing is refocused. setFocusIndex relies on this when it
                // clears a nested container's index in touch mode.
                if (focusIndex != -1) {
                    setFocusIndex(focusIndex);
                }
            }
        } else {
            if (focusIndex >= 0 && focusIndex < children.size()) {
                UiControl child = (UiControl) children.elementAt(focusIndex);
                child.setFocused(false);
            }
        }
    }

    /**
     * The direct child is checked before descending into it, then the next sibling. It returns the
     * container holding the match, not the matching control, and focuses that control in its
     * container as a side effect.
     */
    private Container findChildById(int id) {
        for (int i = 0; i < children.size(); i++) {
            if (((UiControl) children.elementAt(i)).getControlId() == id) {
                setFocusIndex(i);
                return this;
            }
            if (children.elementAt(i) instanceof Container) {
                Container container = (Container) children.elementAt(i);
                Container result = container.findChildById(id);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Unfocuses the old child even when the new index is out of range; in that case focusIndex
     * keeps its old value.
     */
    private void setFocusIndex(int index) {

        if (focusIndex >= 0 && focusIndex < children.size()) {
            UiControl child = (UiControl) children.elementAt(focusIndex);
            child.setFocused(false);
        }

        if (index >= 0 && index < children.size()) {
            UiControl child = (UiControl) children.elementAt(index);
            if (ScreenConfig.touchMode) {
                // In touch mode all children are unfocused and a frame countdown of the child's
                // spacing is armed.
                resetDragState();
                pendingScroll = true;
                scrollFrameCount = 0;
                scrollTicks = child.getSpacing();
                // A nested container gets index -1 so its setFocused(true) below focuses none of
                // its own children.
                if (child instanceof Container) {
                    ((Container) child).focusIndex = -1;

                }
            }

            child.setFocused(true);
            // Event type 1 carries the child and its index and fires only when the index changes.
            if (focusIndex != index) {
                if (getEventListener() != null) {
                    getEventListener().onWidgetEvent(new WidgetEvent(1, child, new Integer(index)));
                }
            }
            focusIndex = index;
            // In auto mode a container child is scrolled to its innermost focused control. Every
            // other case brings the child's own bounds into view.
            if (scrollMode == 1 && contentHeight > getHeight() // Auto mode
                    && children.elementAt(focusIndex) instanceof Container) {
                if (focusIndex != firstFocusIndex) {
                    this.scrollOffset = computeScrollOffset(child, scrollOffset);
                } else {
                    this.scrollOffset = computeScrollOffset(child, 0);
                }
            } else {
                scrollToItem(((UiControl) children.elementAt(focusIndex)).getY(), ((UiControl) children.elementAt(focusIndex)).getHeight());
            }
        }
    }

    /**
     * The scrollOffset parameter is a baseline and shadows the field. The result brings the
     * target's top or bottom into view, or returns the baseline when the target already fits.
     */
    private int computeScrollOffset(UiControl child, int scrollOffset) {
        int newOffset = 0;
        if ((child instanceof Container) && !((Container) child).fixedScroll) {
            Container container = (Container) child;
            int parentY = child.getY();
            UiControl innerNode = container.getFocusedChild();
            // Descend to the innermost focused control
            while (innerNode instanceof Container) {
                // Only getY values are summed along the focus path; scroll offsets of nested
                // containers are not part of the position.
                parentY += innerNode.getY();
                UiControl nextNode = ((Container) innerNode).getFocusedChild();
                if (nextNode == null) {
                    break;
                }
                innerNode = nextNode;
            }
            if (innerNode != null) {
                // Example: getHeight 100, baseline 0, item at 90 with height 30 ends at 120 >=
                // 100, so the offset becomes 20.
                if ((parentY + innerNode.getY() + innerNode.getHeight()) >= (this.getHeight() + scrollOffset)) {
                    newOffset = (parentY + innerNode.getY() + innerNode.getHeight()) - this.getHeight();
                } else if ((parentY + innerNode.getY()) < scrollOffset) {
                    newOffset = parentY + innerNode.getY();
                }
            }
        } else {
            if ((child.getY() + child.getHeight()) >= (this.getHeight() + scrollOffset)) {
                newOffset = (child.getY() + child.getHeight()) - this.getHeight();

            } else if (child.getY() < scrollOffset) {
                newOffset = child.getY();
            }
        }
        // 0 means unchanged, so a computed target of exactly 0 also returns the baseline.
        return newOffset == 0 ? scrollOffset : newOffset;
    }

    /**
     * A positive preferred size is a percentage of the content area left after siblings whose
     * preferred size is 0 or -2. Other percent-sized siblings are not subtracted, so two 50%
     * children each get half of what remains.
     */
    private void applyPercentSizes() {
        for (int i = 0; i < children.size(); i++) {
            UiControl child = (UiControl) children.elementAt(i);

            int percentWidth = child.getPreferredWidth();
            int percentHeight = child.getPreferredHeight();

            if (percentWidth > 0) {
                int parentWidth = getContentWidth();
                for (int j = 0; j < children.size(); j++) {
                    UiControl sibling = this.getChild(j);
                    if (sibling.getControlId() != child.getControlId() && (sibling.getPreferredWidth() == 0
                            || sibling.getPreferredWidth() == -2
                    )) {
                        parentWidth -= sibling.getWidth();
                    }
                }

                // Example: content width 200 and one excluded sibling 50 px wide leave 150, so 50%
                // gives 75.
                child.setBaseWidth((parentWidth * percentWidth) / 100

                );
            }

            // Apply percentage-based height
            if (percentHeight > 0) {
                int parentHeight = getContentHeight();

                for (int k = 0; k < children.size(); k++) {
                    UiControl sibling = this.getChild(k);
                    if (
                            sibling.getControlId() != child.getControlId()
                                    && (sibling.getPreferredHeight() == 0
                                    || sibling.getPreferredHeight() == -2
                            )
                    ) {
                        parentHeight -= sibling.getHeight();
                    }
                }

                child.setBaseHeight((parentHeight * percentHeight) / 100);
            }

            // Nested containers are sized after their own size is set, so their percentages use
            // the new value.
            if (child instanceof Container) {
                ((Container) child).applyPercentSizes();
            }
        }
    }

    // A container takes focus only if it has an enabled child or fixedScroll is set
    private static boolean canTakeFocus(UiControl control) {
        // Only direct children are checked, so an enabled child that is itself an empty container
        // still counts.
        if (control instanceof Container) {
            Container container = (Container) control;
            boolean hasEnabledChild = false;
            for (int i = 0; i < container.children.size(); i++) {
                if (((UiControl) container.children.elementAt(i)).enabledFlag) {
                    hasEnabledChild = true;
                    break;
                }
            }
            if (container.fixedScroll) {
                return true;
            }
            return hasEnabledChild;
        }
        return true;
    }

    public final int getScrollOffset() {
        return this.scrollOffset;
    }

    /**
     * Clears focus and touch flags, then measures contentHeight and, in non-touch mode, assigns
     * initial focus. Children run first, so nested containers are measured and focused before this
     * one.
     */
    public final void unfocus() {
        // Reset scroll flags
        scrollRequested = false;
        pendingScroll = false;
        ready = false;

        // Unfocus all children
        for (int i = 0; i < children.size(); i++) {
            UiControl child = (UiControl) children.elementAt(i);
            child.unfocus();
        }

        super.unfocus();
        if (getParent() == null) {
            // The root re-arms initial focus after its children ran and before its own loop, so it
            // always assigns focus among its own children.
            layoutDirty = true;
        }

        this.firstFocusIndex = -1;
        // contentHeight stays 0 during the loop, so scrollToItem calls made by setFocusIndex here
        // pass up to the parent and don't scroll this container.
        this.contentHeight = 0;
        this.scrollBarWidth = 0;

        int actualHeight = 0; // Track the actual height based on children positions

        for (int i = 0; i < children.size(); i++) {
            UiControl child = (UiControl) children.elementAt(i);

            // Track the topmost enabled child
            if (this.firstFocusIndex == -1
                    || ((UiControl) children.elementAt(i)).getY() < ((UiControl) children.elementAt(this.firstFocusIndex)).getY()) {
                // Strict less-than keeps the earlier index when two enabled children share a Y.
                if (((UiControl) children.elementAt(i)).enabledFlag) {
                    this.firstFocusIndex = i;
                }

            }

            // Update actual height based on child's position and size
            if (child.getY() + child.getHeight() > actualHeight) {
                actualHeight = child.getY() + child.getHeight();

            }
            // Touch mode assigns no initial focus; focus then comes from pointer presses.
            if (!ScreenConfig.touchMode) {
                if (layoutDirty) {
                    // A configured restoreFocusId takes priority. The flag is cleared even if no
                    // child has that id.
                    if (restoreFocusId != -1) {
                        layoutDirty = false;
                        for (int j = 0; j < children.size(); j++) {
                            if (this.getChild(j).getControlId() == restoreFocusId) {
                                setFocusIndex(j);
                                break;
                            }
                        }
                        // Skips the default choice below for this child. Since the flag is now
                        // false, later children skip it as well.
                        continue;
                    }

                    // The first eligible child in index order gets focus; the ones before it are
                    // explicitly unfocused.
                    if (child.enabledFlag && child.visible && canTakeFocus(child)) {
                        layoutDirty = false;
                        setFocusIndex(i);
                    } else {
                        child.setFocused(false);
                    }
                }
            }
        }

        // Adjust content height and reset scroll if necessary
        if (actualHeight > getHeight()) {
            this.contentHeight = actualHeight; // Use actual height based on children components
            // Overflow restarts the view at the top. Without overflow, scrollOffset keeps its
            // value and contentHeight stays 0.
            this.scrollOffset = 0;
        }
    }

    /**
     * Zeroes scrolling and re-arms initial focus before recursing, so the next unfocus pass picks
     * focus again.
     */
    public final void deactivate() {
        this.scrollOffset = 0; // Reset scroll offset
        layoutDirty = true;

        super.deactivate();
        for (int i = 0; i < children.size(); i++) {
            UiControl child = (UiControl) children.elementAt(i);
            child.deactivate();
        }
    }

    /**
     * Unfocuses every child, not only the focused one, and disarms the touch countdown.
     */
    private void resetDragState() {
        for (int i = 0; i < children.size(); i++) {
            UiControl child = (UiControl) children.elementAt(i);
            child.setFocused(false);
        }
        scrollRequested = false;
        pendingScroll = false;
        scrollFrameCount = 0;
        scrollTicks = 0;
    }

    /**
     * Brings an item into view here and in every ancestor container, converting its Y into each
     * parent's coordinates.
     */
    private void scrollToItem(int itemY, int itemHeight) {
        if (contentHeight <= getHeight()) {
            // contentHeight is always either 0 or above getHeight(), so it is 0 here and the
            // item's Y is just shifted by this container's Y.
            if (getParent() != null) {
                if (getParent() instanceof Container) {
                    ((Container) getParent()).scrollToItem(itemY + this.getY() - contentHeight, itemHeight);
                }
            }
            return;
        }

        // The topmost enabled child is scrolled against baseline 0, which returns the view to the
        // top when that child fits.
        if (focusIndex == firstFocusIndex) {
            this.scrollOffset = computeScrollOffset((UiControl) children.elementAt(focusIndex), 0);

        } else if ((itemY + itemHeight) >= (this.getHeight() + scrollOffset)) {
            // Example: getHeight 100, offset 0, item at 120 with height 30 gives offset 50.
            this.scrollOffset = (itemY + itemHeight) - this.getHeight();

        } else if (itemY < scrollOffset) {
            this.scrollOffset = itemY;
        }
        if (getParent() != null) {
            if (getParent() instanceof Container) {
                ((Container) getParent()).scrollToItem(itemY + this.getY() - scrollOffset, itemHeight);
            }
        }
    }

    public final String toString() {
        return "Container- ID: " + getControlId();
    }

    /**
     * Presses are routed in content coordinates. The first hit child that consumes the press wins,
     * and a press focuses the hit child first.
     */
    public final boolean handlePointerPressed(int x, int y) {
        if (!ActionScheduler.getInstance().isActive()) {
            if (ready) {
                if (getParent() == null) {
                    lastPointerY = y;
                    lastPointerX = x;
                }

                for (int i = 0; i < children.size(); i++) {
                    UiControl child = (UiControl) children.elementAt(i);

                    // Example: container at y 40, top padding 5, scrollOffset 100: a press at y 60
                    // maps to 60 - 40 - 5 + 100 = 115.
                    if (child.enabledFlag && child.visible && ControlUtil.contains(child, x - getX() - getPaddingLeft(), y - getY() - getPaddingTop() + this.scrollOffset)) {

                        if (!child.focused) {
                            setFocusIndex(i);
                        }

                        if (child.handlePointerPressed(x - getX() - getPaddingLeft(), y - getY() - getPaddingTop() + this.scrollOffset)) {
                            return true;
                        }
                    }
                }
                return super.handlePointerPressed(x, y);
            }
        }

        return false;
    }

    /**
     * Treats a release as a select unless the root sees a drag. Hit children get the select first,
     * then the base control.
     */
    public final boolean handleSelect(int x, int y) {
        if (!ActionScheduler.getInstance().isActive()) {
            if (ready) {
                if (ScreenConfig.touchMode) {
                    if (pendingScroll) {
                        scrollRequested = true;
                    }
                }
                if (getParent() == null) {
                    // A drag of only a few pixels still counts as a select
                    if (dragStarted && Math.abs(dragDeltaX) < 5 && Math.abs(dragDeltaY) < 5) {
                        dragStarted = false;
                    }
                    // The deltas come from the last drag event only, not the total movement since
                    // the press.
                    if (dragStarted) {
                        dragStarted = false;
                        return false;
                    }
                }
                for (int i = 0; i < children.size(); i++) {
                    UiControl child = (UiControl) children.elementAt(i);
                    if (child.enabledFlag && child.visible && ControlUtil.contains(child, x - getX() - getPaddingLeft(), y - getY() - getPaddingTop() + this.scrollOffset)) {
                        if (child.handleSelect(x - getX() - getPaddingLeft(), y - getY() - getPaddingTop() + this.scrollOffset)) {
                            return true;
                        }
                    }
                }
                return super.handleSelect(x, y);
            }
        }
        return false;
    }

    /**
     * Children get the drag first; this container scrolls only when none consumed it.
     */
    public final boolean handlePointerDragged(int x, int y) {
        if (!ActionScheduler.getInstance().isActive()) {
            if (ready) {
                if (getParent() == null) {
                    // Deltas are computed once by the root, before it forwards the drag, so nested
                    // containers see the same values.
                    dragDeltaY = lastPointerY - y;
                    dragDeltaX = lastPointerX - x;
                    lastPointerY = y;
                    lastPointerX = x;
                    dragStarted = true;
                }
                for (int i = 0; i < children.size(); i++) {
                    UiControl child = (UiControl) children.elementAt(i);

                    if (child.enabledFlag && child.visible && ControlUtil.contains(child, x - getX() - getPaddingLeft(), y - getY() - getPaddingTop() + this.scrollOffset)) {
                        if (child.handlePointerDragged(x - getX() - getPaddingLeft(), y - getY() - getPaddingTop() + this.scrollOffset)) {
                            return true;
                        }
                    }
                }
                if (contentHeight > getHeight()) {
                    // Example: the pointer moving down 10 px gives dragDeltaY -10, so scrollBy(10)
                    // increases scrollOffset.
                    if (scrollBy(-dragDeltaY)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads this container's settings after the base fields in fixed widths (1, 1, 1, 1, 1 and 2
     * bytes, then a boolean), then the child list. The order must match the serialized data. The
     * stream is closed and null is returned, so callers read nothing after it.
     */
    public final ByteArrayInputStream filter(ByteArrayInputStream stream) throws IOException {
        super.filter(stream);
        this.scrollState = ControlUtil.readUnsigned(stream, 1);
        this.scrollBarColor = ControlUtil.readSigned(stream, 1);
        this.scrollBarPercent = ControlUtil.readUnsigned(stream, 1);
        this.autoScrollFrames = ControlUtil.readUnsigned(stream, 1);
        this.scrollMode = ControlUtil.readUnsigned(stream, 1);
        this.restoreFocusId = ControlUtil.readSigned(stream, 2);
        this.fixedScroll = ControlUtil.readBoolean(stream);
        this.children = (Vector) ObjectDeserializer.readObject(stream, ComponentFactory.getInstance());
        // Children are linked to this container, which parent walks, scrollToItem and the root
        // checks depend on.
        for (int i = 0; i < children.size(); i++) {
            UiControl child = (UiControl) children.elementAt(i);
            child.setParent(this);
        }
        stream.close();
        return null;
    }

    /**
     * Scales each child, then scales the coordinates of its change listener on the flagged axes,
     * then resets its action and handlers.
     */
    public final void scaleToScreen() {
        super.scaleToScreen();
        for (int i = 0; i < children.size(); i++) {
            UiControl child = (UiControl) children.elementAt(i);
            child.scaleToScreen();


            if (child.changeListener != null) {
                ControlChangeListener listener = child.changeListener;
                int ratioX = ControlUtil.getScaleX();
                int ratioY = ControlUtil.getScaleY();
                if (listener.isScalableX()) {
                    listener.setX(ControlUtil.scaleValue(listener.getX(), ratioX));
                }
                if (listener.isScalableY()) {
                    listener.setY(ControlUtil.scaleValue(listener.getY(), ratioY));
                }
            }

            if (child.getAction() != null) {
                child.getAction().reset();
            }
            if (child.primaryHandler != null) {
                child.primaryHandler.reset();
            }
            if (child.secondaryHandler != null) {
                child.secondaryHandler.reset();
            }
        }
    }

    /**
     * Releases every child recursively, then empties the list and drops the layout reference.
     */
    public final void release() {
        super.release();
        for (int i = 0; i < children.size(); i++) {
            UiControl child = (UiControl) children.elementAt(i);
            child.release();
        }
        this.children.removeAllElements();
        layout = null;
    }
}
