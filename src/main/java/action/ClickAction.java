package action;

import java.io.ByteArrayInputStream;

import app.ui.Behavior;
import app.ui.Container;
import app.ui.ControlUtil;
import app.ui.UiControl;

/**
 * The horizontal layout: the children of a Container are placed side by side
 * from the left in their order; their y stays. Reads nothing.
 */
public final class ClickAction implements Behavior {

    public void execute(UiControl target) {
        if (!(target instanceof Container)) {
            return;
        }
        Container container = (Container) target;
        int x = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            UiControl child = container.getChild(i);
            child.setX(x);
            x += child.getWidth();
        }
    }

    public void reset() {
    }

    public int measureWidth(Container container) {
        int width = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            width += container.getChild(i).getWidth();
        }
        return width;
    }

    public int measureHeight(Container container) {
        return ControlUtil.getDefaultHeight(container);
    }

    public ByteArrayInputStream filter(ByteArrayInputStream in) {
        return in;
    }
}
