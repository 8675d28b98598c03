/*
 * Drives the fill paint of whatever the action context adapts to IHasBackground, and remembers the
 * last paint applied under the "LastSetValue" property. update reads from the mutable target
 * whether gradient and no-fill are allowed, caches both flags, publishes them on the Swing action,
 * and then fires a property change so listeners re-read LastSetValue. getProperty filters the
 * remembered paint through the cached flags. perform uses that filtered value whenever it is asked
 * to apply null. The flags keep their previous values until an update sees a non-null target.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.actions.IContextUpdatableAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.iapi.actions.AbstractContextPropertyAction;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class FillColorAction extends
        AbstractContextPropertyAction<IHasBackground, IHasBackground.Mutable, SubxPaint> {
    public FillColorAction() {
        super(IHasBackground.class, IHasBackground.Mutable.class);
    }

    @Override
    public void setup(XAction action, Map<String, Object> args) throws ConfigurationException {
        super.setup(action, args);
        // Seeds the remembered paint, so a null perform has something to apply before any paint
        // has been chosen.
        setProperty("LastSetValue", SubxColor.WHITE);
    }

    @Override
    public Collection<SubxPaint> getPossibleValues(IActionContext context) {
        return Collections.emptySet();
    }

    @Override
    public void update(XAction xaction, IActionContext context) {
        super.update(xaction, context);
        AbstractSubxAction action = (AbstractSubxAction) xaction;
        IHasBackground.Mutable target = context.getInterface(IHasBackground.Mutable.class);
        if (target != null) {
            // getProperty reads these cached flags; when the context has no mutable background
            // they are left as they were.
            contextAllowsGradient = target.allowGradientFill();
            contextAllowsNone = target.allowNoFill();
            action.putValue("allowGradient", target.allowGradientFill());
            action.putValue("allowNone", target.allowNoFill());
            // the effective last value depends on what the context allows, so tell listeners
            for (IContextUpdatableAction.Listener listener : getListenerArray(IContextUpdatableAction.Listener.class)) {
                listener.propertyChanged(this, "LastSetValue", null, getProperty("LastSetValue"));
            }
        }
    }

    private boolean contextAllowsGradient = false;

    private boolean contextAllowsNone = false;

    @Override
    public Object getProperty(String name) {
        Object value = super.getProperty(name);
        if (name.equals("LastSetValue")) {
            // For this one name the result is rebuilt from the raw stored paint, so the value
            // fetched above is not used.
            SubxPaint lastValue = (SubxPaint) super.getProperty("LastSetValue");

            if (!contextAllowsGradient && lastValue instanceof Gradient) {
                // last color was a gradient but context doesn't allow gradients, so
                // pick the final stop color of the gradient
                Gradient g = (Gradient) (lastValue);
                // With three stops, getStopCount() - 1 is 2, the last stop index.
                lastValue = SubxColor.wrap(g.getStopColor(g.getStopCount() - 1));
            } else if (!contextAllowsNone && PaintUtilities.isNoneColor(lastValue)) {
                lastValue = SubxColor.WHITE;
            }
            return lastValue;
        }
        return value;
    }

    @Override
    protected SubxPaint getCurrentValue(IHasBackground tpo) throws MultipleValueException {
        return tpo.getBackgroundColor();
    }

    @Override
    protected void perform(IHasBackground.Mutable mo, SubxPaint newValue) {
        // Null means reapply: the remembered paint is fetched through getProperty, so it is
        // adjusted to the current context, and the stored value itself is left unchanged.
        if (newValue == null) {
            newValue = (SubxPaint) getProperty("LastSetValue");
        } else {
            setProperty("LastSetValue", newValue);
        }
        mo.setBackgroundColor(newValue);
    }

    @Override
    protected boolean isEnabled(IHasBackground.Mutable target) {
        return target.canSetBackgroundColor();
    }

    @Override
    public SubxPaint getValue(IActionContext context) {
        IHasBackground target = context.getInterface(IHasBackground.class);
        if (target != null) {
            try {
                return target.getBackgroundColor();
            } catch (MultipleValueException e) {
                // When the targets hold differing backgrounds the action reports white; a context
                // without IHasBackground yields null.
                return SubxColor.WHITE;
            }
        }
        return null;
    }
}
