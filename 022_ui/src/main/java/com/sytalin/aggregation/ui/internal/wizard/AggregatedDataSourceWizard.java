/*
 * Opens the wizards that add a new aggregated data source to a model document or edit an existing
 * one. The new-source wizard chains the selection step with a naming step. When it completes, a
 * background operation loads the source's tables under an auth dialog context and then adds the
 * source to the model's manager. The edit wizard starts at the type-specific wizlet for the source
 * and runs inside a long transaction, which is committed on completion and rolled back otherwise;
 * two-dimensional sources also get a refresh scheduled. Finishing is allowed only while the
 * current wizlet has state.
 */
package com.sytalin.aggregation.ui.internal.wizard;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceManager;
import com.sytalin.aggregation.core.api.XTwoDimensionalDataAggregatedDataSource;
import com.sytalin.aggregation.ui.api.wizard.QAggregatedDataSourceWizlet;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.SytalinWizard;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.change.AfterChange;
import com.dornelix.general.core.iapi.context.XInternalThreadContext;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.general.ui.api.async.AsyncUtilities;

public class AggregatedDataSourceWizard extends SytalinWizard {

	public static void showNewAggregatedDataSourceWizard(final QModelDocumentFrame frame, String title) {
		final AggregatedDataSourceWizard wizard = new AggregatedDataSourceWizard(frame, title);
		AggregatedDataSourceSelectionWizlet sourceWizlet = new AggregatedDataSourceSelectionWizlet(wizard);
		wizard.setInitialWizlet(sourceWizlet);
		wizard.addWizlet(new DataSourceNamingWizlet(wizard));
		
		wizard.setResizable(true);
		
		// A result of 1 is treated as completion, and the wizard state is the source that was
		// picked or built.
		if (wizard.run(frame.getFrame()) == 1) {
			final IAggregatedDataSource source = (IAggregatedDataSource) wizard.getState();
			AsyncUtilities.runOperation(frame.getFrame(), Messages.getString("AggregatedDataSourceWizard_AddProgressTtile"), frame, new VoidOperation() {

				public void execute() {
					// Auth prompts raised while loading tables use a dialog tied to this wizard.
					// The context is popped when the operation ends.
					XInternalThreadContext.cInstance.push(IAuthInfoContext.class, new AuthInfoDialog(wizard));
					try {
						java.util.List<IAggregationTable> tables = source.getAvailableTables();
						// Loads the fields of the first table before the source is added
						tables.get(0).getAvailableFields();
						XAggregatedDataSourceManager.cFactory.getManager(frame.getModel()).addDataSource(source);
					} finally {
						XInternalThreadContext.cInstance.pop(IAuthInfoContext.class);
					}
				}

			});
		}
	}
	
	public static void showEditAggregatedDataSourceWizard(final QModelDocumentFrame frame, String title, final IAggregatedDataSource source) {
		final AggregatedDataSourceWizard wizard = new AggregatedDataSourceWizard(frame, title);
		// The factory is the first one whose canEdit accepts the source, and the wizlet receives
		// the source before it becomes the first step.
		QAggregatedDataSourceWizlet.Factory factory = AggregatedDataSourceWizletFactoryRegistry.instance().findWizletFactory(source);
		QAggregatedDataSourceWizlet wizlet = factory.create();
		wizlet.setDataSource(source);
		wizard.setInitialWizlet(wizlet);
		wizard.addWizlet(new DataSourceNamingWizlet(wizard));
		
		wizard.setResizable(true);
		// All edits made in the wizard are grouped into one undoable transaction.
		ITransaction xaction = frame.beginLongTransaction(Messages.getString("AggregatedDataSourceWizard_EditUndoName"));
		try {
			if (wizard.run(frame.getFrame()) == 1) {
				if (source instanceof XTwoDimensionalDataAggregatedDataSource) {
					final XTwoDimensionalDataAggregatedDataSource dataSource = 
						(XTwoDimensionalDataAggregatedDataSource) source;
					// The refresh is posted to run after the change completes, as a background
					// operation with progress.
					new AfterChange() {
						
						public void after() {
							AsyncUtilities.runOperation(frame.getFrame(), Messages.getString("AggregatedDataSourceWizard_RefreshProgressTitle"), frame, new VoidOperation() {

								public void execute() {
									dataSource.refresh();
								}

							});
						}
					}.post();
				}
				xaction.commit();
			}
			else xaction.rollback();
			// Clearing the reference marks the transaction as handled, so the finally block rolls
			// back only when an exception escaped before commit or rollback.
			xaction = null;
		} finally {
			if (xaction != null) xaction.rollback();
		}
	}
	
	public AggregatedDataSourceWizard(QModelDocumentFrame frame, String title) {
		super(frame, title);
	}
	
	@Override
	public boolean actionCanFinish() {
		// current is the wizlet being shown, and its state must be non-null before the base check
		// is consulted.
		if (current != null && current.getState() != null && super.actionCanFinish()) return true;
		return false;
	}
}
