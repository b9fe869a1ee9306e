/*
 * Callback interface with one method that receives a WidgetEvent.
 */
package app.ui;

public interface WidgetListener {

    public void onWidgetEvent(WidgetEvent event);

}
