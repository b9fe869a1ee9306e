/*
 * Base class for a screen control that reads its looks and behavior from a byte stream, sizes
 * itself, and paints a background, an image, subclass content and a border. filter() fills the
 * fields in one fixed order. layoutControl() and scaleToScreen() then adjust the size, and
 * paintControl() translates the Graphics by the position and padding around the subclass's
 * paintContent(). The static ScreenConfig.offsetX/offsetY is shared across nested paints and keeps
 * the running absolute origin. The ActionScheduler singleton decides which control's handlers tick
 * and which control is drawn shifted by offsetX/offsetY; key and select input either starts a
 * scheduler event or goes straight to the event listener.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.garlevel.util.ObjectDeserializer;
import com.garlevel.util.StreamFilter;

import action.ControlChangeListener;
import movement.AltBase;
import movement.LoopBase;
import movement.TimedBase;

public abstract class UiControl implements StreamFilter {

    /**
     * Overlay image drawn centered over the control while it is focused; filter() looks it up by
     * imageId.
     */
    private Image image;

    /**
     * Resource id of the normal image read by filter(); -1 until a stream has been read.
     */
    private int imageIndex = -1;

    private int focusedImageIndex = -1;

    /**
     * Identity used by equals() and compared with ActionScheduler's current control to pick which
     * control animates.
     */
    private int controlId;

    /**
     * Width before extraWidth is added; getWidth() returns the sum, so the visible width is
     * baseWidth + extraWidth.
     */
    private int baseWidth;

    private int baseHeight;

    private int positionX;

    private int positionY;

    /**
     * Holds the colors and images used for painting; a color of -1 means that part is not drawn.
     */
    private ItemVisual style = new ItemVisual();

    /**
     * When false, paintControl() returns at once, so neither handlers tick nor anything is drawn.
     */
    boolean visible = true;

    boolean focused;

    boolean enabledFlag = true;

    private Container parent;

    private WidgetListener eventListener;

    // 1 draws rounded corners
    private int cornerStyle = 0;

    /**
     * Number of nested one-pixel outlines that paintBorder() draws, each inset one pixel from the
     * previous.
     */
    private int borderWidth = 1;

    int layer;

    /**
     * 1 fills the parent's content area or the screen, 0 falls back to the default size where no
     * preferred size is set, and any other value leaves the size from filter() unchanged.
     */
    private int layoutMode;

    /**
     * Added to baseWidth by getWidth(); scaleToScreen() does not scale it.
     */
    private int extraWidth;

    private int extraHeight;

    private boolean scalableWidth;

    private boolean scalableHeight;

    private boolean scaleImage;

    private boolean centerImage;

    /**
     * Run by unfocus() with this control as argument.
     */
    private Behavior action;

    /**
     * Ticked during paint only when the scheduler is idle and the primary handler is absent or
     * done.
     */
    private LoopBase stateHandler;

    TimedBase primaryHandler;

    AltBase secondaryHandler;

    private boolean clickable = false;

    private boolean clipEnabled = false;

    private int defaultX;

    private int defaultY;

    private int preferredWidth;

    private int preferredHeight;

    private boolean autoSize = false;

    private boolean stateful = false;

    /**
     * offsetX and offsetY shift the drawing only while this control is the scheduler's current
     * one; spacing is stored for readers of getSpacing().
     */
    private int offsetX, offsetY, spacing;

    /**
     * Stored from the stream and left for subclasses to read; -1 until filter() runs.
     */
    protected int anchorLeft = -1, anchorRight = -1, anchorDown = -1,
            anchorUp = -1;

    private int imageId = -1;

    ControlChangeListener changeListener;

    private int paddingLeft = 0, paddingRight = 0, paddingTop = 0,
            paddingBottom = 0;

    /**
     * When true, scaleToScreen() also scales the four paddings.
     */
    private boolean scalablePadding = false;

    /**
     * Resource entry whose images go into style.images; -1 means none.
     */
    private int styleIndex = -1;

    public UiControl(int id) {
        controlId = id;
        layoutMode = 0;
        // Gives the style a border color of 0 until filter() replaces it.
        initStyle(0);
    }

    public final int getPaddingLeft() {
        return paddingLeft;
    }

    public final int getPaddingRight() {
        return paddingRight;
    }

    public final int getPaddingTop() {
        return paddingTop;
    }

    public final int getPaddingBottom() {
        return paddingBottom;
    }

    public final ControlChangeListener getChangeListener() {
        return changeListener;
    }

    public final boolean isStateful() {
        return stateful;
    }

    public final boolean isAutoSize() {
        return autoSize;
    }

    public final int getPreferredWidth() {
        return preferredWidth;
    }

    public final int getPreferredHeight() {
        return preferredHeight;
    }

    public final int getSpacing() {
        return spacing;
    }

    /**
     * Subclasses override these; layoutControl() uses them in mode 0 when no preferred size is
     * set.
     */
    public int getDefaultWidth() {
        return 100;
    }

    public int getDefaultHeight() {
        return 100;
    }

    public final void setDefaultY(int y) {
        defaultY = y;
    }

    public final void setDefaultX(int x) {
        defaultX = x;
    }

    public final boolean isClickable() {
        return clickable;
    }

    public final Behavior getAction() {
        return action;
    }

    /**
     * Attaches this control to each non-null handler and initializes it, in the order secondary,
     * state, primary.
     */
    public void detachHandlers() {
        if (secondaryHandler != null) {
            secondaryHandler.attach(this);
            secondaryHandler.init();
        }
        if (stateHandler != null) {
            stateHandler.attach(this);
            stateHandler.init();
        }
        if (primaryHandler != null) {
            primaryHandler.attach(this);
            primaryHandler.init();
        }
    }

    /**
     * In mode 0 a positive preferred size leaves the current base size as is. autoSize runs last
     * and overrides either mode: a 40x20 image with padding 4 on every side gives a base of 48x28,
     * and getWidth() still adds extraWidth.
     */
    public void layoutControl() {
        if (layoutMode == 1) {
            // fill the parent, or the screen without a parent
            if (parent == null) {
                setBaseWidth(ScreenConfig.screenWidth);
                setBaseHeight(ScreenConfig.screenHeight);
            } else {
                setBaseWidth(parent.getContentWidth());
                setBaseHeight(parent.getContentHeight());
            }
        } else if (layoutMode == 0) {
            if (preferredWidth <= 0) {
                setBaseWidth(getDefaultWidth());
            }
            if (preferredHeight <= 0) {
                setBaseHeight(getDefaultHeight());
            }
        }
        // The normal image is preferred for autoSize; the focused image is used only when no
        // normal image exists.
        Image currentImage = style.getNormalImage();
        if (currentImage == null) {
            currentImage = style.getFocusedImage();
        }
        if (autoSize && currentImage != null) {
            setBaseWidth(ControlUtil.getImageWidth(currentImage) + paddingLeft
                    + paddingRight);
            setBaseHeight(ControlUtil.getImageHeight(currentImage) + paddingTop
                    + paddingBottom);
        }
    }

    public final void setControlId(int controlId) {
        this.controlId = controlId;
    }

    public final int getLayoutMode() {
        return layoutMode;
    }

    public final int getLayer() {
        return layer;
    }

    public final void setLayer(int layer) {
        this.layer = layer;
    }

    public final int getControlId() {
        return controlId;
    }

    public final WidgetListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(WidgetListener eventListener) {
        this.eventListener = eventListener;
    }

    public final void setParent(Container parent) {
        this.parent = parent;
    }

    public final Container getParent() {
        return parent;
    }

    public final boolean isFocused() {
        return focused;
    }

    public abstract void paintContent(Graphics g);

    public final void setPosition(int x, int y) {
        this.positionX = x;
        this.positionY = y;
    }

    public final void paintControl(Graphics g) {

        if (!this.visible) {
            return;
        }

        // Handler ticks happen inside paint, and only in debug mode, so each painted frame
        // advances them by one step.
        if (ScreenConfig.debugMode) {
            if (primaryHandler != null) {
                primaryHandler.tick();
            }
            if (secondaryHandler != null) {
                // The secondary handler ticks only while the scheduler runs; while the scheduler
                // is waiting, only the current control's handler ticks.
                if (ActionScheduler.getInstance().isRunning()) {
                    if (ActionScheduler.getInstance().isWaiting()) {
                        if (this.controlId == ActionScheduler.getInstance()
                                .getCurrent().controlId) {
                            secondaryHandler.tick();
                        }
                    } else {
                        secondaryHandler.tick();
                    }
                }
            }

            if (stateHandler != null) {
                if ((ActionScheduler.getInstance().isRunning() == false)
                        && (primaryHandler == null || primaryHandler.isDone())) {
                    stateHandler.tick();
                }
            }
        }

        // A root control resets the shared offset so the running sum starts from zero on each
        // frame.
        if (parent == null) {
            ScreenConfig.offsetX = 0;
            ScreenConfig.offsetY = 0;
        }

        // The scheduler offset shifts only the drawing; ScreenConfig's running offset gets the
        // plain position. For example, position (10,5) with offset (3,0) translates by (13,5) but
        // adds only 10 and 5 to the shared offset.
        int oldTransX = positionX;
        int oldTransY = positionY;
        if (ActionScheduler.getInstance().isActive()) {
            if (ActionScheduler.getInstance().getCurrent().controlId == this.controlId) {
                oldTransX += offsetX;
                oldTransY += offsetY;
            }
        }

        g.translate(oldTransX, oldTransY);

        ScreenConfig.offsetX += positionX;
        ScreenConfig.offsetY += positionY;

        // The clip is saved so clipping to this control does not leak into siblings drawn
        // afterward.
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();

        if (clipEnabled) {
            g.clipRect(0, 0, getWidth(), getHeight());
        }

        // A zero or negative size skips the background, content and border entirely.
        if (getWidth() > 0 && getHeight() > 0) {

            // draw control itself
            paintRect(this, g);

            if (style.images != null) {
                getWidth();
                getHeight();
            }

            // paint control content
            g.translate(paddingLeft, paddingTop);

            if (clipEnabled) {
                g.clipRect(0, 0, getContentWidth(), getContentHeight());
            }

            paintContent(g);

            // de-translate
            g.translate(-paddingLeft, -paddingTop);

            if (clipEnabled) {
                g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
            }
            // The border is drawn after the content and clip reset so that it lies on top and is
            // not cut off by the content clip.
            paintBorder(g);
        }
        if (clipEnabled) {
            g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
        }
        // de-translate
        g.translate(-oldTransX, -oldTransY);

        ScreenConfig.offsetX -= positionX;
        ScreenConfig.offsetY -= positionY;
    }

    /**
     * The focused border color wins when focused and set; otherwise the normal border color is
     * used unless it is -1. With borderWidth 2 and width 50, i=0 draws at (0,0) width 49 and i=1
     * at (1,1) width 47, so the outlines nest inward.
     */
    protected void paintBorder(Graphics g) {
        if (focused == true && style.getFocusedBorderColor() != -1) {
            g.setColor(ControlUtil.getColor(style.getFocusedBorderColor()));
            for (int i = 0; i < borderWidth; i++) {
                if (cornerStyle == 1) {
                    g.drawRoundRect(i, i, getWidth() - 1 - (i << 1),
                            getHeight() - 1 - (i << 1), 22, 22);
                } else {
                    g.drawRect(i, i, getWidth() - 1 - (i << 1),
                            getHeight() - 1 - (i << 1));
                }
            }
        }

        else if (style.getBorderColor() != -1) {
            g.setColor(ControlUtil.getColor(style.getBorderColor()));
            for (int i = 0; i < borderWidth; i++) {
                if (cornerStyle == 1) {
                    g.drawRoundRect(i, i, getWidth() - 1 - (i << 1),
                            getHeight() - 1 - (i << 1), 22, 22);
                } else {
                    g.drawRect(i, i, getWidth() - 1 - (i << 1),
                            getHeight() - 1 - (i << 1));
                }
            }

        }

        // Shifting the size difference right by one halves it to center the image; the offset
        // turns negative when the image is larger than the control.
        if (focused == true && image != null) {
            ControlUtil.drawImage(g, image,
                    (getWidth() - ControlUtil.getImageWidth(image)) >> 1,
                    (getHeight() - ControlUtil.getImageHeight(image)) >> 1);
        }
    }

    /**
     * Fill colors follow the same rule as the border: the focused color when focused and set, else
     * the normal color unless -1. Rounded corners use a 22-pixel arc.
     */
    private void paintRect(UiControl mycontrol, Graphics g) {
        if (mycontrol.focused == true && style.getFocusedBackgroundColor() != -1) {
            g.setColor(ControlUtil.getColor(style.getFocusedBackgroundColor()));
            if (cornerStyle == 1) {
                g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 22, 22);
            } else {
                g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
            }
        } else if (style.getBackgroundColor() != -1) {
            g.setColor(ControlUtil.getColor(style.getBackgroundColor()));
            if (cornerStyle == 1) {
                g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 22, 22);
            } else {
                g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
            }
        }

        // The focused image replaces the normal image while focused; both branches center the
        // image in the control.
        if (mycontrol.style.getFocusedImage() != null
                && mycontrol.focused == true) {
            if (mycontrol.centerImage) {
                mycontrol.paintImageCentered(g,
                        mycontrol.style.getFocusedImage());
            } else {

                ControlUtil.drawImage(g, mycontrol.style.getFocusedImage(),
                        (mycontrol.getWidth() - ControlUtil
                                .getImageWidth(mycontrol.style.getFocusedImage())) >> 1,
                        (mycontrol.getHeight() - ControlUtil
                                .getImageHeight(mycontrol.style.getFocusedImage())) >> 1);
            }
        } else if (mycontrol.style.getNormalImage() != null) {
            if (mycontrol.scaleImage) {
                paintImageCentered(g, mycontrol.style.getNormalImage());
            } else {
                ControlUtil.drawImage(g, mycontrol.style.getNormalImage(),
                        (mycontrol.getWidth() - ControlUtil
                                .getImageWidth(mycontrol.style.getNormalImage())) >> 1,
                        (mycontrol.getHeight() - ControlUtil
                                .getImageHeight(mycontrol.style.getNormalImage())) >> 1);
            }
        }

    }

    /**
     * Centers the image, skipping it when the control has no positive size.
     */
    private void paintImageCentered(Graphics g, Image image) {

        if (getWidth() > 0 && getHeight() > 0) {
            ControlUtil.drawImage(g, image,
                    (getWidth() - ControlUtil.getImageWidth(image)) >> 1,
                    (getHeight() - ControlUtil.getImageHeight(image)) >> 1);
        }
    }

    public final int getHeight() {
        return baseHeight + extraHeight;
    }

    public void setBaseHeight(int height) {
        this.baseHeight = height;
    }

    public int getWidth() {
        return baseWidth + extraWidth;
    }

    /**
     * Content size is the full size minus padding and goes negative if padding exceeds it.
     */
    public final int getContentWidth() {
        return getWidth() - paddingLeft - paddingRight;
    }

    public final int getContentHeight() {
        return getHeight() - paddingTop - paddingBottom;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setBaseWidth(int width) {
        this.baseWidth = width;
    }

    /**
     * Clears focus, then runs the action and tells the change listener, passing the parent, which
     * is null for a root control.
     */
    public void unfocus() {
        focused = false;
        if (action != null) {
            action.execute(this);
        }

        if (changeListener != null) {
            changeListener.onChanged(parent, this);
        }
    }

    /**
     * Tries to restore handler state in priority order primary, secondary, state, and stops at the
     * first handler whose restore() returns true.
     */
    public void deactivate() {
        focused = false;
        boolean restored = false;
        if (primaryHandler != null) {
            restored = primaryHandler.restore();
        }
        if (secondaryHandler != null) {
            if (!restored) {
                restored = secondaryHandler.restore();
            }
        }
        if (stateHandler != null) {
            if (!restored) {
                restored = stateHandler.restore();
            }
        }
    }

    /**
     * FIRE is accepted as either the key code or the game action. A clickable control starts a
     * type-0 event through the scheduler, otherwise the listener gets a type-4 event at once;
     * without a listener the key is not consumed.
     */
    public boolean handleKeyPressed(int keyCode, int gameAction) {
        if (eventListener != null
                && (keyCode == Canvas.FIRE || gameAction == Canvas.FIRE)) {
            if (clickable) {
                ActionScheduler.getInstance().start(
                        new WidgetEvent(0, this, null));
            } else {
                eventListener.onWidgetEvent(new WidgetEvent(
                        4, this, null));
            }
            return true;
        }
        return false;
    }

    public final int getX() {
        return positionX;
    }

    public final void setX(int x) {
        this.positionX = x;
    }

    public final int getY() {
        return positionY;
    }

    public final void setY(int y) {
        this.positionY = y;
    }

    /**
     * Sets only the border color; the other style fields are untouched.
     */
    private void initStyle(int style) {
        this.style.setBorderColor(style);
    }

    public String toString() {
        return "Control- ID: " + controlId;
    }

    /**
     * When both ids differ from -1, controls match by id alone; otherwise Object.equals decides,
     * which is identity.
     */
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (this.controlId != -1 && ((UiControl) o).controlId != -1) {
            return ((UiControl) o).controlId == this.controlId;
        }

        return super.equals(o);
    }

    public boolean handlePointerDragged(int x, int y) {
        return false;
    }

    public boolean handlePointerPressed(int x, int y) {
        return false;
    }

    /**
     * The coordinates are not used, and the control must be focused. It dispatches like
     * handleKeyPressed but returns false, so callers keep looking for a handler.
     */
    public boolean handleSelect(int x, int y) {

        if (eventListener != null && focused) {
            if (clickable) {
                ActionScheduler.getInstance().start(
                        new WidgetEvent(0, this, null));
            } else {
                eventListener.onWidgetEvent(new WidgetEvent(
                        4, this, null));
            }
        }

        return false;
    }

    /**
     * Moves the control back to the default position read by filter().
     */
    public void resetPosition() {
        positionX = defaultX;
        positionY = defaultY;
    }

    /**
     * Reads the fields in a fixed order, each read consuming its stated number of bytes, so the
     * stream layout must match this sequence exactly. Image lookups can grow the size before the
     * stored size is read.
     */
    public ByteArrayInputStream filter(ByteArrayInputStream bais)
            throws IOException {

        cornerStyle = ControlUtil.readUnsigned(bais, 1);
        enabledFlag = ControlUtil.readBoolean(bais);
        visible = ControlUtil.readBoolean(bais);
        initStyle(ControlUtil.readSigned(bais, 1));
        style.setFocusedBorderColor(ControlUtil.readSigned(bais, 1));

        imageId = ControlUtil.readSigned(bais, 2);
        image = ResourceCache.getInstance().getImage(imageId);
        borderWidth = ControlUtil.readUnsigned(bais, 1);

        // The background color doubles as the border color when the stream gave the border color
        // as -1.
        int backgroundColor = ControlUtil.readSigned(bais, 1);
        style.setBackgroundColor(backgroundColor);
        if (style.getBorderColor() == -1) {
            style.setBorderColor(backgroundColor);
        }

        // Likewise the focused background color fills in a missing focused border color.
        int focusedBackgroundColor = ControlUtil.readSigned(bais, 1); // Background style
        style.setFocusedBackgroundColor(focusedBackgroundColor);
        if (style.getFocusedBorderColor() == -1) {
            style.setFocusedBorderColor(focusedBackgroundColor);
        }
        imageIndex = ControlUtil.readSigned(bais, 2);
        style.setNormalImage(ResourceCache.getInstance().getImage(imageIndex));

        // If the control is narrower or shorter than the normal image, both base dimensions are
        // set to the image. For example, 30x50 with a 40x20 image becomes 40x20, so the height
        // shrinks.
        if (style.getNormalImage() != null) {
            if (getWidth() < ControlUtil.getImageWidth(style.getNormalImage())
                    || getHeight() < ControlUtil.getImageHeight(style
                            .getNormalImage())) {
                setBaseWidth(ControlUtil.getImageWidth(style.getNormalImage()));
                setBaseHeight(ControlUtil.getImageHeight(style.getNormalImage()));
            }
        }
        scaleImage = ControlUtil.readBoolean(bais);

        // The focused image gets the same growth check, applied after the normal image's.
        focusedImageIndex = ControlUtil.readSigned(bais, 2);
        if (ResourceCache.getInstance().getImage(focusedImageIndex) != null) {
            style.setFocusedImage(ResourceCache.getInstance().getImage(
                    focusedImageIndex));
            if (style.getFocusedImage() != null
                    && (getWidth() < ControlUtil.getImageWidth(style
                            .getFocusedImage()) || getHeight() < ControlUtil
                            .getImageHeight(style.getFocusedImage()))) {
                setBaseWidth(ControlUtil.getImageWidth(style.getFocusedImage()));
                setBaseHeight(ControlUtil
                        .getImageHeight(style.getFocusedImage()));
            }
        }

        centerImage = ControlUtil.readBoolean(bais);
        autoSize = ControlUtil.readBoolean(bais);
        // Layer is read as two signed bytes.
        layer = ControlUtil.readSigned(bais, 2);

        extraWidth = ControlUtil.readSigned(bais, 2);
        extraHeight = ControlUtil.readSigned(bais, 2);
        defaultX = ControlUtil.readSigned(bais, 2);
        defaultY = ControlUtil.readSigned(bais, 2);

        layoutMode = ControlUtil.readUnsigned(bais, 1);
        // an image read above may have made the control larger than its stored size
        baseWidth = Math.max(baseWidth, ControlUtil.readSigned(bais, 2));
        // For example, an image that made the base 40 wide keeps it at 40 when the stored width is
        // 32.
        baseHeight = Math.max(baseHeight, ControlUtil.readSigned(bais, 2));
        scalableWidth = ControlUtil.readBoolean(bais);
        scalableHeight = ControlUtil.readBoolean(bais);
        clickable = ControlUtil.readBoolean(bais);
        clipEnabled = ControlUtil.readBoolean(bais);

        preferredWidth = ControlUtil.readSigned(bais, 2);
        preferredHeight = ControlUtil.readSigned(bais, 2);
        // Consumes input that this class does not keep, so the fields after it stay aligned.
        ControlUtil.skip(bais);
        spacing = ControlUtil.readUnsigned(bais, 1);
        stateful = ControlUtil.readBoolean(bais);
        // Read and dropped to keep the following fields aligned.
        ControlUtil.readSigned(bais, 2);
        offsetX = ControlUtil.readSigned(bais, 2);
        offsetY = ControlUtil.readSigned(bais, 2);
        anchorLeft = ControlUtil.readSigned(bais, 2);
        anchorRight = ControlUtil.readSigned(bais, 2);
        anchorDown = ControlUtil.readSigned(bais, 2);
        anchorUp = ControlUtil.readSigned(bais, 2);

        // Paddings are unsigned, so they are never negative after reading.
        paddingLeft = ControlUtil.readUnsigned(bais, 2);
        paddingRight = ControlUtil.readUnsigned(bais, 2);
        paddingTop = ControlUtil.readUnsigned(bais, 2);
        paddingBottom = ControlUtil.readUnsigned(bais, 2);
        scalablePadding = ControlUtil.readBoolean(bais);

        // A value of -1 leaves style.images as it was.
        styleIndex = ControlUtil.readSigned(bais, 1);
        if (styleIndex != -1) {
            style.images = ResourceCache.getInstance().getEntry(styleIndex);
        }
        // Each optional object is preceded by a flag byte, and only the value 1 means an object
        // follows; the order is action, change listener, primary, secondary, then state handler.
        if (ControlUtil.readUnsigned(bais, 1) == 1) {
            action = (Behavior) ObjectDeserializer.readObject(bais, ComponentFactory
                    .getInstance());
        }

        if (ControlUtil.readUnsigned(bais, 1) == 1) {
            changeListener = (ControlChangeListener) ObjectDeserializer
                    .readObject(bais, ComponentFactory.getInstance());
        }

        if (ControlUtil.readUnsigned(bais, 1) == 1) {
            primaryHandler = (TimedBase) ObjectDeserializer.readObject(bais,
                    ComponentFactory.getInstance());
        }

        if (ControlUtil.readUnsigned(bais, 1) == 1) {
            secondaryHandler = (AltBase) ObjectDeserializer.readObject(bais,
                    ComponentFactory.getInstance());
        }

        if (ControlUtil.readUnsigned(bais, 1) == 1) {
            stateHandler = (LoopBase) ObjectDeserializer.readObject(bais,
                    ComponentFactory.getInstance());
        }

        // Returns the same stream positioned just past this control's data so a subclass or caller
        // can keep reading.
        return bais;
    }

    /**
     * Scales only the base sizes and paddings that are marked scalable; positions, extra sizes and
     * spacing are left unscaled.
     */
    public void scaleToScreen() {
        int scaleX = ControlUtil.getScaleX();
        int scaleY = ControlUtil.getScaleY();

        if (scalableWidth) {
            baseWidth = ControlUtil.scaleValue(baseWidth, scaleX);
        }

        if (scalableHeight) {
            baseHeight = ControlUtil.scaleValue(baseHeight, scaleY);
        }

        if (scalablePadding) {
            paddingLeft = ControlUtil.scaleValue(paddingLeft, scaleX);
            paddingRight = ControlUtil.scaleValue(paddingRight, scaleX);
            paddingTop = ControlUtil.scaleValue(paddingTop, scaleY);
            paddingBottom = ControlUtil.scaleValue(paddingBottom, scaleY);
        }

    }

    /**
     * Drops the overlay image, action, handlers and listener and releases the style; after this
     * the control no longer draws its images or runs its behavior.
     */
    public void release() {
        image = null;
        action = null;
        stateHandler = null;
        primaryHandler = null;
        secondaryHandler = null;
        style.release();
        changeListener = null;
    }

}
