/*
 * An on/off action that switches a canvas component to a tool for placing widgets. setup reads an
 * operation name and a factory key from the settings. getValue reports whether the component's
 * current tool is a WidgetTool with the same factory key, and setValue installs a new WidgetTool
 * built from the two settings. The action is enabled only when the context yields a canvas
 * component whose canvas UI can add an object.
 */
package com.sytalin.canvas.ui.internal.actions;

import com.sytalin.canvas.ui.internal.tools.WidgetTool;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;
import java.util.Map;

public class WidgetToolAction extends AbstractContextInspectorAction<Boolean> {

    private String opName;
    private String factoryKey;

    @Override
    public void setup(XAction action, Map<String, Object> settings) throws ConfigurationException {
        super.setup(action, settings);
        // Both settings are read without checks. A missing key leaves the field null, and a
        // non-String value fails the cast with a ClassCastException.
        this.opName = (String) settings.get("op-name");
        this.factoryKey = (String) settings.get("factory-key");
    }

    private XInternalCanvasComponent getCanvasComponent(IActionContext context) {
        return context.getInterface(XInternalCanvasComponent.class);
    }

    @Override
    public Collection<Boolean> getPossibleValues(IActionContext context) {
        return CollectionUtilities.cBooleans;
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        XInternalCanvasComponent component = this.getCanvasComponent(context);
        // Disabled when the context has no internal canvas component, as well as when the canvas
        // UI refuses new objects.
        if (component != null && component.getCanvasUI().canAddObject()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Boolean getValue(IActionContext context) {
        XCanvasComponent component = this.getCanvasComponent(context);
        if (component != null) {
            // A WidgetTool counts as selected only when its key equals this action's key, so two
            // actions with different keys show different on/off states. The call is made on the
            // tool's key, not on the stored setting.
            return component.getCurrentTool() instanceof WidgetTool &&
                   ((WidgetTool) component.getCurrentTool()).getFactoryKey().equals(this.factoryKey);
        }
        // Returns null rather than false when the context has no canvas component.
        return null;
    }

    @Override
    public void setValue(IActionContext context, Boolean value) {
        XCanvasComponent component = this.getCanvasComponent(context);
        if (component != null) {
            // Each call builds a new WidgetTool from the stored operation name and factory key and
            // makes it the component's current tool.
            component.setCurrentTool(new WidgetTool(component.getCanvasUI(), this.opName, this.factoryKey), false);
        }
    }

    public boolean runInTransaction() {
        return false;
    }
}
