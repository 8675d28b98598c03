/*
 * Edits a cell constraint list through a button that opens a modal dialog holding a
 * ConstraintPane. ConstraintAction also acts as the QHasConstrainedValues.Mutable target given to
 * the pane. The pane therefore reads and writes constraints through getValueConstraints and
 * setValueConstraints, which map straight onto the action's current value and label. The dialog
 * only opens when the context supplies a QFullProjectionRange, and the base action runs only after
 * OK. Listener registration is refused, so the pane gets no change notifications from this target.
 */
package com.sytalin.ui.iapi.property;

import com.sytalin.core.api.grid.format.QHasConstrainedValues;
import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.constraint.ConstraintPane;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.property.AbstractPropertyEditor;
import com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor;
import com.dornelix.general.ui.iapi.widgets.Button;

import java.awt.event.ActionEvent;

/**
 * Property editor control for editing cell constraints.
 */
public class ConstraintPropertyEditor extends AbstractValueBasedPropertyEditor<QInputCellConstraintList>
{
    //-------------------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------------------
    public ConstraintPropertyEditor()
    {
        super(new Button(null));
    }

    //-------------------------------------------------------------------------
    // Overrides for AbstractPropertyEditor
    //-------------------------------------------------------------------------
    protected AbstractInspectorAction<QInputCellConstraintList> createAction()
    {
        // The returned action is both the button handler and the constraint holder the pane edits.
        return new ConstraintAction();
    }

    //-------------------------------------------------------------------------
    private class ConstraintAction
    extends AbstractPropertyEditor.WidgetAction
    implements QHasConstrainedValues.Mutable
    {
        //---------------------------------------------------------------------
        private ConstraintAction()
        {
            super();
        }

        //---------------------------------------------------------------------
        public void performAction(ActionEvent e)
        {
            IActionContext ctx = owner.getContext();
            QModelDocumentFrame frame = AdaptableUtilities.getInterface(ctx, QModelDocumentFrame.class);
            QFullProjectionRange proj = AdaptableUtilities.getInterface(ctx, QFullProjectionRange.class);

            // Without a projection range, nothing opens and the base action is not called.
            if (proj == null) {
                return;
            }

            // The third argument is true, for a modal dialog. A missing frame gives a dialog with
            // no parent window.
            SubxDialog dialog = SubxDialog.createDialog(frame != null ? frame.getFrame() : null, Messages.getString("ConstraintPropertyEditor_DialogTitle"), true);

            // Passing this makes the pane's edits land in the action's current value through
            // setValueConstraints, even before OK is pressed.
            ConstraintPane pane = new ConstraintPane(dialog, this, proj, frame);
            dialog.setContentPane(pane);
            dialog.pack();
            dialog.centerToOwner();
            dialog.setVisible(true);

            // Only a confirmed dialog is passed on to the base action. A cancelled dialog returns
            // without calling it.
            if (dialog.getDialogState().result == ReturnState.State.OK) {
                super.performAction(e);
            }
        }

        //---------------------------------------------------------------------
        public void setCurrentValue(QInputCellConstraintList c)
        {
            super.setCurrentValue(c);
            
            // The label shows the list's own toString, or nothing but the trailing dots when the
            // list is null.
            String name = (c == null ? "" : c.toString()); //$NON-NLS-1$

            setName(name + "  ..."); //$NON-NLS-1$
        }

        //=====================================================================
        // QHasConstrainedValues.Mutable Implementation
        //=====================================================================
        //---------------------------------------------------------------------
        public boolean canSetValueConstraints() 
        {
            // The pane may set constraints only when the context has a projection range that
            // allows it. If either is missing, the answer is false.
            IActionContext ctx = owner.getContext();
            QFullProjectionRange proj = AdaptableUtilities.getInterface(ctx, QFullProjectionRange.class);

            if (proj == null || !proj.canSetValueConstraints()) {
                return false;
            }

            return true;
        }

        //---------------------------------------------------------------------
        public void setValueConstraints(QInputCellConstraintList c)
        {
            // Goes through setCurrentValue so that every edit from the pane also refreshes the
            // button label.
            setCurrentValue(c);
        }

        //---------------------------------------------------------------------
        public QInputCellConstraintList getValueConstraints()
        throws MultipleValueException
        {
            // The stored value is cast back to the list type. It is null when no constraints are
            // set.
            return (QInputCellConstraintList)getCurrentValue();
        }

        //---------------------------------------------------------------------
        public boolean addListener(IListener l)
        {
            // Listeners are never stored, and false reports that registration did not happen.
            return false;
        }

        //---------------------------------------------------------------------
        public boolean removeListener(IListener l)
        {
            // Nothing was ever registered, so there is nothing to remove.
            return false;
        }
    }
}
