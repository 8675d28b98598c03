package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QExpressionContext;

/**
 * Extension of {@link QExpressionContext} with additional methods to support
 * the running of Sytalin.
 * 
 * 
 */
public interface QInternalExpressionContext
		extends QExpressionContext {

	/**
	 * Obtain the model in which this expression or formula resides.
	 * 
	 * @return The model. This method throws {@link UnsupportedOperationException}
	 * when no model is appropriate for this construct.
	 */
	public QInternalModel getModel();

	/**
	 * Obtain the matrix (or table, which is an extension of matrix) in which this
	 * expression or formula resides.
	 * 
	 * @return The matrix. This method throws {@link UnsupportedOperationException}
	 * when no matrix is appropriate for this construct.
	 */
	public QInternalMatrix getMatrix();

}
