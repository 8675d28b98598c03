/*
 * Keeps a MatricesLockEntry in step with a model. Each added matrix goes to addMatrix, which skips
 * hidden ones, and each removed matrix drops the child that has that matrix as its target. It
 * listens only between addToModel and removeFromModel.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;

public class MatrixExistenceListener {
	private MatricesLockEntry entry;
	private QInternalModel.Listener listener = new QInternalModel.ListenerAdapter() {
		@Override
		public void matrixDidAdd(QModel sender, QMatrix table) {
			entry.addMatrix((QInternalMatrix) table);
		}

		@Override
		public void matrixDidRemove(QModel sender, QMatrix table) {
			entry.removeChildWithTarget(table);
		}
	};

	public MatrixExistenceListener(MatricesLockEntry entry) {
		this.entry = entry;
	}

	public void addToModel(QInternalModel model) {
		model.addListener(listener);
	}

	public void removeFromModel(QInternalModel model) {
		model.removeListener(listener);
	}
}
