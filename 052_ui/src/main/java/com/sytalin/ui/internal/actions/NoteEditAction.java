/*
 * Lets the user edit the note of whatever object in the action context exposes IHasNotes.
 * isEnabled needs three things: such a target, permission from the target to set a note, and a
 * model frame. performAction opens the note dialog on that frame and applies the entered text only
 * when the dialog returns OK, through an asynchronous operation tied to the frame.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.dialogs.NoteEditPane;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.DialogState;

public class NoteEditAction extends AbstractContextAction
{
	protected IHasNotes getTarget(IActionContext context)
	{
		return context.getInterface(IHasNotes.class);
	}

	@Override
	protected boolean isEnabled(IActionContext context)
	{
		IHasNotes target=getTarget(context);
		if(target!=null&&target.canSetNote()&&SytalinActionUtils.instance.getModelFrame(context)!=null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void performAction(IActionContext context,XActionEvent event)
	{
		final IHasNotes target=getTarget(context);
		final QModelDocumentFrame frame=SytalinActionUtils.instance.getModelFrame(context);
		if(target!=null&&frame!=null)
		{
			// Any dialog result other than OK ends the action here and leaves the note untouched.
			final DialogState state=NoteEditPane.showNoteEditDialog(frame.getFrame(),target);
			if(state.result==ReturnState.State.OK)
			{
				AsyncUtilities.runOperation(frame.getFrame(),Messages.getString("NoteEditAction_SetNoteProgressTitle"),frame,new VoidOperation()
				{
					@Override
					public void execute()
					{
						// The value is cast to String, so the dialog's value must be the note
						// text.
						target.setNote((String) state.value);
					}
				});
			}
		}
	}

	@Override
	public boolean runSynchronously()
	{
		return true;
	}

	@Override
	public boolean runInTransaction()
	{
		// No transaction is opened for the action itself; the note change happens inside the
		// operation that AsyncUtilities starts.
		return false;
	}
}
