/*
 * A toolbar toggle button that gets its action from a registry by name and shows the action's
 * state only through a fixed set of canvas icons. The action passed at construction can later be
 * replaced by configure, and every time an action is applied its icons are overridden.
 */
package com.sytalin.presentation.ui.internal.canvas;

import com.sytalin.presentation.ui.internal.Images;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.IContextConfigurable;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarButton;

import java.util.Map;

import javax.swing.Action;
import javax.swing.plaf.basic.BasicToggleButtonUI;

public class ToggleInteractionButton extends InspectorToolBarButton implements IContextConfigurable
{
    public ToggleInteractionButton()
    {
        // Starts without an action until configure supplies one.
        this(null);
    }
    
    public ToggleInteractionButton(Action action)
    {
        super(action, true);
        // The selected state shows through the icons alone, not through a filled background.
        setContentAreaFilled(false);
    }
    
    @Override
    public void updateUI()
    {
        // Reapplies the basic toggle-button UI on each look-and-feel update so the button keeps
        // rendering as a toggle.
        setUI(BasicToggleButtonUI.createUI(this));
    }
    
    public void configure(Map<String, Object> configuration, IActionContext context)
    {
        // Reads the name under "action-name"; a non-String value throws ClassCastException.
        String actionName = (String) configuration.get("action-name");
        setAction(ActionRegistry.instance().getAction(actionName, context));
    }
    
    @Override
    protected void configurePropertiesFromAction(Action action)
    {
        // The superclass runs first so the fixed icons below replace any icon taken from the
        // action.
        super.configurePropertiesFromAction(action);
        setIcon(Images.instance().getIcon("Canvas_Interact.png"));
        setSelectedIcon(Images.instance().getIcon("Canvas_Layout.png"));
        setDisabledIcon(Images.instance().getIcon("Canvas_Layout_disabled.png"));
    }
}
