package com.sytalin.engine.api;

import com.dornelix.general.core.api.operation.VoidOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * An operation wrapper that signals the engine that a user-specified batch operation is taking
 * place, allowing the engine to perform actions such as delaying the recalculation of formulas,
 * delaying the rebuilding of indexes, etc.. on several matrices.
 */
abstract public class MultiMatrixBatchOperation implements VoidOperation {

	private final QModel model;
	private final List<QMatrix> matrices = new ArrayList<QMatrix>();
	private final boolean cellsOnly;

	/**
	 * With no arguments this reaches the empty check and throws.
	 */
	public MultiMatrixBatchOperation(QMatrix... matrix) {
		this(Arrays.asList(matrix), false);
	}

	public MultiMatrixBatchOperation(Collection<? extends QMatrix> matrices, boolean cellsOnly) {
		this.matrices.addAll(matrices);
		// The contents are copied first, so later changes to the caller's collection do not affect
		// the batch.
		if (matrices.size() == 0)
			throw new IllegalArgumentException("At least one matrix must be used in the batch operation");
		// Only the first matrix's model has its calculation stopped and restarted.
		this.model = this.matrices.get(0).getModel();
		this.cellsOnly = cellsOnly;
	}

	@Override
	public Void perform() {

		if (model != null)
			model.stopCalculation();

		for (QMatrix matrix : matrices)
			matrix.beginBatchUpdate(cellsOnly);

		try {
			execute();
		} finally {
			for (QMatrix matrix : matrices)
				matrix.endBatchUpdate(cellsOnly);
			if (model != null)
				model.startCalculation();
		}

		return null;
	}


}
