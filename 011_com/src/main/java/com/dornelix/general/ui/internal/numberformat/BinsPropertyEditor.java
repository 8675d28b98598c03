/*
 * Puts a button in the property inspector that opens a dialog for editing the list of bins of the
 * object in the current action context. The button's action looks up an IHasBinFormat.Mutable
 * through the owner's context and hands its current bins to a CustomBinPane through the dialog
 * state. Once the dialog is closed, it writes the pane's list back with setBins, but only when the
 * result is OK. The button is enabled only while the context offers such a target.
 */
package com.dornelix.general.ui.internal.numberformat;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.numberformat.ext.BinFormat.Bin;
import com.dornelix.general.core.iapi.numberformat.ext.IHasBinFormat;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor;
import com.dornelix.general.ui.iapi.widgets.Button;

import java.awt.event.ActionEvent;
import java.util.List;

public class BinsPropertyEditor extends AbstractValueBasedPropertyEditor<List<Bin>>
{
    
    public BinsPropertyEditor()
    {
        super(new Button(null));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor#createAction()
     */
    @Override
    protected AbstractInspectorAction<List<Bin>> createAction()
    {
        return new WidgetAction();
    }
    
    private class WidgetAction extends AbstractInspectorAction<List<Bin>>
    {
        
        private WidgetAction()
        {
            setName(Messages.getString("BinsPropertyEditor_ButtonName"));
        }
        
        /**
         * Returns null when the context provides no mutable bin format; performAction then does
         * nothing and updateAction disables the button.
         */
        protected IHasBinFormat.Mutable getTarget()
        {
            IActionContext context = owner.getContext();
            return context.getInterface(IHasBinFormat.Mutable.class);
        }

        /*
         * (non-Javadoc)
         * @see com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction#performAction(java.awt.event.ActionEvent)
         */
        @Override
        protected void performAction(ActionEvent e)
        {
            IHasBinFormat.Mutable target = getTarget();
            if (target != null)
            {
                List<Bin> bins = null;
                // When getBins reports differing values through MultipleValueException, the first
                // value becomes the starting list.
                try
                {
                    bins = target.getBins();
                }
                catch (MultipleValueException exception)
                {
                    //We only want to show the first value.
                    bins = (List<Bin>) exception.getFirstValue();
                }
                
                // A missing list becomes an empty one, because CustomBinPane copies the initial
                // value into a new ArrayList and needs a non-null list.
                if (bins == null)
                    bins = CollectionUtilities.createArrayList();
                
                SubxDialog dialog = SubxDialog.createDialog(owner.getComponent(),
                        Messages.getString("BinsPropertyEditor_Title"), true);
                // The dialog state must be set before the pane is built, since the pane's
                // constructor reads the bins from its initial value.
                dialog.setDialogState(new DialogState(bins));
                CustomBinPane pane = new CustomBinPane(dialog);
                dialog.setContentPane(pane);
                dialog.pack();
                dialog.pack();
                dialog.centerToOwner();                
                // The packed size becomes the minimum, so the dialog cannot be shrunk below its
                // laid-out content.
                dialog.setMinimumSize(dialog.getSize());
                dialog.setVisible(true);
                // The result is read once setVisible returns; setBins is skipped for any result
                // other than OK.
                if (dialog.getDialogState().result == ReturnState.State.OK)
                {
                    target.setBins(pane.getBins());
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction#updateAction()
         */
        @Override
        protected void updateAction()
        {
            setEnabled(getTarget() != null);
        }
    }
}
