/*
 * Edits a formatted expression through a button that opens a modal dialog holding a
 * FormattedExpressionPanel. On click, the action finds the matrix to work against: it takes the
 * projection's matrix first and falls back to an IHasMatrix in the context. It then seeds the
 * panel with the current expression, that matrix and a default slice range. When the dialog
 * returns OK, the resulting expression becomes the current value, and the button label shows the
 * expression string.
 */
package com.sytalin.ui.iapi.property;

import com.sytalin.core.api.expression.QFormattedExpression;
import com.sytalin.core.iapi.view.IHasMatrix;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.widgets.FormattedExpressionPanel;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.property.AbstractPropertyEditor;
import com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor;
import com.dornelix.general.ui.iapi.widgets.Button;

import java.awt.event.ActionEvent;

/**
 * The value type is QFormattedExpression, and the button label is built from its expression
 * string.
 */
public class FormattedExpressionPropertyEditor extends AbstractValueBasedPropertyEditor<QFormattedExpression>
{
    //-------------------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------------------
    public FormattedExpressionPropertyEditor()
    {
        super(new Button(null));
    }

    //-------------------------------------------------------------------------
    // Overrides for AbstractPropertyEditor
    //-------------------------------------------------------------------------
    protected AbstractInspectorAction<QFormattedExpression> createAction()
    {
        return new ExpressionAction();
    }

    //-------------------------------------------------------------------------
    private class ExpressionAction
    extends AbstractPropertyEditor.WidgetAction
    {
        //---------------------------------------------------------------------
        private ExpressionAction()
        {
            super();
        }

        //---------------------------------------------------------------------
        public void performAction(ActionEvent evt)
        {
            IActionContext ctx = owner.getContext();
            QModelDocumentFrame frame = AdaptableUtilities.getInterface(ctx, QModelDocumentFrame.class);
            IHasProjection proj = AdaptableUtilities.getInterface(ctx, IHasProjection.class);
            IHasMatrix hasMatrix;
            QMatrix table;

            // A projection takes priority, and the IHasMatrix lookup is used only when the context
            // has none.
            if (proj == null) {
                hasMatrix = AdaptableUtilities.getInterface(ctx, IHasMatrix.class);
                table = (hasMatrix == null ? null : hasMatrix.getMatrix());
            } else {
                table = proj.getProjection().getMatrix();
            }

            // With no matrix from either source, there is nothing to build an expression against.
            // The action returns without a dialog or a base call.
            if (table == null) {
                return;
            }

            QFormattedExpression currentExp = (QFormattedExpression)getCurrentValue();
            // Without a current expression the slice defaults to ":". Otherwise it is taken from
            // the current expression, so reopening the dialog keeps the previous slice.
            String defaultSlice = (currentExp == null ? ":" : currentExp.getExpression().getSliceRangeString()); //$NON-NLS-1$

            SubxDialog dialog = SubxDialog.createDialog(frame.getFrame(), Messages.getString("FormattedExpressionPropertyEditor_DialogTitle"), true); //$NON-NLS-1$

            // The panel gets the frame, the dialog, the current expression, the chosen matrix and
            // the default slice, and it records its result in the dialog's state.
            FormattedExpressionPanel pane = new FormattedExpressionPanel(owner.getContext().getInterface(QModelDocumentFrame.class), dialog, (QFormattedExpression)getCurrentValue(), table, defaultSlice);
            dialog.setContentPane(pane);

            dialog.pack();
            dialog.centerToOwner();
            // The packed size becomes the minimum, so the user cannot shrink the dialog below its
            // laid-out size.
            dialog.setMinimumSize(dialog.getSize());

            dialog.setVisible(true);

            DialogState state = dialog.getDialogState();

            // Only OK stores the panel's expression. Any other result keeps the previous value.
            if (state.result == ReturnState.State.OK) {
                setCurrentValue((QFormattedExpression)state.value);
            }
            
            // The base action runs whether or not the value changed.
            super.performAction(evt);
        }

        //---------------------------------------------------------------------
        public void setCurrentValue(QFormattedExpression fe)
        {
            super.setCurrentValue(fe);

            // A null expression leaves only the trailing dots. Otherwise the label shows the raw
            // expression string, not its formatting.
            String name = (fe == null ? "" : fe.getExpression().getExpressionString()); //$NON-NLS-1$

            setName(name + "  ..."); //$NON-NLS-1$
        }
    }
}
