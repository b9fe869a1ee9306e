/*
 * Maps integer type codes to new controls, views, actions and movement behaviors through one
 * shared factory returned by getInstance. The controls and Container take the control id in their
 * constructor. The empty view takes the custom type id and gets the control id set afterwards. The
 * actions and movement behaviors ignore both ids.
 */
package app.ui;

import app.control.DummyControl;
import app.control.ImageControl;
import app.control.MultilineTextControl;
import app.control.ProgressBarControl;
import app.control.TextControl;
import app.control.ToggleIconControl;
import app.view.EmptyView;
import com.garlevel.util.ObjectDeserializer;
import com.garlevel.util.StreamFilter;
import action.ClickAction;
import action.ContainerRoot;
import action.ControlChangeListener;
import action.PauseAction;
import movement.Orbiter;
import movement.Shuttle;
import movement.Slider;

/**
 * Factory for instantiating UI controls and behaviors by type identifiers.
 */
public final class ComponentFactory extends ObjectDeserializer {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ComponentFactory instance;

    /**
     * Private, so instances come only through getInstance.
     */
    private ComponentFactory() {
    }

    public static ComponentFactory getInstance() {
        if (instance == null) {
            instance = new ComponentFactory();
        }
        return instance;
    }

    /**
     * Each call builds a new object, and codes 1000 through 1014 each select one case below. Any
     * other code returns null, so callers need a null check.
     */
    public final StreamFilter createObject(int type, int controlId, int customTypeId) {
        switch (type) {
            case 1000:
                return new TextControl(controlId);

            case 1001:
                return new ImageControl(controlId);

            case 1002:
                return new MultilineTextControl(controlId);

            case 1003:
                return new DummyControl(controlId);

            case 1004:
                // Only this case uses customTypeId.
                EmptyView empty = new EmptyView(customTypeId);
                empty.setControlId(controlId);
                return empty;

            case 1005:
                return new Container(controlId);

            case 1006:
                return new PauseAction();

            case 1007:
                return new ClickAction();

            case 1008:
                return new ContainerRoot();

            case 1009:
                return new ControlChangeListener();

            case 1010:
                return new Orbiter();

            case 1011:
                return new Slider();

            case 1012:
                return new Shuttle();

            case 1013:
                return new ToggleIconControl(controlId);

            case 1014:
                return new ProgressBarControl(controlId);

            default:
                return null;
        }
    }
}
