/*
 * Presents the page-break flag of the selected projection node range as a boolean inspector value.
 * getTarget returns the matrix-view selection's range only when it is a
 * QInternalProjectionNodeRange, and isEnabled also needs canSetPageBreak. getValue reads
 * isPageBreak, and setValue writes it. The possible values are the shared boolean collection.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;

public class NodePageBreakAction extends AbstractContextInspectorAction<Boolean>
{
    QInternalProjectionNodeRange getTarget(IActionContext context)
    {
	QMatrixViewSelection selection = context.getInterface(QMatrixViewSelection.class);
	if ( selection != null && selection.getSelectedProjectionRange() instanceof QInternalProjectionNodeRange )
	{
	    return (QInternalProjectionNodeRange)selection.getSelectedProjectionRange();
	}
	return null;
    }

    public Collection<Boolean> getPossibleValues(IActionContext context)
    {
	return CollectionUtilities.cBooleans;
    }

    protected boolean isEnabled(IActionContext context)
    {
	QInternalProjectionNodeRange target = getTarget(context);
	if ( target != null && target.canSetPageBreak() )
	    return true;
	return false;	
    }

    public Boolean getValue(IActionContext context)
    {
	QInternalProjectionNodeRange target = getTarget(context);
	// The try is the body of the if, so a null target goes straight to the final return false.
	if ( target!= null ) try
	{
	    return target.isPageBreak();
	}
	catch (MultipleValueException e)
	{
	    // multiple values are reported as no page break
	}
	// Example: a range covering one node with a break and one without throws
	// MultipleValueException, and getValue reports false.
	return false;
    }

    public void setValue(IActionContext context, Boolean value)
    {
	QInternalProjectionNodeRange target = getTarget(context);
	// Precondition: both target and value are non-null, since each is dereferenced without a
	// check.
	target.setPageBreak(value.booleanValue());
    }
}
