/*
 * Forwards widget events to the owning MenuScreen. A type-4 event sends its source's control id to
 * handleCommand, and a type-0 event from control 17 sends the id of the child focused in control 1
 * of the owner's scene.
 */
package com.garlevel.jetpack;

import app.ui.Container;
import app.ui.ControlUtil;
import app.ui.WidgetEvent;
import app.ui.WidgetListener;

final class ItemEventHandler implements WidgetListener
{
    private final MenuScreen owner;

    ItemEventHandler(MenuScreen owner)
    {
        this.owner = owner;
    }

    public final void onWidgetEvent(WidgetEvent event)
    {
        if (event.getType() == 4)
        {
            owner.handleCommand(event.getSource().getControlId());
        }
        else if (event.getType() == 0)
        {
            Container widget = (Container)ControlUtil.getControl(owner.scene, 1);
            if (event.getSource().getControlId() == 17)
            {
                owner.handleCommand(widget.getFocusedChild().getControlId());
            }
        }
    }
}
