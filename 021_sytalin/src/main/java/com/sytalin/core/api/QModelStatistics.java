package com.sytalin.core.api;

/**
 * Encapsulates model statistics for a Sytalin document.
 */
public interface QModelStatistics {
	public int getItemCount();

	public int getCategoryCount();

	/**
	 * These counts are ints, so no total above Integer.MAX_VALUE can be reported.
	 */
	public int getCellCount();

	public int getCalculatedCellCount();

	public int getInputCellCount();

	public int getFormulaCount();

	public int getMatrixCount();
}
