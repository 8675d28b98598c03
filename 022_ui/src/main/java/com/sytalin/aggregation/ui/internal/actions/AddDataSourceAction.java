/*
 * Context action that opens the wizard for creating a new aggregated data source in the document
 * frame of the current model. The action is enabled only when the context yields a frame that has
 * a model, and the data source manager for that model reports that it can accept another source.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.XAggregatedDataSourceManager;
import com.sytalin.aggregation.ui.internal.wizard.AggregatedDataSourceWizard;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class AddDataSourceAction extends AbstractContextAction {
    
    //-----------------------------------------------------------------------------------------
    //                                            Public Methods
    //-----------------------------------------------------------------------------------------
    
    /**
     * @see AbstractContextAction#runInTransaction()
     */
    public boolean runInTransaction() {
        // Returns false so the base class does not run the wizard launch inside a transaction.
        return false;
    }
    
    /**
     * @see AbstractContextAction#runSynchronously()
     */
    public boolean runSynchronously() {
        // Runs on the calling thread, so the wizard is shown directly from the action call.
        return true;
    }
    
    /**
     * @see AbstractContextAction#performAction(IActionContext, XActionEvent)
     */
    public void performAction(IActionContext context, XActionEvent event) {
        QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
        // The wizard title comes from the message bundle of the aggregation UI package, not from
        // this package's Messages class.
        AggregatedDataSourceWizard.showNewAggregatedDataSourceWizard(frame, com.sytalin.aggregation.ui.internal.Messages.getString("QueryResultsPanel_NewDataWizardTitle"));
    }
    
    //-----------------------------------------------------------------------------------------
    //                                            Protected Methods
    //-----------------------------------------------------------------------------------------
    
    /**
     * @see AbstractContextAction#isEnabled(IActionContext)
     */
    protected boolean isEnabled(IActionContext context) {
        QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
        // Both the frame and its model are checked because the manager lookup takes the model;
        // without either, the action stays disabled.
        if (frame != null && frame.getModel() != null) {    
            XAggregatedDataSourceManager manager = XAggregatedDataSourceManager.cFactory.getManager(frame.getModel());
            return manager.canAddDataSource();
        }
        return false;
    }
}
