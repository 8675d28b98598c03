/*
 * Boolean action whose checked state is the inverse of the target's draw-default-lines flag. The
 * target is whatever the context exposes as QHasProjectionProperties, and isEnabled gates both
 * reading and writing.
 */
package com.sytalin.ui.iapi.actions;

import com.sytalin.core.api.grid.QHasProjectionProperties;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;

/**
 * Signifies whether default lines should be displayed in the pane.
 *
 */
public class DrawDefaultLinesAction
    extends AbstractContextInspectorAction<Boolean>
{

    protected QHasProjectionProperties getTarget(IActionContext context){
        return context.getInterface(QHasProjectionProperties.class);
    }

    public Collection<Boolean> getPossibleValues(IActionContext context) {
        return CollectionUtilities.cBooleans;
    }


    @Override
    protected boolean isEnabled(IActionContext context) {
        // Enabled only when a target exists and reports that the flag can be set.
        QHasProjectionProperties target = getTarget(context);
        if (target != null && target.canSetDrawDefaultLines())
            return true;
        return false;
    }


    /**
     * The menu item should be checked if the view does
     * not want default lines drawn.
     */
    @Override
    public Boolean getValue(IActionContext context) {
        try {
            // A disabled action reads as unchecked, so getTarget is only dereferenced after
            // isEnabled has found it non-null.
            if (isEnabled(context)) {
                if (!getTarget(context).isDrawDefaultLines()) {
                    return true;
                }
            }
            return false;
        } catch (MultipleValueException mve) {
            // When the target reports more than one value, the first one is inverted, so a first
            // value of true shows as unchecked.
            return !((Boolean) mve.getFirstValue());
        }
    }


    @Override
    public void setValue(IActionContext context, Boolean value) {
        // Assumes an enabled target; checking the item (true) calls setDrawDefaultLines(false).
        getTarget(context).setDrawDefaultLines(!value);
    }

}
