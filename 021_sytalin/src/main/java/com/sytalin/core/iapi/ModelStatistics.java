package com.sytalin.core.iapi;

import com.sytalin.core.api.QModelStatistics;

/**
 * Mutable holder of counts that describe a model: tables, categories, items, cells split into
 * calculated and input, and formulas. A caller fills it through the setters or the public fields,
 * then reads it through the QModelStatistics getters. Every count starts at zero.
 */
public class ModelStatistics implements QModelStatistics
{
	/**
	 * Reported as the matrix count: getMatrixCount reads this field and setTableCount writes it.
	 */
	public int tableCount = 0;
	public int categoryCount = 0;
	public int itemCount = 0;
	/**
	 * The fields are public, so callers can assign them directly and skip the setters.
	 */
	public int cellCount = 0;
	public int calculatedCellCount = 0;
	public int inputCellCount = 0;
	public int formulaCount = 0;

	/** 
	 * Creates a new ModelStatistics instance.
	 */
	public ModelStatistics()
	{
	}

	@Override
	public int getCalculatedCellCount()
	{
		return calculatedCellCount;
	}

	public void setCalculatedCellCount(int calculatedCellCount)
	{
		this.calculatedCellCount = calculatedCellCount;
	}

	@Override
	public int getCategoryCount()
	{
		return categoryCount;
	}

	public void setCategoryCount(int categoryCount)
	{
		this.categoryCount = categoryCount;
	}

	@Override
	public int getCellCount()
	{
		return cellCount;
	}

	public void setCellCount(int cellCount)
	{
		this.cellCount = cellCount;
	}

	@Override
	public int getFormulaCount()
	{
		return formulaCount;
	}

	public void setFormulaCount(int formulaCount)
	{
		this.formulaCount = formulaCount;
	}

	@Override
	public int getInputCellCount()
	{
		return inputCellCount;
	}

	public void setInputCellCount(int inputCellCount)
	{
		this.inputCellCount = inputCellCount;
	}

	@Override
	public int getItemCount()
	{
		return itemCount;
	}

	public void setItemCount(int itemCount)
	{
		this.itemCount = itemCount;
	}

	@Override
	public int getMatrixCount()
	{
		return tableCount;
	}

	public void setTableCount(int tableCount)
	{
		this.tableCount = tableCount;
	}
}
