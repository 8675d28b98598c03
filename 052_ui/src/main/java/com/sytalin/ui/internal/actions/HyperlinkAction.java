/*
 * Edits one cell's text through the HTML hyperlink dialog. isEnabled requires the context's cell
 * range to be a single cell. performAction reads that cell's value as a string and shows the
 * dialog over the model frame. It writes the returned string back, and runs synchronously.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.spreadsheet.HyperlinkDialog;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class HyperlinkAction extends AbstractContextAction
{
    protected QInternalFullProjectionCellRange getSelection(IActionContext context)
    {
	return context.getInterface(QInternalFullProjectionCellRange.class);
    }
    
    protected boolean isEnabled (IActionContext context)
    {
	QInternalFullProjectionCellRange selection = getSelection(context);
	if ( selection != null && selection.isSingleCell() )
	{
	    return true;
	}
	
	return false;
    }
    
    public void performAction(IActionContext context, XActionEvent event)
    {
	QInternalFullProjectionCellRange target = getSelection(context);
	
	ModelFrame frame = SytalinActionUtils.instance.getModelFrame(context);
	
	// Both the range and the frame are checked; the frame owns the dialog, so without one nothing
	// is shown.
	if ( target != null && frame != null )
	{
	    String value = null;
	    try
	    {
		value = target.getValue().getStringRepresentation();
	    }
	    catch (MultipleValueException e)
	    {
		// The checked exception is rethrown unchecked, which aborts the action.
		throw new RuntimeException(e);
	    }
	    String result = HyperlinkDialog.showHtmlDialog(frame, value);
	    
	    // A null result from the dialog leaves the cell untouched.
	    if ( result != null )
	    {
		// Only the first cell from the iterator is written, which matches the single-cell range
		// that isEnabled requires.
		target.getCellIterator().next().setStringValue(result);
	    }
	}
    }
    
    public boolean runSynchronously()
    {
	return true;
    }
}
