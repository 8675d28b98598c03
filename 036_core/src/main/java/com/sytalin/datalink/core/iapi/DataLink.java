/*
 * Moves data from a two-dimensional source into a sink whose target is a matrix. A link built from
 * a stored configuration map stays lazy: reconstitute rebuilds the source and sink from their
 * registries on the first getSource, getSink or isCancelable call. process checks the update
 * permission, fetches the data under a privileged action, hands it to the sink and then calls
 * processSink. processSink runs the sink, adds a new target matrix to the model, notifies the
 * manager and stores the configuration back on the target.
 */
package com.sytalin.datalink.core.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.api.Messages;
import com.sytalin.datalink.core.api.QDataLink;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkException;
import com.sytalin.datalink.core.internal.DataLinkPrivileged;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.operation.ExceptionThrowingOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.change.XInternalUndoManager;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.HashMap;
import java.util.Map;

public class DataLink implements QDataLink {

	private static final Logger sLogger = Logger.getLogger("com.sytalin.datalink.core.internal.DataLink"); //$NON-NLS-1$

	protected QModel model;
	protected QMatrix table;
	protected ITwoDimensionalDataSource source;
	protected ITwoDimensionalDataSink sink;
	/**
	 * Configuration waiting for reconstitute; it is set to null once read, so null here means
	 * nothing is pending.
	 */
	protected Map<String, Object> configuration;
	
	/**
	 * Keys of the configuration map: each side's registered name and its nested state map.
	 * createConfiguration writes these keys and reconstitute reads them.
	 */
	public static final String cDataSourceNameTag = "DataSourceName"; //$NON-NLS-1$
	
	public static final String cDataSourceMapTag = "DataSourceMap"; //$NON-NLS-1$
	
	public static final String cDataSinkNameTag = "DataSinkName"; //$NON-NLS-1$

	public static final String cDataSinkMapTag = "DataSinkMap"; //$NON-NLS-1$
	
	/**
	 * Ties the link to an existing matrix, whose model becomes the link's model; reconstitute
	 * later sets that matrix as the rebuilt sink's target.
	 */
	public DataLink(QMatrix matrix, Map<String, Object> configuration) {
		this.model=matrix.getModel();
		this.table=matrix;
		this.configuration = configuration;
	}
	
	public DataLink(QModel model) {
		this(model, null);
	}
	
	public DataLink (QModel model, Map<String, Object> configuration) {
		this.model = model;
		this.configuration = configuration;
	}

	/**
	 * Builds a ready link with no configuration, so reconstitute does nothing. The sink must be
	 * non-null because its target is read here, but that target may be null when the import
	 * creates a new matrix.
	 */
	public DataLink(QModel model, ITwoDimensionalDataSource source, ITwoDimensionalDataSink sink) {
		this.model = model;
		this.source = source;
		this.sink = sink;
		this.table = sink.getTarget();
	}

	/**
	 * Each side is rebuilt only if its name key is present. Example: a map holding just
	 * DataSourceName and DataSourceMap yields a new source and leaves the sink field as it was.
	 */
	protected void reconstitute() {
		if (configuration != null) {
			String name = (String) configuration.get(cDataSourceNameTag);
			if (name != null) {
				source = (ITwoDimensionalDataSource) TwoDimensionalDataSourceRegistry.instance().findFactory(name).create();
				source.readConfiguration((Map<String, Object>)configuration.get(cDataSourceMapTag), model);
				if (source instanceof INeedsModel) {
					((INeedsModel)source).setModel((QInternalModel)model);
				}
			}
			name = (String) configuration.get(cDataSinkNameTag);
			if (name != null) {
				sink = TwoDimensionalDataSinkRegistry.instance().findFactory(name).createDataSink(model);
				sink.setStateMap((Map<String, Object>) configuration.get(cDataSinkMapTag), model);
				if (table != null) {
					sink.setTarget(table);
				}
			}
			// Clearing the map makes later calls return at once, so a source or sink set with a
			// setter after the first access is not overwritten.
			configuration = null;
		}		
	}
	
	
	public ITwoDimensionalDataSource getSource() {
		reconstitute();
		return  source;
	}


	public ITwoDimensionalDataSink getSink() {
		reconstitute();
		return  sink;
	}
	
	/**
	 * Asserts cCanUpdateLinks on the document's model and table before any work. The body runs
	 * through performInsecurely, whose execute declares no checked exceptions, so checked failures
	 * are wrapped in RuntimeException inside the body and unwrapped in the catch below.
	 */
	public void process(final IAuthInfoContext context, final QModelDocument document) throws TwoDimensionalDataSourceException, TwoDimensionalDataSinkException {
		final IProgressManager manager = ThreadProgressManager.getCurrent();
		QModel.cCanUpdateLinks.assertPermission(document.getModel(), table);

		try {
			CurrentSession.performInsecurely(new VoidOperation() {
				public void execute() {
					String name;
					if (getSink().getTarget() != null) {
						name = Messages.getString("DataLink10") + sink.getTarget().getName(); //$NON-NLS-1$
					} else {
						name = Messages.getString("DataLink_ImportDataTaskName"); //$NON-NLS-1$
					}
					// Two progress units: one is incremented after the data is fetched. endTask is
					// called both on the fetch-failure path and in the finally around processSink.
					TaskProgress.beginTask(name, 2);
					long start = 0L;

					start = System.currentTimeMillis();
					if (getSink().getTarget() == null) {
						manager.update(Messages.getString("DataLink12")); //$NON-NLS-1$
					}
					ITwoDimensionalData data;
					try {
						// Data comes from the action returned by DataLinkPrivileged.getData, run
						// under AccessController.doPrivileged. A checked failure arrives as
						// PrivilegedActionException, and its inner exception is rewrapped so the
						// outer catch can recover its type.
						data = AccessController.doPrivileged(DataLinkPrivileged.getData(getSource(), context));
						TaskProgress.increment();
						sink.setData(data);
					} catch (PrivilegedActionException dse) {
						TaskProgress.endTask();
						throw new RuntimeException(dse.getException());
					}
					try {
						processSink(document);
					} catch (TwoDimensionalDataSinkException e) {
						throw new RuntimeException(e);
					}
					finally {
						TaskProgress.endTask();
					}
					sLogger.log(Level.cDebug, Messages.getString("DataLink14"), table==null?"null":table.getName(), new Long (System.currentTimeMillis()-start)); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
				}
			});
		} catch (RuntimeException e) {
			// Source and sink exceptions are restored to their declared checked types; any other
			// runtime exception is rethrown unchanged.
			if (e.getCause() instanceof TwoDimensionalDataSourceException) {
				throw (TwoDimensionalDataSourceException) e.getCause();
			} else if (e.getCause() instanceof TwoDimensionalDataSinkException) {
				throw (TwoDimensionalDataSinkException) e.getCause();
			}
			throw e;
		}
	}

	/**
	 * Does nothing when the sink cannot process. Otherwise it announces the update, runs
	 * sink.process inside an operation that captures the checked exception, and rethrows that
	 * exception afterwards. On both checked and runtime errors it reports failure to the manager
	 * before rethrowing. The target must be non-null after processing, since its model is read.
	 */
	public void processSink(final QModelDocument document) throws TwoDimensionalDataSinkException {
		if (sink.canProcess()) {
			DataLinkManager.instance().notifyDataLinkUpdateWillBegin(document, sink.getTarget());
			ExceptionThrowingOperation<Void, TwoDimensionalDataSinkException> op = new ExceptionThrowingOperation<Void, TwoDimensionalDataSinkException>() {
				@Override
				protected Void performWithException()
						throws TwoDimensionalDataSinkException {
					sink.process();
					return null;
				}};

			try {
				// A target with no model is treated as a new matrix, so processing runs outside
				// the document's undo manager, and the matrix is added afterwards as a separate
				// step.
				if (sink.getTarget() == null || sink.getTarget().getModel() == null) {
					CurrentSession.performInsecurely(op);
				} else {
					// target already belongs to a model, so record the change on the document's undo manager
					((XInternalUndoManager)document.getUndoManager()).performInsecurely(Messages.getString("DataLink_ImportData"), //$NON-NLS-1$
							op);
				}
				// The operation keeps its exception instead of throwing it, so the exception has
				// to be checked and thrown here.
				if (op.getException() != null) {
					throw op.getException();
				}
				// If there is still no model after processing, the sink produced a new matrix, and
				// it is added to the document's model through the undo manager's perform.
				if (sink.getTarget().getModel() == null) {
					document.getUndoManager().perform(Messages.getString("DataLink_ImportData"), new VoidOperation() { //$NON-NLS-1$
						public void execute() {
							CurrentSession.performInsecurely(new VoidOperation() {
								public void execute() {
									document.getModel().addMatrix(sink.getTarget());
								}});						
						}});
				}
			} catch (TwoDimensionalDataSinkException de) {
				DataLinkManager.instance().notifyDataLinkUpdateFailed(document, sink.getTarget());
				throw de;
			} catch (RuntimeException e) {
				DataLinkManager.instance().notifyDataLinkUpdateFailed(document, sink.getTarget());
				throw e;
			}
			
			DataLinkManager.instance().notifyDataLinkUpdateSucceeded(document, sink.getTarget());
			
			// Configuration is saved on the target only for updatable sources; the saved map has
			// the same shape that reconstitute reads.
			if (source.isUpdatable()) {
				HashMap<String, Object> map = createConfiguration();
			    sink.getTarget().set(cDataLinkConfigurationProperty, map);
			}
		}
	}

	/**
	 * Reads the fields directly, without calling reconstitute, so a link whose stored
	 * configuration has not been rebuilt yields an empty map. Example: a link with only a source
	 * gives DataSourceName and DataSourceMap and no sink keys.
	 */
	public HashMap<String, Object> createConfiguration() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (source != null) {
			map.put(cDataSourceNameTag, source.getFactory().getRegisteredName());
			Map<String, Object> sourceConfig = CollectionUtilities.createHashMap();
			source.storeConfiguration(sourceConfig, model);
			map.put(cDataSourceMapTag, sourceConfig);
		}
		if (sink != null) {
			map.put(cDataSinkNameTag, sink.getFactory().getRegisteredName());
			map.put(cDataSinkMapTag, sink.getStateMap(model));
		}
		return map;
	}

	public void setSink(ITwoDimensionalDataSink sink) {
		this.sink = sink;
	}

	public void setSource(ITwoDimensionalDataSource source) {
		this.source = source;
	}

	/**
	 * Cancelable only if every part that is present is cancelable; a null part does not block
	 * cancelling, so a link with neither part is cancelable.
	 */
	public boolean isCancelable() {
		reconstitute();
		if ((source != null && !source.isCancelable()) || (sink != null && !sink.isCancelable())) {
			return false;
		}
		return true;
	}

	/**
	 * Only the source is shut down. The field is read without calling reconstitute, so a link that
	 * has not been rebuilt does nothing here.
	 */
	public void shutdown() {
		if(source != null) {
			source.shutdown();
		}
	}

	/**
	 * Generic helper that reads a typed anonymous property from any holder.
	 */
	public static <T> T getProperty(IHasAnonymousProperties properties, XAnonymousProperty<T> property) {
		return properties.get(property);
	}

}
