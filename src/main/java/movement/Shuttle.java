/*
 * Moves the attached sprite from where it stands off one edge of the screen or of its parent, at a
 * constant offset per tick after an optional delay. filter reads the parameters, init picks the
 * bounds and the per-tick offset, and update moves the sprite until it passes the edge. Because
 * the class is an AltBase, setDone(true) leaves the sprite where it ended instead of restoring it,
 * and fires event 6.
 */
package movement;

import app.ui.ControlUtil;
import app.ui.ScreenConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class Shuttle extends AltBase {

    private int delay;
    private boolean animateLayer;
    private int offset;
    private int delayCounter;
    private int step = 5;
    private int layerStep;
    private int targetX;
    private int targetMode;
    private int snap;
    private int direction;
    private int targetY;

    @Override
    public ByteArrayInputStream filter(ByteArrayInputStream in)
            throws IOException {
        // Read order and widths (five single bytes, a boolean, a two-byte signed value) must match
        // the stream.
        direction = ControlUtil.readUnsigned(in, 1);
        snap = ControlUtil.readUnsigned(in, 1);
        step = ControlUtil.readUnsigned(in, 1);
        targetMode = ControlUtil.readUnsigned(in, 1);
        delay = ControlUtil.readUnsigned(in, 1);
        animateLayer = ControlUtil.readBoolean(in);
        layerStep = ControlUtil.readSigned(in, 2);

        in.close();

        return null;
    }

    @Override
    public void init() {
        super.init();
        // Movement starts only after delay ticks have been skipped in update.
        delayCounter = delay;

        // targetMode 1 uses the parent's size, falling back to the screen size when there is no
        // parent.
        if (targetMode == 1 && sprite.getParent() != null) {
            targetX = sprite.getParent().getWidth();
            targetY = sprite.getParent().getHeight();
        } else {
            targetX = ScreenConfig.screenWidth;
            targetY = ScreenConfig.screenHeight;
        }

        // With snap 0, step is the number of ticks needed to clear the edge: e.g. target 480,
        // anchor X 100, step 5 gives an offset of 76 pixels per tick; a step of 0 throws
        // ArithmeticException. Otherwise step is the pixel offset itself.
        if (snap == 0) {
            switch (direction) {
                case 0:
                    offset = (targetX - limitX) / step;
                    break;
                case 1:
                    offset = (limitX + sprite.getWidth()) / step;
                    break;
                case 2:
                    offset = (targetY - limitY) / step;
                    break;
                case 3:
                    offset = (limitY + sprite.getHeight()) / step;
                    break;
                default:
                    break;
            }
        } else {
            offset = step;
        }

        // The layer starts at 0 and changes by layerStep on every moving tick.
        if (animateLayer) {
            sprite.setLayer(0);
        }

    }

    @Override
    public void update() {
        int x;

        // For example, delay 2 skips two ticks and the sprite first moves on the third.
        if (delayCounter > 0) {
            --delayCounter;
            return;
        }

        if (animateLayer) {
            sprite.setLayer(sprite.getLayer() + layerStep);
        }

        switch (direction) {
            case 0:
                x = sprite.getX() + offset;

                // targetMode 1 tests the new local X against the parent width; otherwise the
                // anchor X plus offset is tested against the screen width. Either way the move is
                // applied before finishing, so the last step may go past the edge.
                if (targetMode == 1) {
                    if (x < targetX) {
                        sprite.setX(x);
                    } else {
                        sprite.setX(x);
                        setDone(true);
                    }
                } else if (ControlUtil.getAnchorX(sprite) + offset < targetX) {
                    sprite.setX(x);
                } else {
                    sprite.setX(x);
                    setDone(true);
                }
                break;
            case 1:
                x = sprite.getX() - offset;

                if (targetMode == 1) {
                    if (x > -sprite.getWidth()) {
                        sprite.setX(x);
                    } else {
                        sprite.setX(x);
                        setDone(true);
                    }
                } else if (ControlUtil.getAnchorX(sprite) - offset > -sprite.getWidth()) {
                    sprite.setX(x);
                } else {
                    sprite.setX(x);
                    setDone(true);
                }
                break;
            case 2:
                x = sprite.getY() + offset;

                if ((targetMode == 1 ? x : ControlUtil.getAnchorY(sprite) + offset) < targetY) {
                    sprite.setY(x);
                } else {
                    sprite.setY(x);
                    setDone(true);
                }

                break;
            case 3:
                x = sprite.getY() - offset;

                if (targetMode == 1) {
                    if (x > -sprite.getHeight()) {
                        sprite.setY(x);
                    } else {
                        sprite.setY(x);
                        setDone(true);
                    }
                } else if (ControlUtil.getAnchorY(sprite) - offset > -sprite.getHeight()) {
                    sprite.setY(x);
                } else {
                    sprite.setY(x);
                    setDone(true);
                }
                break;
            // Unknown direction values never move the sprite or finish.
            default:
                break;
        }

    }
}
