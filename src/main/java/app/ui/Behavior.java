/*
 * A stream filter that acts on a control and measures width and height within a container.
 */
package app.ui;

import com.garlevel.util.StreamFilter;

public interface Behavior extends StreamFilter {

    void execute(UiControl target);

    void reset();

    int measureWidth(Container container);

    int measureHeight(Container container);
}
