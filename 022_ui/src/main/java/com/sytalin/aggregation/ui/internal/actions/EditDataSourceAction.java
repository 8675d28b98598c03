/*
 * Action that opens the data source wizard in edit mode for the aggregated data source in the
 * action context. It is enabled only when three things hold: a document frame is present, the
 * source reports that it can be modified, and the wizlet factory registry has a factory for that
 * source.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.ui.internal.wizard.AggregatedDataSourceWizard;
import com.sytalin.aggregation.ui.internal.wizard.AggregatedDataSourceWizletFactoryRegistry;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class EditDataSourceAction extends AbstractContextAction {
    
    //-----------------------------------------------------------------------------------------
    //                                            Public Methods
    //-----------------------------------------------------------------------------------------
    
    /**
     * @see AbstractContextAction#performAction(IActionContext, XActionEvent)
     */
    public void performAction(IActionContext context, XActionEvent event) {
        QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
        IAggregatedDataSource dataSource = context.getInterface(IAggregatedDataSource.class);
        // Uses the same title key as the new-source wizard, taken from the message bundle of the
        // aggregation UI package rather than from this package.
        AggregatedDataSourceWizard.showEditAggregatedDataSourceWizard(
                frame, com.sytalin.aggregation.ui.internal.Messages.getString("QueryResultsPanel_NewDataWizardTitle"), dataSource);
    }
    
    /**
     * @see AbstractContextAction#runSynchronously()
     */
    public boolean runSynchronously() {
        // Runs on the calling thread, so the wizard is opened directly from the action.
        return true;
    }
    
    //-----------------------------------------------------------------------------------------
    //                                            Protected Methods
    //-----------------------------------------------------------------------------------------
    
    /**
     * @see AbstractContextAction#isEnabled(IActionContext)
     */
    protected boolean isEnabled(IActionContext context) {
        QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
        IAggregatedDataSource dataSource = context.getInterface(IAggregatedDataSource.class);
        // Both the frame and the source are required, because performAction passes both to the
        // wizard.
        if (frame != null && dataSource != null) {
            // The registry lookup runs only after canModify succeeds; a modifiable source with no
            // registered factory still cannot be edited.
            if (dataSource.canModify() &&
                    AggregatedDataSourceWizletFactoryRegistry.instance().findWizletFactory(dataSource) != null) {
                return true;
            }
        }
        return false;
    }
}
