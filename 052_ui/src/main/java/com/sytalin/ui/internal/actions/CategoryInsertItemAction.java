/*
 * Inserts one plain item into the target, enabled only when the target permits item insertion.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.actionable.QCanCreateItems;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.ui.api.actions.XActionEvent;

import java.util.List;

/**
 * Inserts a plain item underneath the given parent
 */
public class CategoryInsertItemAction extends AbstractCategoryAction
{
    @Override
    public List<? extends QNode> performInsertAction( QCanCreateItems target, XActionEvent event )
    {
        // Holding Shift sets the first insertItems flag, whose meaning is decided by the target;
        // the count is always 1.
        boolean option = ( event.getModifiers() & XActionEvent.SHIFT_MASK ) != 0;
        return target.insertItems( option, 1 );
    }

    @Override
    protected boolean isEnabled( QCanCreateItems target )
    {
        return target.canInsertItem();
    }
}
