package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.actionable.QHasOrderedItems;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.XAction;

import java.util.Map;

/**
 * Edit | Sort By Name
 * This action does a reorder on the current selection's container if it supports reorders.
 *
 * This action uses {@link QHasOrderedItems} to do a reorder.
 *
 * This action defaults to descending order
 */
public class EditSortByNameAction extends AbstractReorderableAction
{
    // sort in ascending order when true, read from the "ascending" setting
    protected boolean ascending = false;
    
    public static final String cAscending = "ascending"; //$NON-NLS-1$
    
    /**
     * The ascending flag is overwritten only when the settings contain the "ascending" key.
     * Otherwise it keeps its current value, which starts as false and gives a descending sort.
     */
    public void setup (XAction action, Map<String, Object> settings) throws ConfigurationException
    {
	super.setup(action, settings);
	if ( settings.containsKey(cAscending) )
	{
	    ascending = ObjectUtilities.getBooleanValue(settings.get(cAscending));
	}
    }

    protected void updateAction (XAction action, QHasOrderedItems target)
    {
	action.setEnabled(target.canSortByName());
    }

    /**
     * Uses the flag as configured by setup.
     */
    public void performAction (QHasOrderedItems target)
    {
	target.doSortByName(ascending);
    }

}
