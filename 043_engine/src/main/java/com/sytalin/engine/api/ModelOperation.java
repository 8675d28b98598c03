package com.sytalin.engine.api;

import com.dornelix.general.core.api.operation.VoidOperation;

/**
 * An operation wrapper that signals the engine that a user-specified operation is taking
 * place, allowing the engine to perform actions such as delaying the recalculation of formulas,
 * delaying the rebuilding of indexes, etc..
 */
abstract public class ModelOperation implements VoidOperation {

	private final QModel model;

	public ModelOperation(QModel model) {
		this.model = model;
	}

	/**
	 * Calculation is stopped while execute runs and started again afterwards; the model must be
	 * non-null, since it is used without a check.
	 */
	@Override
	public Void perform() {

		model.stopCalculation();
		try {
			execute();
		} finally {
			model.startCalculation();
		}

		return null;
	}


}
