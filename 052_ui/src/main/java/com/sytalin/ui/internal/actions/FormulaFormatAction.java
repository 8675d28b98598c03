/*
 * Auto-formats every formula selected in a formula table. getTargetFormulae reads the
 * QFormulaTableSelection from the context and returns null when there is none. isEnabled and
 * performAction each call it again, so both act on the current selection. The action is enabled
 * only when the list is non-null and non-empty.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.ui.api.spreadsheet.QFormulaTableSelection;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.List;

public class FormulaFormatAction extends AbstractContextAction
{

    protected List<? extends QFormula> getTargetFormulae(IActionContext context)
    {
	QFormulaTableSelection selection = context.getInterface(QFormulaTableSelection.class);
	return selection == null ? null : selection.getSelectedFormulae();
    }

    protected boolean isEnabled(IActionContext context)
    {
	if ( getTargetFormulae(context) != null && !getTargetFormulae(context).isEmpty() )
	    return true;
	return false;
    }

    public void performAction(IActionContext context, XActionEvent event)
    {	
	// Each formula must be a QInternalFormula, because the cast is needed to reach autoFormat.
	for ( QFormula formula : getTargetFormulae(context) )
	{
	    ( (QInternalFormula) formula).autoFormat();
	}
    }

}
