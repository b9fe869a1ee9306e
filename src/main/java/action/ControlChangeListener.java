package action;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import app.ui.Container;
import app.ui.ControlUtil;
import app.ui.UiControl;

import com.garlevel.util.StreamFilter;

/**
 * Places its control at x, y in the parent's content area after each layout.
 * x and y may be scaled to the screen. Reads: s16 x, s16 y, bool scalableX,
 * bool scalableY.
 */
public final class ControlChangeListener implements StreamFilter {

    private int x;

    private int y;

    private boolean scalableX;

    private boolean scalableY;

    public void onChanged(Container parent, UiControl control) {
        control.setX(x);
        control.setY(y);
    }

    public boolean isScalableX() {
        return scalableX;
    }

    public boolean isScalableY() {
        return scalableY;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public ByteArrayInputStream filter(ByteArrayInputStream in)
            throws IOException {
        x = ControlUtil.readSigned(in, 2);
        y = ControlUtil.readSigned(in, 2);
        scalableX = ControlUtil.readBoolean(in);
        scalableY = ControlUtil.readBoolean(in);
        return in;
    }
}
