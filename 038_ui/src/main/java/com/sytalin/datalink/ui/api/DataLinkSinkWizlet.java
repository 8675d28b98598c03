/*
 * Drives the sink step of the data link wizard. It holds the link being configured, takes the data
 * source from the preceding wizard step, and allows finish only when both source and sink are
 * ready. On finish it runs the import in the background through ImportRunnable, then selects the
 * target matrix's view in the model browser; on cancel, or once that task is done, it shuts the
 * link down. fetchData reads the source's data in the background, and panes push configuration
 * back through updateConfiguration on every transition.
 */
package com.sytalin.datalink.ui.api;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.datalink.core.api.DataLinkException;
import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.api.QDataLink;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.sytalin.datalink.core.iapi.DataLink;
import com.sytalin.datalink.ui.iapi.DataLinkSinkSelectionPane;
import com.sytalin.datalink.ui.iapi.DataLinkWizard;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.wizard.AbstractWizlet;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;

import java.util.Map;

public class DataLinkSinkWizlet extends AbstractWizlet

{

	/**
	 * With no link given, a fresh DataLink is built on the frame's model, so documentFrame must be
	 * non-null; an existing sink's factory seeds sinkFactory so an edited link keeps its factory.
	 */
	public DataLinkSinkWizlet(XWizard wizard, QDataLink link, QModelDocumentFrame documentFrame)

	{

		super(wizard);
		
		
		if(link == null)
		{
				
			link = new DataLink(documentFrame.getModel());
		}
		
		this.link = link;
		
		if(link.getSink() != null)
		{
			this.sinkFactory = link.getSink().getFactory();
		}
		
		
		this.modelFrame = documentFrame;

		DataLinkSinkWizletPane pane = new DataLinkSinkSelectionPane();

		setInitialPane(pane);

	}

	@Override
	public void advanceToFirst(IWizardContext previousContext) 
	{
		// The previous step's state is taken to be the data source, and a state of any other type
		// throws ClassCastException; with no previous step the link keeps whatever source it
		// already has.
		if(previousContext != null)
		{
			this.getState().setSource((ITwoDimensionalDataSource) previousContext.getState());
		}
		
		super.advanceToFirst(previousContext);
	}

	@Override

	public QDataLink getState() 
	
	{

		return link;

	}

	
	public ITwoDimensionalDataSink getSink()

	{

		return getState().getSink();

	}

	
	public void setSink(ITwoDimensionalDataSink matrix)

	{

		getState().setSink(matrix);;

	}

	

	public TwoDimensionalDataSinkFactory getSinkFactory()
	{
		return sinkFactory;
	}
	
	public void setSinkFactory(TwoDimensionalDataSinkFactory sinkFactory)
	{
		this.sinkFactory = sinkFactory;
	}

	
	
	public ITwoDimensionalDataSource getSource()

	{

		return getState().getSource();

	}

	

	

	public QModelDocument getModelDocument()

	{

		return modelFrame.getModelDocument();

	}

	
	public boolean canFinish()

	{

		// Finish needs all three checks: the base check, a source that can supply data, and a sink
		// that can process it. A null source or sink counts as not ready.
		if(!super.canFinish()) return false;
		

		if(getSource() == null || !getSource().canGetData()) return false;
		
		if(getSink() == null || !getSink().canProcess())
		{
			return false;
		}
		
		return true;
	}

	
	/**

	 * @see com.dornelix.general.ui.api.wizard.AbstractWizlet#finish()

	 */

	public void finish()

	{

		super.finish();

		// The base finish runs first, then the import is handed to AsyncUtilities on the document
		// frame with a progress message.
		AsyncUtilities.run(modelFrame.getFrame(), Messages.getString("DataLinkWizard8"), new ImportRunnable()); //$NON-NLS-1$

	}

	

	

	public void cancel()
	
	{
		
		super.cancel();
		
		// Shuts the link down on cancel, just as done() does after an import.
		getState().shutdown();
		
	}

	
	/**
	 * Background task that runs the link's process step; it can be cancelled only when the link
	 * reports itself cancelable.
	 */
	private class ImportRunnable extends AbstractVoidAsyncTask
	
	{


		public boolean isCancelable()
		
		{
			return getState().isCancelable();
		}

		

		public void execute()
		
				throws Exception
		{
			// The auth dialog is parented to the wizard's component and is passed in with the
			// model document the import writes into.
			getState().process(new AuthInfoDialog(getWizard().getComponent()),
					
						   modelFrame.getModelDocument());

		}



		/**

		 * @see com.dornelix.general.ui.api.async.AbstractVoidAsyncTask#success()

		 */

		public void success()
		{

			super.success();
			
			// After a successful import, the sink's target matrix is mapped to its modeling view,
			// and that view's document node is selected in the browser.
			QMatrix matrix = getState().getSink().getTarget();
			
			modelFrame.getModelBrowser().setSelectedDocumentNode(
					
					modelFrame.getModelDocument().findDocumentViewNode(
					
					modelFrame.getModelDocument().getModelingMatrixViewFor(matrix)));

			

			

		}

		

		public void done()
		{
			// Shuts the link down once the task has ended.
			getState().shutdown();
		}
		

		/**

		 * @see com.dornelix.general.ui.api.async.AbstractAsyncTask#exception(java.lang.Exception)

		 */

		public void exception(Exception re) throws Exception

		{

			// A DataLinkException anywhere in the cause chain is shown as an error alert with its
			// own message. A root cause of CanceledException is dropped quietly, and every other
			// exception is rethrown to the async framework.
			DataLinkException t = ExceptionUtilities.getCauseOfType(re, DataLinkException.class);

			if(t != null)

			{

				((QInternalModelDocument) modelFrame.getModelDocument()).getDelegate().alert(t.getMessage(), Messages.getString("DataLinkWizard12"), IUserDelegate.sErrorMessage); //$NON-NLS-1$

			}

			else

			// just do a stock rethrow

			if(ExceptionUtilities.getRootCause(re) instanceof IProgressManager.CanceledException )

			{

				// cancelled
				;
				

			}

			else

			{

				throw re;

			}

		}

	}

	/**
	 * Shows the current step in the wizard's title; see DataLinkWizard.updateTitle.
	 */
	public void updateTitle(String detail, boolean show)
	{
		((DataLinkWizard) getWizard()).updateTitle(detail, show);
	}

	/**
	 * Hook called by DataLinkSinkWizletPane.transition with the document's model and a
	 * configuration freshly built from the link; here it leaves both unchanged.
	 */
	public void updateConfiguration(QModel model, Map<String, Object> config) 
	{
	}

	/**
	 * The callback always receives success: either the data read from the source, or null after a
	 * failure has been shown in a notification dialog with the root cause's message. Callers must
	 * therefore treat null as a failed read.
	 */
	public void fetchData(final AbstractAsyncCallback<ITwoDimensionalData> sink)
	{
		AsyncUtilities.run(
				modelFrame.getFrame(), 
				Messages.getString("DataLinkWizard9"),  //$NON-NLS-1$
				new AbstractAsyncTask<ITwoDimensionalData>(getState().isCancelable()) 
		{
			@Override
			public ITwoDimensionalData run() throws Exception 
			{
				return getSource().getData(new AuthInfoDialog(getWizard().getComponent()));
			}

			@Override
			public void success(ITwoDimensionalData runValue) 
			{
				sink.success(runValue);
			}

			public void exception(Exception e) 
			{
				SubxOptionPane.showNotifyWithDetailsDialog(
						getWizard().getComponent(), 
						Messages.getString("DataLinkWizard10"),  //$NON-NLS-1$
						Messages.getString("DataLinkWizard11"),  //$NON-NLS-1$
						ExceptionUtilities.getRootCause(e).getMessage(), 
						false);
				sink.success(null);
			}
		});
		
	}
	
	
	/**
	 * Sink factory chosen for this link; it is seeded from an existing sink in the constructor and
	 * is otherwise null until setSinkFactory is called.
	 */
	private TwoDimensionalDataSinkFactory sinkFactory;
	protected QModelDocumentFrame modelFrame;
	protected QDataLink link;
	
}
