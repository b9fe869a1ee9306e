package action;

import java.io.ByteArrayInputStream;

import app.ui.Behavior;
import app.ui.Container;
import app.ui.ControlUtil;
import app.ui.UiControl;

/**
 * The absolute layout: the children stay where their own x and y put them.
 * Reads nothing.
 */
public final class ContainerRoot implements Behavior {

    public void execute(UiControl target) {
    }

    public void reset() {
    }

    public int measureWidth(Container container) {
        return ControlUtil.getDefaultWidth(container);
    }

    public int measureHeight(Container container) {
        return ControlUtil.getDefaultHeight(container);
    }

    public ByteArrayInputStream filter(ByteArrayInputStream in) {
        return in;
    }
}
