/*
 * Edits a conditional format through a button that opens a dialog. When clicked, FormatAction
 * takes the frame, the grid selection and the mutable formattable target from the owner's context.
 * It seeds a DialogState with the current value and shows ConditionalFormatDialog. It reads the
 * result once setVisible returns, and stores the new format only when the user confirmed. The
 * button label shows whether a format is set. The action is enabled only when the context can
 * supply a QInternalFullProjectionRange.
 */
package com.sytalin.ui.iapi.property;

import com.sytalin.core.api.grid.format.QConditionalFormat;
import com.sytalin.core.api.grid.format.QHasConditionalFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionRange;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.sytalin.ui.internal.spreadsheet.ConditionalFormatDialog;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.property.AbstractPropertyEditor;
import com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor;
import com.dornelix.general.ui.iapi.widgets.Button;

import java.awt.event.ActionEvent;

/**
 * Property editor control for editing conditional formats.
 */
public class ConditionalFormatPropertyEditor extends AbstractValueBasedPropertyEditor<QConditionalFormat>
{
    //-------------------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------------------
    public ConditionalFormatPropertyEditor()
    {
        super(new Button(null));
    }

    //-------------------------------------------------------------------------
    // Overrides for AbstractPropertyEditor
    //-------------------------------------------------------------------------
    protected AbstractInspectorAction<QConditionalFormat> createAction()
    {
        // Supplies the action that the base editor binds to the button. Its performAction and
        // setCurrentValue drive both the editing and the label.
        return new FormatAction();
    }

    //-------------------------------------------------------------------------
    // Inner class definitions
    //-------------------------------------------------------------------------
    private class FormatAction
    extends AbstractPropertyEditor.WidgetAction
    {
        /**
         * Replaced on every click, so it only ever refers to the most recently opened dialog.
         */
        private ConditionalFormatDialog dialog;

        //---------------------------------------------------------------------
        private FormatAction()
        {
            super();
        }

        //---------------------------------------------------------------------
        public void performAction(ActionEvent e)
        {
            IActionContext ctx = owner.getContext();
            ModelFrame frame = AdaptableUtilities.getInterface(ctx, ModelFrame.class);
            MatrixGridUISelection range = AdaptableUtilities.getInterface(ctx, MatrixGridUISelection.class);
            QHasConditionalFormat.Mutable formattable = AdaptableUtilities.getInterface(ctx, QHasConditionalFormat.Mutable.class);

            // The dialog starts from the current format and writes its outcome and its chosen
            // value back into this shared state object.
            DialogState state = new DialogState(getCurrentValue());

            dialog = new ConditionalFormatDialog(frame, state, range, formattable);
            dialog.pack();
            dialog.centerToOwner();
            dialog.setVisible(true);

            // Only OK replaces the value. Cancel or close leaves the previous format and label in
            // place.
            if (state.result == ReturnState.State.OK) {
                setCurrentValue((QConditionalFormat)state.value);
            }
            
            // The base action runs on every click, and after any update, so it sees the new value
            // when there is one.
            super.performAction(e);
        }

        //---------------------------------------------------------------------
        public void setCurrentValue(QConditionalFormat fmt)
        {
            // The base stores the value first, then the label is rebuilt. Any path that changes
            // the value therefore also refreshes the button text.
            super.setCurrentValue(fmt);
            
            // A null format selects the first message and any non-null format selects the second.
            // The label says whether a format exists, not what it contains.
            String name = (fmt == null ? Messages.getString("ConditionalFormatPropertyEditor_Msg1") : Messages.getString("ConditionalFormatPropertyEditor_Msg2")); //$NON-NLS-1$ //$NON-NLS-2$

            setName(name + "  ..."); //$NON-NLS-1$
        }

        //---------------------------------------------------------------------
        protected void updateAction()
        {
            super.updateAction();

            // The base update runs first, then enablement is overridden. The action is off with no
            // owner or without a projection range in the context, which also keeps performAction
            // from running with a null owner.
            setEnabled((owner != null && owner.getContext().getInterface(QInternalFullProjectionRange.class) != null));
        }
    }
}
