package com.sytalin.scripting.buttons.core.api;

import com.sytalin.scripting.core.api.QScriptedAction;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.general.core.api.property.XProperty;

public interface QCanvasButton extends XComponentModelCanvasObject
{
    /**
     * Property key for the button's action. CanvasButtonModel reports both action changes and
     * action renames under this key.
     */
    public static final XProperty<QCanvasButton,QScriptedAction> action = XProperty.cFactory.create(QCanvasButton.class, "action", QScriptedAction.class);

    /**
     * Property key for the configuration that makes a button's action and label; the property
     * inspector does not show it.
     */
    public static final XProperty<QCanvasButton,ICanvasButtonConfiguration> configuration = XProperty.cFactory.create(QCanvasButton.class, "configuration", ICanvasButtonConfiguration.class);

    QScriptedAction getAction();

    void setAction(QScriptedAction action);
}
