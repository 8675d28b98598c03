/*
 * Toolbar pulldown button whose popup lets the user switch the aggregation matrix of the current
 * projected view between automatic and manual updating. A listener registered on the action
 * context tracks context changes. It hides the button when the aggregator is not licensed, and it
 * caches the view's aggregation matrix in a field. The two popup items read that field to show
 * which mode is current, and they write the chosen mode through an undoable asynchronous
 * operation. configure builds the popup and adds the listener, and unwireActions removes it again.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.iapi.AggregatorLicensee;
import com.sytalin.core.api.view.QProjectedView;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.widgets.InspectorCheckBoxMenuItem;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarPulldownButton;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public class AggregationUpdateStatusButton extends InspectorToolBarPulldownButton {

    //-----------------------------------------------------------------------------------------
    //                                                 Constructors
    //-----------------------------------------------------------------------------------------

    public AggregationUpdateStatusButton() {
    }

    //-----------------------------------------------------------------------------------------
    //                                          Public Methods
    //-----------------------------------------------------------------------------------------

    public void configure(Map<String, Object> config, IActionContext context) {
        // Builds a fresh popup with one check-box item per mode; the label string each item's
        // action carries also tells it which mode it stands for.
        popup = new JPopupMenu();
        popup.add(new InspectorCheckBoxMenuItem(new PullDownAction(sAuto)));
        popup.add(new InspectorCheckBoxMenuItem(new PullDownAction(sManual)));
        this.context = context;
        // The listener is what keeps the aggregation field current; until it fires, the field is
        // null and both popup items stay disabled.
        context.addListener(listener);
        super.configure(config, context);
    }

    public void showPopup() {
        if (popup != null) {
            // Refreshes the action of each check-box item before the popup opens, so its checked
            // state matches the matrix's current mode; other popup components are skipped.
            for (int ct = 0; ct < popup.getComponentCount(); ct++) {
                if (popup.getComponent(ct) instanceof InspectorCheckBoxMenuItem) {
                    ((InspectorCheckBoxMenuItem)
                        popup.getComponent(ct)).getInspectorAction().update();
                }
            }
        }
        super.showPopup();
    }

    public void unwireActions() {
        if (context != null) {
            // Removes the listener added in configure; context is still null if configure never
            // ran, and then nothing is removed.
            context.removeListener(listener);
        }
        super.unwireActions();
    }

    //-----------------------------------------------------------------------------------------
    //                                       Private Classes
    //-----------------------------------------------------------------------------------------

    private class PullDownAction extends AbstractInspectorAction<Boolean> {

        private PullDownAction(String value) {
            // The value serves both as the item's label and as the mode key compared in
            // performAction and updateAction.
            this.value = value;
            putValue(Action.NAME, value);
        }

        protected void performAction(ActionEvent e) {
            // Modes are matched by comparing the label with the localized strings, so a value that
            // matches neither does nothing.
            if (sAuto.equals(value)) {
                setAutoUpdate(true);
            } else if (sManual.equals(value)) {
                setAutoUpdate(false);
            }
        }

        protected void setAutoUpdate(final boolean value) {
            // The change is wrapped in an operation so that it runs through the asynchronous
            // runner under an undo name.
            IOperation op = new VoidOperation() {
                public void execute() {
                    aggregation.setAutoUpdate(value);
                }
            };
            String undoName = Messages.getString("AggregationUpdateStatusButton_UndoName"); //$NON-NLS-1$
            IOperationContext opContext = context.getInterface(IOperationContext.class);
            // When the action context has no operation context, the interface's null context is
            // used so that runOperation still receives one.
            if (opContext == null) {
                opContext = IOperationContext.cNullContext;
            }
            AsyncUtilities.runOperation(AggregationUpdateStatusButton.this, undoName, opContext, op);
        }

        protected void updateAction() {
            if (aggregation != null) {
                setEnabled(true);
                // An item is checked when the matrix mode agrees with it. With auto update on, the
                // Auto item gives true == true and is checked, while the Manual item gives true ==
                // false and is unchecked.
                setCurrentValue(aggregation.isAutoUpdate() == sAuto.equals(value));
            } else {
                setEnabled(false);
            }
        }

        private String value;
    }

    private IActionContext context;
    private IActionContext.Listener listener = new IActionContext.Listener() {
        public void contextChanged(IActionContext context) {
            // Visibility is reset on every context change; when the licence check fails, only
            // visibility changes and enablement is left as it was.
            setVisible(AggregatorLicensee.isLicensed());
            if (AggregatorLicensee.isLicensed()) {
                QProjectedView projected =
                    context.getInterface(QProjectedView.class);
                if (projected != null) {
                    // The result is checked for null below, so a matrix without the aggregation
                    // interface disables the button.
                    aggregation = projected.getProjection()
                            .getMatrix().getInterface(QAggregationMatrix.class);
                    setEnabled(aggregation != null && aggregation.isUpdatable());
                } else {
                    setEnabled(false);
                }
            }
        }
    };

    /**
     * Localized labels, loaded once at class initialization, that also serve as the mode
     * identifiers.
     */
    private static String sAuto = Messages.getString("AggregationUpdateStatusButton_AutoUpdate"); //$NON-NLS-1$
    private static String sManual = Messages.getString("AggregationUpdateStatusButton_ManualUpdate"); //$NON-NLS-1$
    /**
     * Aggregation matrix of the current view; the context listener writes it, and the popup
     * actions read it.
     */
    private QAggregationMatrix aggregation;
}
