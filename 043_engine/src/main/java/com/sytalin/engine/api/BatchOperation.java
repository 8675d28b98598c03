package com.sytalin.engine.api;

import com.dornelix.general.core.api.operation.VoidOperation;

/**
 * An operation wrapper that signals the engine that a user-specified batch operation is taking
 * place, allowing the engine to perform actions such as delaying the recalculation of formulas,
 * delaying the rebuilding of indexes, etc.. on a single matrix.
 */
abstract public class BatchOperation implements VoidOperation {

	private final QMatrix matrix;
	private final boolean cellsOnly;

	public BatchOperation(QMatrix matrix) {
		this(matrix, false);
	}

	public BatchOperation(QMatrix matrix, boolean cellsOnly) {
		this.matrix = matrix;
		this.cellsOnly = cellsOnly;
	}

	/**
	 * Calculation is stopped before the batch begins and restarted only after the batch ends; a
	 * matrix with no model skips both steps.
	 */
	@Override
	public Void perform() {

		QModel model = matrix.getModel();
		if (model != null)
			model.stopCalculation();

		matrix.beginBatchUpdate(cellsOnly);

		try {
			execute();
		} finally {
			matrix.endBatchUpdate(cellsOnly);
			if (model != null)
				model.startCalculation();
		}

		return null;
	}


}
