/*
 * Event holding an integer type code and the control it came from, as delivered to WidgetListener.
 */
package app.ui;

public final class WidgetEvent {

    private int type;
    UiControl source;

    public WidgetEvent(int type, UiControl source, Object obj) {

        this.source = source;
        this.type = type;
    }

    public final int getType() {
        return type;
    }

    public final UiControl getSource() {
        return source;
    }
}
