package app.ui;

import com.garlevel.util.StreamFilter;

public interface Behavior extends StreamFilter {

    void execute(UiControl target);

    void reset();

    int indexOf(Container container);

    int countOf(Container container);
}
