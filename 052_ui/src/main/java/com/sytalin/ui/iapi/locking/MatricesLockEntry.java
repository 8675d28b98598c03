/*
 * A lock entry that lists the model's matrices as children sorted by name, skipping hidden ones. A
 * MatrixExistenceListener adds and removes children while the entry's listeners are added.
 * Subclasses choose the child type by overriding createNewChildNode.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.iapi.NameComparator;

public class MatricesLockEntry extends LockEntry<XGrant.NullTarget> {
	protected MatrixExistenceListener matrixExistenceListener = new MatrixExistenceListener(this);

	@Override
	public void setup() {
		for (QInternalMatrix matrix : ((QInternalModel) getModelFrame().getModel()).getMatrices(false)) {
			addMatrix(matrix);
		}
		setSorter(new NameComparator());
	}

	@Override
	public void addListeners() {
		matrixExistenceListener.addToModel((QInternalModel) getModelFrame().getModel());
		super.addListeners();
	}

	@Override
	public void removeListeners() {
		matrixExistenceListener.removeFromModel((QInternalModel) getModelFrame().getModel());
		super.removeListeners();
	}

	public void addMatrix(QInternalMatrix matrix) {
		// Hidden matrices get no entry, both in setup and when they are added later.
		if (!matrix.isHidden()) {
			LockEntry<QInternalMatrix> entry = createNewChildNode(matrix, factory);
			addChild(entry);
			// Each new child is activated as it is added, and structureChanged lets the tree show
			// it.
			entry.activate();
			structureChanged();
		}
	}

	public LockEntry<QInternalMatrix> createNewChildNode(QInternalMatrix matrix,
		IParentGrantFactory<QModel> factory) {
		return new LockEntry<QInternalMatrix>(matrix.getModel(), matrix, factory);
	}
}
