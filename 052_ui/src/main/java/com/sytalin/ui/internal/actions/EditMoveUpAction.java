package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.actionable.QHasOrderedItems;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.iapi.KeyboardUtilities;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Edit | MoveUp
 * This action does a reorder on the current selection's container if it supports reorders.  It will
 * either move the selected elements UP or LEFT depending if they are oriented vertically or 
 * horizontally in its containing structure.  For example, if the selection is over rows it will 
 * move everything UP -- if the selections is over columns it will move everything LEFT.
 * 
 * This action uses {@link QHasOrderedItems} to do a reorder.
 */
public class EditMoveUpAction extends AbstractReorderableAction
{
    /**
     * Relabels the action to match the target's orientation. Vertical targets get the first
     * message and the Up arrow. Any other orientation gets the second message and the Left arrow.
     * Both use the reorder key mask.
     */
    protected void updateAction (XAction action, QHasOrderedItems target)
    {
	// Enabled state comes only from canMoveUp, whatever the orientation.
	action.setEnabled(target.canMoveUp());
	if ( target.getOrientation() == QHasOrderedItems.Orientation.VERTICAL )
	{
	    action.setName(Messages.getString("EditMoveUpAction0")); //$NON-NLS-1$
	    action.setTooltip(Messages.getString("EditMoveUpAction0")); //$NON-NLS-1$
	    action.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP,KeyboardUtilities.cReorderSelectionKeyMask));
	}
	else
	{
	    action.setName(Messages.getString("EditMoveUpAction1")); //$NON-NLS-1$
	    action.setTooltip(Messages.getString("EditMoveUpAction1")); //$NON-NLS-1$
	    action.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,KeyboardUtilities.cReorderSelectionKeyMask));
	}	    
    }

    public void performAction (QHasOrderedItems target)
    {
	target.doMoveUp();
    }
}
