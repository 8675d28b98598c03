/*
 * Unchecked exception raised when a matrix's data cell count differs from the size its categories
 * call for. getMessage builds the text on each call from the matrix name and both counts.
 */
package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QMatrix;

import java.text.MessageFormat;

public class DataspaceSizeException extends RuntimeException {
	
	private final QMatrix matrix;
	private final int expected;
	private final int actual;
	
	public DataspaceSizeException(QMatrix matrix, int categorySize, int dataSize) {
		this.matrix = matrix;
		expected = categorySize;
		actual = dataSize;
	}

	@Override
	public String getMessage() {
		return MessageFormat.format("Dataspace size mismatch on matrix: {0}; expected {1} but got {2} cells", matrix.getName(), expected, actual);
	}
	
	public QMatrix getMatrix() {
		return matrix;
	}

}
