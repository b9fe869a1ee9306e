package movement;

import app.ui.ControlUtil;
import app.ui.UiControl;
import app.ui.WidgetEvent;

import com.garlevel.util.StreamFilter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Subclasses read their parameters in filter and move the sprite in update. They finish through
 * setDone, which only movers that are not an AltBase use to snap back to the saved state.
 */
public abstract class Mover implements StreamFilter {

    int limitY;
    int startY;
    private boolean initialized = false;
    /**
     * Set once init has saved the position; cleared when restore puts it back.
     */
    private boolean pending = false;
    private boolean done;
    int startX;

    UiControl sprite;

    /**
     * Layer saved by init and put back by restore.
     */
    private int savedLayer;
    int limitX;

    /**
     * Called so movement can store all the values specific to it.
     *
     * @param input Input stream of movement parameters.
     */
    public abstract ByteArrayInputStream filter(ByteArrayInputStream input)
            throws IOException;

    /**
     * Called every tick while the movement is not done.
     */
    public abstract void update();

    public final void attach(UiControl dst) {
        sprite = dst;
    }

    public final boolean isDone() {
        return done;
    }

    /**
     * This forces a return back to the original location.
     */
    public final boolean restore() {
        if (initialized) {
            // Restores at most once per init. Clearing pending makes a second call return false.
            if (sprite != null && pending) {
                sprite.setX(startX);
                sprite.setY(startY);

                sprite.setLayer(savedLayer);
                pending = false;

                return true;
            }
        }

        return false;
    }

    public final void setDone(boolean state) {
        done = state;

        // Movers that are not an AltBase get their position and layer put back before the listener
        // hears of the finish.
        if (done && !(this instanceof AltBase)) {
            restore();
        }

        // The listener gets id 6 from an AltBase and 5 from all others, and only when done becomes
        // true.
        if (done && (sprite != null) && sprite.getEventListener() != null) {
            if (this instanceof AltBase) {
                sprite.getEventListener().onWidgetEvent(new WidgetEvent(6, sprite, null));
            } else {
                sprite.getEventListener().onWidgetEvent(new WidgetEvent(5, sprite, null));
            }
        }
    }

    public void init() {
        // Runs first so a rerun starts not done. setDone(false) neither restores nor fires an
        // event. A sprite must be attached before init.
        setDone(false);
        startX = sprite.getX();
        startY = sprite.getY();

        limitX = ControlUtil.getAnchorX(sprite);
        limitY = ControlUtil.getAnchorY(sprite);

        savedLayer = sprite.getLayer();

        initialized = true;
        pending = true;
    }

    public final void tick() {
        if (done) {
            return;
        }

        update();
    }

    public void reset() {
    }
}
