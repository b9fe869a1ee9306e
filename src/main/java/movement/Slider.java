/*
 * Slides the attached sprite in from outside one edge of the screen or of its parent, back to the
 * position it had when init began. init records that position via super.init, then moves the
 * sprite to the edge opposite its travel; update steps it back by a fixed offset after an optional
 * delay. When the next step would reach or pass the start, setDone(true) runs, and since this
 * class is no AltBase, restore snaps the sprite to the exact recorded position and saved layer.
 */
package movement;

import app.ui.ControlUtil;
import app.ui.ScreenConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class Slider extends TimedBase {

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
    public void init() {
        // Must run before the sprite is moved off screen, because restore later returns to the
        // position recorded here.
        super.init();

        int x;
        int y;

        // Without a parent, the screen size and anchor coordinates are used even in targetMode 1.
        if (targetMode == 1 && sprite.getParent() != null) {
            // Relative to the parent: local coordinates are used.
            targetX = sprite.getParent().getWidth();
            targetY = sprite.getParent().getHeight();
            x = sprite.getX();
            y = sprite.getY();
        } else {
            targetX = ScreenConfig.screenWidth;
            targetY = ScreenConfig.screenHeight;
            x = ControlUtil.getAnchorX(sprite);
            y = ControlUtil.getAnchorY(sprite);
        }

        // The offset divides the travel distance into step ticks; e.g. parent width 480, x 100,
        // step 5 gives 76. With snap set, step is the pixel offset itself; step 0 with snap 0
        // throws ArithmeticException.
        if (snap == 0) {
            switch (direction) {
                case 0:
                    offset = (targetX - x) / step;
                    break;
                case 1:
                    offset = (x + sprite.getWidth()) / step;
                    break;
                case 2:
                    offset = (targetY - y) / step;
                    break;
                case 3:
                    offset = (y + sprite.getHeight()) / step;
                    break;
                default:
                    break;
            }
        } else {
            offset = step;
        }

        // Direction 0 starts at the right bound and moves left, 1 starts one sprite width left of
        // 0 and moves right, 2 and 3 do the same on Y; each position is corrected by the anchor
        // offset.
        switch (direction) {
            case 0:
                sprite.setX(targetX - ControlUtil.getAnchorOffsetX(sprite));
                break;
            case 1:
                sprite.setX(-sprite.getWidth() - ControlUtil.getAnchorOffsetX(sprite));
                break;
            case 2:
                sprite.setY(targetY - ControlUtil.getAnchorOffsetY(sprite));
                break;
            case 3:
                sprite.setY(-sprite.getHeight() - ControlUtil.getAnchorOffsetY(sprite));
                break;
            default:
                break;
        }

        delayCounter = delay;

        if (animateLayer) {
            sprite.setLayer(0);
        }

    }

    @Override
    public void update() {
        int i;

        if (delayCounter > 0) {
            --delayCounter;
            return;
        }

        if (animateLayer) {
            sprite.setLayer(sprite.getLayer() + layerStep);
        }

        switch (direction) {
            case 0:
                i = sprite.getX() - offset;

                // Continuing the example from x 480: 404, 328, 252, 176, then 100 is not past
                // startX 100, so the move ends and restore sets exactly 100.
                if (targetMode == 1) {
                    if (i > startX) {
                        sprite.setX(i);
                    } else {
                        setDone(true);
                    }
                } else if (ControlUtil.getAnchorX(sprite) - offset > limitX) {
                    sprite.setX(i);
                } else {
                    setDone(true);
                }
                break;
            case 1:
                i = sprite.getX() + offset;

                if (targetMode == 1) {
                    if (i < startX) {
                        sprite.setX(i);
                    } else {
                        setDone(true);
                    }
                } else if (ControlUtil.getAnchorX(sprite) + offset < limitX) {
                    sprite.setX(i);
                } else {
                    setDone(true);
                }
                break;
            case 2:
                i = sprite.getY() - offset;

                if (targetMode == 1) {
                    if (i > startY) {
                        sprite.setY(i);
                    } else {
                        setDone(true);
                    }
                } else if (ControlUtil.getAnchorY(sprite) - offset > limitY) {
                    sprite.setY(i);
                } else {
                    setDone(true);
                }
                break;
            case 3:
                i = sprite.getY() + offset;

                if (targetMode == 1) {
                    if (i < startY) {
                        sprite.setY(i);
                    } else {
                        setDone(true);
                    }
                } else if (ControlUtil.getAnchorY(sprite) + offset < limitY) {
                    sprite.setY(i);
                } else {
                    setDone(true);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public ByteArrayInputStream filter(ByteArrayInputStream in)
            throws IOException {
        // Same layout as the Shuttle parameters; the order must match the stream.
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
}
