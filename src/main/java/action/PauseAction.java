/*
 * Stacks a Container's children top to bottom: execute gives each child a y equal to the summed
 * heights of the children before it, and measureHeight returns the sum of all their heights.
 */
package action;

import java.io.ByteArrayInputStream;

import app.ui.Behavior;
import app.ui.Container;
import app.ui.ControlUtil;
import app.ui.UiControl;

/**
 * The vertical layout: the children of a Container are stacked from the top
 * in their order; their x stays. Reads nothing.
 */
public final class PauseAction implements Behavior {

    public void execute(UiControl target) {
        // Targets that are not Containers have no children to place and are left unchanged.
        if (!(target instanceof Container)) {
            return;
        }
        Container container = (Container) target;
        int y = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            UiControl child = container.getChild(i);
            child.setY(y);
            // Example: heights 10, 20, 5 give y = 0, 10, 30.
            y += child.getHeight();
        }
    }

    public void reset() {
    }

    public int measureWidth(Container container) {
        return ControlUtil.getDefaultWidth(container);
    }

    public int measureHeight(Container container) {
        int height = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            height += container.getChild(i).getHeight();
        }
        return height;
    }

    /**
     * The stream is returned with no bytes consumed.
     */
    public ByteArrayInputStream filter(ByteArrayInputStream in) {
        return in;
    }
}
