package com.sytalin.core.iapi;

import com.sytalin.engine.api.QMatrix;

/**
 * Implemented by objects that hold references to matrices and need telling when one of those
 * matrices is removed.
 */
public interface IReferencesMatrices 
{
	/**
	 * @return Whether or not this matrix serves as the starting matrix that defines 
	 * a modeling matrix.
	 */
	boolean isModelingMatrix();
	
	
	boolean referencesMatrix(QMatrix matrix);
	
	
	/**
	 * Call this when the given matrix has been removed so that object knows
	 * to do something about the fact that one of the matrices is gone.
	 * 
	 * @param matrix
	 */
	void matrixRemoved(QMatrix matrix);


	/**
	 * @return The full name of the this Matrix
	 */
	String getFullName();
}
