/*
 * Entry point for data links on the matrices of a model document: checking and running updates,
 * deleting and looking up links, importing data and creating links. As a notifier it tells
 * registered Listener objects when a matrix update begins, succeeds or fails. Batch updates return
 * a collection of UpdateProblem, each pairing a matrix with the Throwable raised for it.
 */
package com.sytalin.datalink.core.api;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datalink.core.iapi.DataLinkManager;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface QDataLinkManager extends INotifier {
	
	/**
	 * Bound once when the interface is initialized, so every use of cInstance sees the same object
	 * that DataLinkManager.instance() returned at that moment.
	 */
	public static final QDataLinkManager cInstance =  DataLinkManager.instance();
	
	public boolean canUpdateAll(QModelDocument model);
	
	public Collection<UpdateProblem> doUpdateAll(QModelDocument model, IAuthInfoContext context);

	/**
	 * Updates only the given data sheets; the wildcard lets callers pass a list of any QMatrix
	 * subtype.
	 */
	public Collection<UpdateProblem> updateDataLinks(QModelDocument model,
			IAuthInfoContext context, List<? extends QMatrix> datasheets);

	public boolean canUpdateDataLink(QMatrix matrix);
	
	public boolean hasDataLink(QMatrix matrix);

	public boolean canDeleteDataLink(QMatrix matrix);
	
	public void deleteDataLink(QMatrix matrix);

	public QDataLink getLinkFor(QMatrix matrix);

	@Deprecated
	public void importData(QModelDocument model, File imported, Map<String, Object> configuration) throws TwoDimensionalDataSourceException, TwoDimensionalDataSinkException;

	@Deprecated
	public void importData(QModelDocument model, ITwoDimensionalDataSource source, Map<String, Object> configuration) throws TwoDimensionalDataSourceException, TwoDimensionalDataSinkException;
	
	public QDataLink createDataLink(QModelDocument model, ITwoDimensionalDataSource source, ITwoDimensionalDataSink sink);
	
	public boolean canImportData(QModelDocument model);
	
	/**
	 * Listener notified about the progress of data link updates
	 */
	public static interface Listener extends IListener {
		public void dataLinkUpdateWillBegin(QDataLinkManager manager, QModelDocument model, QMatrix matrixToBeUpdated);
		public void dataLinkUpdateSucceeded(QDataLinkManager manager, QModelDocument model, QMatrix matrixUpdated);
		public void dataLinkUpdateFailed(QDataLinkManager manager, QModelDocument model, QMatrix matrixFailedUpdate);
	}

	/**
	 * Gives all three callbacks empty bodies, so a listener can extend it and override only the
	 * events it needs.
	 */
	public static class ListenerAdapter implements Listener {
		public void dataLinkUpdateWillBegin(
				QDataLinkManager manager, QModelDocument model,
				QMatrix matrixToBeUpdated) {
		}
		public void dataLinkUpdateSucceeded(
				QDataLinkManager manager, QModelDocument model,
				QMatrix matrixUpdated) {
		}
		public void dataLinkUpdateFailed(QDataLinkManager manager,
				QModelDocument model,
				QMatrix matrixFailedUpdate) {
		}
		
	}
	
	/**
	 * Immutable record of one failed update: the matrix and the error raised for it.
	 */
	public static class UpdateProblem {
		private final QMatrix table;
		private final Throwable problem;
		
		public UpdateProblem(QMatrix table, Throwable problem) {
			this.table = table;
			this.problem = problem;
		}
		
		public QMatrix getMatrix() {
			return table;
		}
		
		public Throwable getException() {
			return problem;
		}
		
		/**
		 * Formats a localized message from the matrix name and the error's message; both table and
		 * problem are dereferenced, so neither may be null here.
		 */
		public String toString() {
			return Printf.format(Messages.getString("DataLink29"), table.getName(), problem.getMessage());
		}
	}
}
