/*
 * Base for the summary-insert actions. Each subclass supplies only a SummaryType, and the target
 * both decides whether a summary item can be inserted and creates the item of that type.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.actionable.QCanCreateItems;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.SummaryType;
import com.dornelix.general.ui.api.actions.XActionEvent;

import java.util.Collections;
import java.util.List;

/**
 * Inserts a summary item
 */
public abstract class CategoryAbstractInsertSummaryItemAction extends AbstractCategoryAction
{
    @Override
    public List<? extends QNode> performInsertAction( QCanCreateItems target, XActionEvent event )
    {
        QItem summaryItem =  target.insertSummaryItem( type() );
        
        // The new item is returned as a one-element list, the form performInsertAction results
        // take.
        return Collections.singletonList( summaryItem );
    }

    @Override
    protected boolean isEnabled( QCanCreateItems target )
    {
        return target.canInsertSummaryItem();
    }

    protected abstract com.sytalin.engine.iapi.SummaryType type();
}
