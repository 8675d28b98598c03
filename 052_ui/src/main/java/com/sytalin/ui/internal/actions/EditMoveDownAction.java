/*
 * Moves the selection of an ordered-items target one place down, with the target supplied by the
 * reorderable base. updateAction sets the enabled state and adapts name, tooltip and accelerator
 * to the orientation: vertical lists use the down arrow and all others the right arrow, each with
 * the reorder key mask.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.actionable.QHasOrderedItems;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.iapi.KeyboardUtilities;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class EditMoveDownAction extends AbstractReorderableAction
{

	public EditMoveDownAction()
	{
	}

	@Override
	protected void updateAction( XAction ioAction, QHasOrderedItems inHasOrderedItems )

	{
		ioAction.setEnabled( inHasOrderedItems.canMoveDown() );

		//add keyboard support
		if ( inHasOrderedItems.getOrientation() == QHasOrderedItems.Orientation.VERTICAL )
		{
			ioAction.setName( Messages.getString( "EditMoveDownAction0" ) );
			ioAction.setTooltip( Messages.getString( "EditMoveDownAction0" ) );
			ioAction.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, KeyboardUtilities.cReorderSelectionKeyMask ) );
		}
		else
		{
			ioAction.setName( Messages.getString( "EditMoveDownAction1" ) );
			ioAction.setTooltip( Messages.getString( "EditMoveDownAction1" ) );
			ioAction.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, KeyboardUtilities.cReorderSelectionKeyMask ) );
		}

	}

	public void performAction( QHasOrderedItems inHasOrderedItems )
	{
		inHasOrderedItems.doMoveDown();
	}

}
