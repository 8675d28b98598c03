/*
 * Sets the text color of the context's IHasForeground.Mutable target from a fixed palette. The
 * last color applied is remembered as the "LastSetValue" property, which setup seeds with black.
 * The action is enabled only when such a target exists and allows the color to be set. Applying
 * null reapplies the remembered color.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.SubxColors;

import java.awt.Color;
import java.util.Collection;
import java.util.Map;

public class TextColorAction extends AbstractContextInspectorAction<Color> {
    @Override
    public void setup(XAction action, Map<String, Object> args) throws ConfigurationException {
        super.setup(action, args);
        setProperty("LastSetValue", Color.black);
    }

    /**
     * Package-private helper used by every other method; returns null when the context does not
     * adapt to a mutable foreground.
     */
    IHasForeground.Mutable getTarget(IActionContext context) {
        return context.getInterface(IHasForeground.Mutable.class);
    }

    @Override
    public Collection<Color> getPossibleValues(IActionContext context) {
        return SubxColors.cColorPalette;
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        IHasForeground.Mutable target = getTarget(context);
        if (target != null && target.canSetForegroundColor()) {
            return true;
        }
        return false;
    }

    @Override
    public Color getValue(IActionContext context) {
        IHasForeground.Mutable target = getTarget(context);
        if (target != null) {
            try {
                // Mixed colors across the selection yield null, the same result as having no
                // target.
                return target.getForegroundColor();
            } catch (MultipleValueException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void setValue(IActionContext context, Color c) {
        IHasForeground.Mutable target = getTarget(context);
        // Null reapplies the remembered color without changing it; any other color becomes the new
        // remembered one.
        if (c == null) {
            c = (Color) getProperty("LastSetValue");
        } else {
            setProperty("LastSetValue", c);
        }
        target.setForegroundColor(c);
    }
}
