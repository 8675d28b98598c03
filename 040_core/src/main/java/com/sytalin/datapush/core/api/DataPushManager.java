/*
 * Finds, creates and runs the data push configurations of a model document. One manager is cached
 * per document in an anonymous document property and is created on the first lookup. Each push
 * configuration is stored on its matrix, and lookups return null unless the feature is licensed.
 * pushAll runs each configuration in turn, checking whether it can push and whether the schema
 * fits before pushing. Failures are gathered as PushProblem entries instead of stopping the run.
 */
package com.sytalin.datapush.core.api;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.datapush.core.iapi.DataPushLicensee;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

public class DataPushManager {

	// ///////////////////////////////////////////////////////////////////
	//
	// Constants
	//
	// ///////////////////////////////////////////////////////////////////

	private final static XAnonymousProperty<DataPushManager> cManagerProperty = XAnonymousProperty.cFactory.get(
			"data-push-manager", DataPushManager.class, false, false);
			
	public static final XPermission<QMatrix, java.lang.Void> cCanPushData =
		XPermission.cFactory.<QMatrix, java.lang.Void>create(QMatrix.class, java.lang.Void.class, "PushData");

	public static final XPermission<QModelDocument, java.lang.Void> cCanConfigureDataPush =
		XPermission.cFactory.<QModelDocument, java.lang.Void>create(QModelDocument.class, java.lang.Void.class, "ConfigureDataPush");


	// ///////////////////////////////////////////////////////////////////
	//
	// Static Implementation
	//
	// ///////////////////////////////////////////////////////////////////

	public static DataPushManager getDataPushManager(QModel model) {

		// Returns null when the application has no document for the model, so callers must handle
		// a missing manager.
		QModelDocument document = QModelDocumentApplication.cFactory.getInstance().getDocumentForModel(model);
		if (document != null) {
			return getDataPushManager(document);
		} else {
			return null;
		}
	}

	public static DataPushManager getDataPushManager(QModelDocument document) {
		// The first call stores a new manager on the document, so later calls for the same
		// document return that same instance.
		DataPushManager manager = document.get(cManagerProperty);
		if (manager == null) {
			manager = new DataPushManager(document);
			document.set(cManagerProperty, manager);
		}
		return manager;
	}

	public static QDataPushConfig getDataPush(QMatrix matrix) {
		// When unlicensed, every matrix behaves as if it had no push configured, so getDataPushes
		// then returns an empty list.
		if( ( matrix != null ) && DataPushLicensee.isLicensed() ) {
			return (QDataPushConfig)matrix.get(DataPushConfig.cDataPushProperty);
		}
		return null;
	}

	public static QDataPushConfig createDataPush(QMatrix matrix) {
		// Unlike getDataPush, creation goes through the license assertion rather than returning
		// null.
		DataPushLicensee.assertLicensed();
		return new DataPushConfig(matrix);
	}

	/**
	 * Clears an existing configuration in place and leaves a matrix without one alone; there is no
	 * license check here.
	 */
	public static void clear(QMatrix matrix) {
		DataPushConfig config = matrix.get(DataPushConfig.cDataPushProperty);
		if (config != null) {
			config.clear();
		}
	}

	// ///////////////////////////////////////////////////////////////////
	//
	// Instance Implementation
	//
	// ///////////////////////////////////////////////////////////////////

	QModelDocument document;

	public DataPushManager(QModelDocument document) {
		this.document = document;
	}

	/**
	 * Collects configurations in the model's matrix order and skips matrices without one.
	 */
	public List<QDataPushConfig> getDataPushes() {
		List<QDataPushConfig> pushes = CollectionUtilities.<QDataPushConfig>createArrayList();

		for (QMatrix matrix : document.getModel().getMatrices()) {
			QDataPushConfig config = getDataPush(matrix);
			if (config != null) {
				pushes.add(config);
			}
		}
		return pushes;
	}

	/**
	 * Only SQLException is caught per entry, so other exceptions end the whole run; the returned
	 * list is empty when every push succeeded.
	 */
	public Collection<PushProblem> pushAll(List<QDataPushConfig> pushes, IDataPushContext context) {

		List<PushProblem> problems = CollectionUtilities.<PushProblem>createArrayList();

		for (QDataPushConfig pushConfig : pushes) {
			try {
				if (pushConfig.canPush()) {
					Connection connection = pushConfig.getConnection(context);
					// Any reported schema change means the table does not fit the matrix, so that
					// push is skipped with a message naming the table and the matrix.
					if (pushConfig.checkSchema(connection, context).isEmpty()) {
						boolean success = pushConfig.push(connection, context);
						if (!success) {
							// A false result from push is reported as a cancellation, not as an
							// error.
							problems.add(new PushProblem(pushConfig.getMatrix(), Messages.getString("DataPushManager_CanceledMessage")));
						}
					} else {
						problems.add( new PushProblem( pushConfig.getMatrix(), 
								MessageFormat.format( Messages.getString("DataPushManager_TableStructureIncompatibleWithMatrix"), pushConfig.getTable(), pushConfig.getMatrix().getName() ) ) );
					}

				} else {
					problems.add(new PushProblem(pushConfig.getMatrix(), Messages.getString("DataPushManager_CannotPushMessage")));
				}

			} catch (SQLException e) {
				// The exception is kept as the problem's cause, and toString shows its message
				// instead of a text.
				problems.add(new PushProblem(pushConfig.getMatrix(), e));
			}
		}

		return problems;
	}



	/**
	 * Gets the QModelDocument this object belongs to.
	 */
	public QModelDocument getModelDocument()
	{
		return document;
	}

	/**
	 * Obtains the QModelingMatrixView for the specified matrix in our model.
	 */
	public QModelingMatrixView getMatrixView(QMatrix matrix)
	{
		return document.getModelingMatrixViewFor( matrix );
	}

	/**
	 * One failed push: each constructor sets either a message or an error and leaves the other
	 * null.
	 */
	public static class PushProblem {
		final QMatrix matrix;
		final String message;
		final Throwable error;

		public PushProblem(QMatrix matrix, String message) {
			this.message = message;
			this.matrix = matrix;
			this.error = null;
		}

		public PushProblem(QMatrix matrix, Throwable t) {
			this.matrix = matrix;
			this.error = t;
			this.message = null;
		}
		
		@Override
		public String toString() {
			// Shows the error's message when an error is present, otherwise the stored text, next
			// to the matrix name.
			return Printf.format(Messages.getString("DataPushManager_ProblemMessage"),
					matrix.getName(), error != null ? error.getMessage() : message);
		}
	}
}
