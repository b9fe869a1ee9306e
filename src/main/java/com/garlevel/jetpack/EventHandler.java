/*
 * Handles widget events of type 0 only, dispatching on the source control id: 2 calls
 * FacebookLike.recordLike, 3 calls openFacebookPage, and any other id or type is ignored.
 */
package com.garlevel.jetpack;

import app.ui.WidgetEvent;
import app.ui.WidgetListener;

/**
 * Handles tap events from controls 2 and 3.
 */
final class EventHandler implements WidgetListener {
    public final void onWidgetEvent(WidgetEvent evt) {
        if (evt.getType() == 0) {
            switch (evt.getSource().getControlId()) {
                case 2:
                    FacebookLike.recordLike();
                    return;
                case 3:
                    FacebookLike.openFacebookPage();
                    return;
                default:
                    return;
            }
        }
    }
}
