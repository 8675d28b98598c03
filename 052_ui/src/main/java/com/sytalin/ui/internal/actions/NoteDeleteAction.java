/*
 * Removes the note of the IHasNotes object the context supplies. isEnabled requires that object to
 * exist and report canDeleteNote, while performAction only checks for null before calling
 * deleteNote.
 */
package com.sytalin.ui.internal.actions;

import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Deletes the note of the current selection.
 */
public class NoteDeleteAction extends AbstractContextAction
{
    protected IHasNotes getTarget(IActionContext context)
    {
	return context.getInterface(IHasNotes.class);
    }

    protected boolean isEnabled(IActionContext context)
    {
	IHasNotes target = getTarget(context);
	if ( target != null && target.canDeleteNote() )
	    return true;	
	return false;
    }    

    public void performAction(IActionContext context, XActionEvent event)
    {
	IHasNotes target = getTarget(context);
	if ( target != null )
	    target.deleteNote();
    }    
}
