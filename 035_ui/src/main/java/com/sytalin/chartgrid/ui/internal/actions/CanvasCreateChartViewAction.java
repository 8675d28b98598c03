/*
 * Creates a standalone chart grid view in the document from a chart object placed on a canvas. It
 * copies the object's chart grid into a new view, derives a view name from the object's name and
 * adds the view to the frame's document. It is enabled only when a chart object, a model frame and
 * room for another document view all exist.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chartgrid.core.api.QChartGridCanvasObject;
import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.actions.ActionUtilities;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class CanvasCreateChartViewAction extends AbstractContextAction {

    @Override
    public void performAction(final IActionContext context, XActionEvent event) {
        final QChartGridCanvasObject chartObject = context.getInterface(QChartGridCanvasObject.class);
        if (chartObject != null) {
            final QChartGridView view = QChartGridView.cFactory.create();
            view.copyFromChartGrid(chartObject.getChartGrid());
            final QModelDocumentFrame frame = ActionUtilities.getModelFrame(context);
            final QModelDocument doc = frame.getModelDocument();
            String theName = chartObject.getName();
            // An unnamed object falls back to its name prefix plus " 1".
            if (theName == null) {
                theName = chartObject.getNamePrefix() + " 1"; //$NON-NLS-1$
            }
            // Drops everything up to the first hyphen plus the character after it. For example,
            // "Sheet - Sales" has its hyphen at index 6, and the text from index 8 on, "Sales", is
            // kept.
            final int index = theName.indexOf('-');
            if (index >= 0) {
                theName = theName.substring(index+2);
            }
            final String viewName = theName;
            // Naming runs as an operation passed to CurrentSession.performInsecurely; the final
            // copy viewName is what the anonymous class captures.
            CurrentSession.performInsecurely(new VoidOperation() {
                @Override
                public void execute() {
                    view.setName(viewName);
                }
            });
            doc.addDocumentView(view);
        }
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        final QChartGridCanvasObject chartObject = context.getInterface(QChartGridCanvasObject.class);
        final QModelDocumentFrame frame = ActionUtilities.getModelFrame(context);
        if (chartObject != null && frame != null && frame.getModelDocument().canAddDocumentView()) {
            return true;
        }
        return false;
    }
}
