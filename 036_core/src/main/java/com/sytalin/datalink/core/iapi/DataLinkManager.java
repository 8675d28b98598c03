/*
 * Keeps one shared manager that refreshes, removes and imports the data links stored as
 * configuration properties on a model's matrices. Updating keeps only the matrices that have a
 * link and update permission, sorts them by ascending source depth, and runs every link inside one
 * undoable operation with calculation stopped, collecting failures instead of stopping at the
 * first one. Importing builds a text data source from a file or the clipboard, chooses an OLAP or
 * matrix sink from the "is-multi-dimensional" entry of the failure context, fills the sink under a
 * privileged action, and hands source and sink to a temporary DataLink to distribute. Listeners
 * registered through the notifier base receive begin, success and failure events.
 */
package com.sytalin.datalink.core.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.clipboard.CSVDataFlavor;
import com.sytalin.core.iapi.clipboard.TabDelimitedDataFlavor;
import com.sytalin.core.iapi.clipboard.XMLSpreadsheetDataFlavor;
import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.api.Messages;
import com.sytalin.datalink.core.api.QDataLink;
import com.sytalin.datalink.core.api.QDataLinkManager;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkException;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.sytalin.datalink.core.iapi.sink.matrix.Matrix2DDataSink;
import com.sytalin.datalink.core.iapi.sink.olap.OLAP2DDataSink;
import com.sytalin.datalink.core.internal.DataLinkPrivileged;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.iapi.audit.CompoundAuditRecord;
import com.dornelix.general.core.iapi.clipboard.SystemClipboard;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.data.BufferedLineReader;
import com.dornelix.general.core.iapi.data.RawTextData;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.text.XText2DDataSource;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that updates, deletes and imports data links of model documents.
 */
public class DataLinkManager extends AbstractNotifier implements QDataLinkManager 
{
    /** Used to order data links so that the one with the lowest depth updates first. */
    private static class DataLinkPriorityComparator implements Comparator<QInternalMatrix>
    {
        /** So that we can know which data sources correspond to which data tables */
        Map<QInternalMatrix, DataLink> tableToLinkMap;
        
        /**
         * Keeps the caller's map itself, not a copy. Every matrix later passed to compare must be
         * a key of this map with a non-null link, because compare dereferences the lookup
         * directly.
         */
        DataLinkPriorityComparator(Map<QInternalMatrix, DataLink> inTableToLinkMap)
        {
            tableToLinkMap = inTableToLinkMap;
        }
        
        /**
         * Parameters are 2 data tables with which to compute depth.
         * 
         * Return the difference in depth between the 2 data tables.
         */
        public int compare(QInternalMatrix lhs, QInternalMatrix rhs)
        {
            // updateDataLinks meets the precondition by sorting only matrices it has just put into
            // the map, each with a link from getLinkFor.
            ITwoDimensionalDataSource lhsDataSource = tableToLinkMap.get(lhs).getSource();
            ITwoDimensionalDataSource rhsDataSource = tableToLinkMap.get(rhs).getSource();
            
            // Sources that are not linked data sources have depth 0.
            int lhsDepth = 0;
            int rhsDepth = 0;
            
            // If we are in a linked data source, determine the depth.
            if (lhsDataSource instanceof ILinkedDataSource)
            {
                // The source gets the whole map so it can relate its depth to the other links
                // being updated. Nothing is cached, so depth is recomputed on every comparison.
                lhsDepth = ((ILinkedDataSource)lhsDataSource).getDepth(tableToLinkMap);
            }
            if (rhsDataSource instanceof ILinkedDataSource)
            {
                rhsDepth = ((ILinkedDataSource)rhsDataSource).getDepth(tableToLinkMap);
            }
            
            // A negative result puts lhs first, giving ascending depth. Example: a plain source
            // (0) against a linked source of depth 2 gives 0 - 2 = -2, so the plain one updates
            // first.
            return lhsDepth - rhsDepth;
        }
    }
    
    /**
     * Used for the timing message at the end of an update. The per-link failure log looks up a
     * logger of the same name again.
     */
    private static final Logger sLogger = Logger.getLogger( "com.sytalin.datalink.core.api.DataLink" );
	
    /**
     * Registry name of the text data source factory used by both the file import and the clipboard
     * import.
     */
    public static final String cTextDataSourceName = "text-data-source";
    
    /**
     * Created eagerly when the class loads. The private constructor keeps this the only instance.
     */
    private static final DataLinkManager sInstance = new DataLinkManager();  
    
    public static DataLinkManager instance()
    {
        return sInstance;
    }
    
    // no other instantiations allowed
    private DataLinkManager()
    {
    	super();
    }
    
    /**
     * @see com.sytalin.datalink.core.api.QDataLinkManager#canUpdateAll(com.sytalin.core.api.QModelDocument)
     */
    public boolean canUpdateAll(QModelDocument modelDoc)
    {
        // A null document has nothing to update.
        if (modelDoc == null) {
			return false;
		}
        // True as soon as one matrix has a data link that may be updated
        QModel model = modelDoc.getModel();
        // Stops at the first matrix that passes both the permission check and the configuration
        // check. A model with no matrices gives false.
        for( QMatrix matrix : model.getMatrices() )
        {
            if ( canUpdateDataLink( matrix ) )
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * @see com.sytalin.datalink.core.api.QDataLinkManager#doUpdateAll(com.sytalin.core.api.QModelDocument, com.dornelix.general.data.core.api.auth.IAuthInfoContext)
     */
    public Collection<UpdateProblem> doUpdateAll(final QModelDocument modelDoc, IAuthInfoContext callback)
    {
        // Passes every matrix unfiltered, because updateDataLinks itself drops those without a
        // link or without permission.
        List<? extends QMatrix> matrices = modelDoc.getModel().getMatrices()  ;
        return updateDataLinks(modelDoc, callback, matrices);
    }
    
    
    /** Takes a collection of QMatrix objects and updates the linked data tables.
      * 
      * @param model the QModelDocument to update.
      * @param callback If a UI component is available to pass Auth callback to the DataSource
      * @param matrices the list of matrices to update.
      * 
      * @throws OperationCanceledException a requested operation was canceled.
      * @return List<UpdateProblem> if exceptions were thrown, the collection contains 1 or more problems that were encountered.
      */
    public Collection<UpdateProblem> updateDataLinks(QModelDocument model, IAuthInfoContext callback,List<? extends QMatrix> matrices)
    {

        // Lightweight list of problems that are returned to the caller and then presented to the user.
        final ArrayList<QDataLinkManager.UpdateProblem> dataLinkUpdateExceptions = new ArrayList<QDataLinkManager.UpdateProblem>();
        
        // map logical data tables to data links
        final HashMap<QInternalMatrix, DataLink> dataLinksMap = new HashMap<QInternalMatrix, DataLink>();
        
        
        // have a list here that we can store updated tables sorted by priority
        final List<QInternalMatrix> matricesWithLinks = new ArrayList<QInternalMatrix>( matrices.size() );
        
        // Each matrix is cast to QInternalMatrix, so the list must hold internal implementations.
        for (final QMatrix matrix : matrices) {
        	final QInternalMatrix table = (QInternalMatrix)matrix;
        	// We need to check permissions (since this call is used directly)
        	if ( canUpdateDataLink( table ) )
        	{
        		// getLinkFor cannot return null here, because canUpdateDataLink has already
        		// required a configuration property. A fresh DataLink is built for each matrix on
        		// every call.
        		dataLinksMap.put(table, getLinkFor(table));
        		// and then make our list...
        		matricesWithLinks.add(table);
        	}
            
        }
        // The sort must come after the map is filled, since the comparator reads each matrix's
        // link from it.
        QuickSort.sort(matricesWithLinks, new DataLinkPriorityComparator(dataLinksMap));
    	final QModel calcModel = model.getModel();
        
        // The whole update is one undoable operation. The problem list returned below is filled
        // only inside execute, so it reflects the run once perform has invoked execute.
        model.getUndoManager().perform(Messages.getString("DataLink_UpdateAll"), //$NON-NLS-1$
            new VoidOperation()
        {
            @Override
            public void execute()
            {
                long millis = 0;
                millis = System.currentTimeMillis();
	        	// Groups the audit entries of the individual updates. It is ended in the outer
	        	// finally, so it also closes when a cancellation propagates.
	        	CompoundAuditRecord updateAll = CompoundAuditRecord.beginCompoundRecord(Messages.getString("DataLink7"));//$NON-NLS-1$
	            // Recalculation is suspended while links write their data. It is restarted at the
	            // end of the try block, after the loop over all links.
	            calcModel.stopCalculation();
	            try
	            {
	                // One progress unit per link, matched by the increment in each iteration's
	                // finally.
	                TaskProgress.beginTask(matricesWithLinks.size());
	                
	                for( QInternalMatrix matrix : matricesWithLinks )
	            	{
	            		DataLink dataLink = dataLinksMap.get(matrix);
	                    try 
	                    {
	                        dataLink.process(callback, model);
						} 
	                    catch ( OperationCanceledException e ) 
	                    {
	                        // A cancellation is rethrown, which ends the loop and skips the
	                        // remaining links. Any other failure is recorded with its root cause
	                        // and logged, and the loop goes on to the next link.
	                        throw e;
						} 
	                    catch (Throwable t) 
	                    {
							// Log if the link didn't work
							dataLinkUpdateExceptions.add(new QDataLinkManager.UpdateProblem(matrix, ExceptionUtilities.getRootCause(t)));
							Logger.getLogger("com.sytalin.datalink.core.api.DataLink" ).log(Level.cSevere, t.getMessage(), t); //$NON-NLS-1$
						}
						finally {
							// Progress advances and the link is shut down whether the update
							// succeeded, failed or was canceled. Anything thrown by shutdown is
							// swallowed, so it cannot replace the update's own outcome.
							TaskProgress.increment();
							try {
								dataLink.shutdown();
							}
							catch (Throwable t) {
								
							}
						}
	            		
	            	}
	                
	                calcModel.startCalculation();
	            }
	            finally
	            {
	                TaskProgress.endTask();
	                updateAll.endRecord();
	            }
            
	            // Elapsed milliseconds since execute began, logged at debug level.
	            sLogger.log(Level.cDebug, Messages.getString("DataLink8"), new Long(System.currentTimeMillis() - millis)); //$NON-NLS-1$
            }
        });
        
        // Empty when every link updated without error.
        return  dataLinkUpdateExceptions;
    }
    
    /**
     * @see com.sytalin.datalink.core.api.QDataLinkManager#canUpdateDataLink(com.sytalin.engine.api.QMatrix)
     */
    public boolean canUpdateDataLink( QMatrix table )
    {
        // The update permission is checked against this matrix, while delete and manage checks are
        // made at model level with a null target. A link configuration is also required.
        if ( QModel.cCanUpdateLinks.checkPermission( table.getModel(), table ) 
            && hasDataLink( table ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * @see com.sytalin.datalink.core.api.QDataLinkManager#hasDataLink(com.sytalin.engine.api.QMatrix)
     */
    public boolean hasDataLink( QMatrix table )
    {
        // A link counts as present only when its configuration map holds both a "DataSourceName"
        // and a "DataSinkName" key. No map, or a map missing either key, gives false.
        Map<String, Object> dataLinkProperty = DataLink.getProperty(table, QDataLink.cDataLinkConfigurationProperty);
        if ( dataLinkProperty != null
            && dataLinkProperty.containsKey( "DataSourceName" )  // $NON-NLS-1$
            && dataLinkProperty.containsKey( "DataSinkName" ) )  // $NON-NLS-1$
        {
            return true;
        }
        return false;
    }
    
    /**
     * @see com.sytalin.datalink.core.api.QDataLinkManager#canDeleteDataLink(com.sytalin.engine.api.QMatrix)
     */
    public boolean canDeleteDataLink(QMatrix table)
    {
        // The permission is checked for the whole model (null target) rather than for this matrix.
        if (QInternalModel.cCanManageLinks.checkPermission(table.getModel(), null)
                && hasDataLink(table)) {
			return true;
		}
        else {
			return false;
		}
    }

    /**
     * @see com.sytalin.datalink.core.api.QDataLinkManager#deleteDataLink(com.sytalin.engine.api.QMatrix)
     */
    public void deleteDataLink(QMatrix table)
    {
        // Throws instead of returning false when permission is missing. It does not check that a
        // link exists, so clearing an absent configuration only sets the property to null again.
        QInternalModel.cCanManageLinks.assertPermission(table.getModel(), null);

        // Removing the configuration property is what deletes the link; hasDataLink returns false
        // afterwards.
        table.set(QDataLink.cDataLinkConfigurationProperty, null);
    }
        
    /**
     * @see com.sytalin.datalink.core.api.QDataLinkManager#getLinkFor(com.sytalin.engine.api.QMatrix)
     */
    public DataLink getLinkFor( QMatrix table)
    {
        // Only return a data link if a configuration exists
        Map<String, Object> dataLinkProperty = DataLink.getProperty(table, QDataLink.cDataLinkConfigurationProperty);
        // Unlike hasDataLink, any non-null configuration map yields a DataLink, even one lacking a
        // source or sink name.
        if (dataLinkProperty != null)
		{
            return new DataLink( table, dataLinkProperty );
        }
        else
        {
            return null;
        }
        
    }

    /**
     * Clipboard formats are tried in a fixed order: XML spreadsheet, then CSV, then tab-delimited
     * text. The text source gets the matching delimiter before its data is set, and the source is
     * then imported through importData like a file.
     */
    public void doImportFromClipboard(QModelDocument document, Map<String, Object> failureContext) throws IOException, TwoDimensionalDataSourceException, TwoDimensionalDataSinkException
    {    	
    	if (canImportData(document))
    	{
	    	// canImportDataFromClipboard makes this same factory lookup before it reports that a
	    	// clipboard import is possible.
	    	ITwoDimensionalDataSourceFactory<?> f = TwoDimensionalDataSourceRegistry.instance().findFactory(cTextDataSourceName);
	    	XText2DDataSource ds = (XText2DDataSource)f.create();
	    	// Puts the XML document in the external format
	    	RawTextData rawData = RawSpreadsheetData.rawTextDataFromXMLSpreadsheetClipboard();
	    	// An XML spreadsheet on the clipboard takes precedence. Null means none was read, so
	    	// the plain-text flavors are tried.
	    	if (rawData != null) 
	    	{
	    		ds.setData(rawData);
	    	} 
	    	else 
	    	{
	    		// Stays null when the clipboard holds neither CSV nor tab-delimited text, and is
	    		// passed to setData as it is.
	    		BufferedLineReader bl = null;
	    		try
	    		{
	    			if (CSVDataFlavor.clipboardContainsCSV())
		    		{
		    			// InputStreamReader without a charset decodes the CSV stream with the
		    			// platform default charset.
		    			bl = new BufferedLineReader(new InputStreamReader((InputStream)SystemClipboard.instance().getData(CSVDataFlavor.cCSVDataFlavor)));
		    			ds.setDelimiters(","); //$NON-NLS-1$
		    		}
		    		else
		    		{
		    			if (TabDelimitedDataFlavor.clipboardContainsTabDelimitedValues())
		    			{
				    		// Tab-delimited text is read through the reader of the best available
				    		// text flavor, which handles its own decoding.
				    		bl = new BufferedLineReader(TabDelimitedDataFlavor.getBestTextFlavor().getReaderForText(SystemClipboard.instance().getContents()));
				    		ds.setDelimiters("\t"); //$NON-NLS-1$
		    			}
		    		}
	    		}
	    		catch(UnsupportedFlavorException e)
	    		{
	    			// The checked UnsupportedFlavorException is wrapped in an unchecked exception
	    			// with a localized message, so it is not among this method's declared
	    			// exceptions.
	    			throw new RuntimeException(Messages.getString("DataLink21"),e); //$NON-NLS-1$
	    		}
		    	
		    	ds.setData(bl);
	    	}
	    	this.importData(document, ds, failureContext);
    	}
    	else
    	{
    		// A document that does not allow imports is reported with a source exception rather
    		// than a return value.
    		throw new TwoDimensionalDataSourceException(Messages.getString("DataLink22")); //$NON-NLS-1$
    	}
    }
    
    
    /**
     * @see com.sytalin.datalink.core.api.QDataLinkManager#importData(com.sytalin.core.api.QModelDocument, java.io.File, java.util.Map)
     */
    public void importData(QModelDocument document, File inputFile, Map<String, Object> failureContext) throws TwoDimensionalDataSourceException, TwoDimensionalDataSinkException
    {
    	((QInternalModelDocument)document).assertCanImportData();
    	
    	// Unlike the clipboard path, this path reports a missing text factory as a source
    	// exception.
    	XText2DDataSource ds = null;
    	// Find a text data source
		ITwoDimensionalDataSourceFactory<?> f = TwoDimensionalDataSourceRegistry.instance().findFactory(cTextDataSourceName);
		if (f != null) {
			ds = (XText2DDataSource)f.create();
		}
    	if (ds == null) {
			throw new TwoDimensionalDataSourceException(Messages.getString("DataLink23")); //$NON-NLS-1$
		}
    	
    	// The file must be set before readConfiguration. The same failureContext map then goes on
    	// to importData, so anything readConfiguration stores in it is seen by the sink selection
    	// there.
    	ds.setFile(inputFile);
    	
    	// Read the configuration
        ds.readConfiguration(failureContext, document.getModel());

    	this.importData(document, ds, failureContext);
    }
    
    
    /**
     * @see com.sytalin.datalink.core.api.QDataLinkManager#importData(com.sytalin.core.api.QModelDocument, com.dornelix.general.data.core.api.ITwoDimensionalDataSource, java.util.Map)
     */
    public void importData(QModelDocument document, ITwoDimensionalDataSource ds, Map<String, Object> failureContext) throws TwoDimensionalDataSourceException, TwoDimensionalDataSinkException
    {
    	((QInternalModelDocument)document).assertCanImportData();
    	
    	// failureContext carries import options as well as failure details, and it must be
    	// non-null because get is called on it directly. A missing or false entry selects the
    	// matrix sink.
    	Boolean bMultiDim = (Boolean) failureContext.get("is-multi-dimensional"); //$NON-NLS-1$
    	
    	ITwoDimensionalDataSink sink = null;
    	
    	// Give the data source the model.
		if (ds instanceof INeedsModel) {
			// Sources marked INeedsModel receive the model before any data is read from them.
			final INeedsModel dm = (INeedsModel)ds;
			dm.setModel((QInternalModel)document.getModel());
		}
		
		// true selects the factory named "olap-data-sink"; otherwise "matrix-data-sink" is used.
		// Either one must be registered and must produce a sink, or a source exception is thrown.
		if (bMultiDim != null && bMultiDim)
		{
			final TwoDimensionalDataSinkRegistry instance = TwoDimensionalDataSinkRegistry.instance();
			TwoDimensionalDataSinkFactory f = instance.findFactory("olap-data-sink"); //$NON-NLS-1$
			if (f != null) {
				sink = f.createDataSink(document.getModel());
			}
			if (sink == null) {
				throw new TwoDimensionalDataSourceException(Messages.getString("DataLink26")); //$NON-NLS-1$
			}
			try {
				// The source data is read inside AccessController.doPrivileged. A
				// TwoDimensionalDataSourceException raised there is unwrapped and rethrown as it
				// is, and any other checked exception becomes a RuntimeException.
				sink.setData(AccessController.doPrivileged(DataLinkPrivileged.getData(ds,null)));
			} catch(PrivilegedActionException ex) {
				if (ex.getException() instanceof TwoDimensionalDataSourceException) {
					throw (TwoDimensionalDataSourceException)ex.getException();
				} else {
					throw new RuntimeException(ex.getException());
				}
			}
			((OLAP2DDataSink)sink).synchronizeWith(failureContext);
			((OLAP2DDataSink)sink).setStateMap(failureContext,document.getModel());
		}
		else
		{
			TwoDimensionalDataSinkFactory f = TwoDimensionalDataSinkRegistry.instance().findFactory("matrix-data-sink"); //$NON-NLS-1$
			if (f != null) {
				sink = f.createDataSink(document.getModel());
			}
			if (sink == null) {
				throw new TwoDimensionalDataSourceException(Messages.getString("DataLink28")); //$NON-NLS-1$
			}
			try {
				// The same privileged read and unwrapping as the OLAP branch. Only the OLAP sink
				// is also synchronized with the context before its state map is set.
				sink.setData(AccessController.doPrivileged(DataLinkPrivileged.getData(ds,null)));
			} catch(PrivilegedActionException ex) {
				if (ex.getException() instanceof TwoDimensionalDataSourceException) {
					throw (TwoDimensionalDataSourceException)ex.getException();
				} else {
					throw new RuntimeException(ex.getException());
				}
			}
			((Matrix2DDataSink)sink).setStateMap(failureContext,document.getModel());
		}
        
		
    	// The temporary link is built from model, source and filled sink, and processSink
    	// distributes the data to the matrices. This method stores no configuration for it on any
    	// matrix.
    	final DataLink importData = new DataLink(document.getModel(), ds, sink);
    	// The datalink is used as the means to distribute the source data to the matrices...
		importData.processSink(document);
    }

    /**
     * All three conditions must hold: the text source factory is registered, the document allows
     * imports, and the clipboard holds one of the three supported flavors.
     */
    public boolean canImportDataFromClipboard(QModelDocument modelDoc) 
    {
        if (TwoDimensionalDataSourceRegistry.instance().findFactory(cTextDataSourceName) == null) {
			return false;
		} 
         
		if (canImportData(modelDoc))
        {
        	if ((XMLSpreadsheetDataFlavor.clipboardContainsXMLSpreadsheet())
	        		|| (CSVDataFlavor.clipboardContainsCSV())
	        		|| (TabDelimitedDataFlavor.clipboardContainsTabDelimitedValues()))
	        {
	        	return true;
	        }
        }
        
        return false;
    }
 
    public boolean canImportData(QModelDocument inModel)
    {
    	// A null document gives false. Any other document is cast to QInternalModelDocument, so it
    	// must be an internal implementation.
    	return ((inModel != null) && ((QInternalModelDocument)inModel).canImportData())? true : false;
    }

    /**
     * Builds an in-memory link for the given source and sink. Unlike getLinkFor, it is not built
     * from a configuration stored on a matrix.
     */
    public QDataLink createDataLink(QModelDocument document, ITwoDimensionalDataSource s, ITwoDimensionalDataSink d)
    {
        return new DataLink(document.getModel(), s, d);
    }

    
    public void notifyDataLinkUpdateWillBegin(QModelDocument document, QMatrix matrix)
    {
        // Listeners are called in the order of the notifier's listener array, each with this
        // manager as the sender.
        for (Listener  listener : getListenerArray(Listener.class)) {
            listener.dataLinkUpdateWillBegin(this, document, matrix);
        }
    }

    public void notifyDataLinkUpdateSucceeded(QModelDocument document, QMatrix matrix)
    {
        for (Listener  listener : getListenerArray(Listener.class)) {
            listener.dataLinkUpdateSucceeded(this, document, matrix);
        }
    }

    public void notifyDataLinkUpdateFailed(QModelDocument document, QMatrix matrix)
    {
        // A matrix whose getModel() returns null is passed to the listeners as null.
        if ((matrix != null) && (matrix.getModel() == null)) {
			matrix = null;
		}
        for (Listener  listener : getListenerArray(Listener.class)) {
            listener.dataLinkUpdateFailed(this, document, matrix);
        }
    }
}
