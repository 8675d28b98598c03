/*
 * Adds a per-cell int array to the cell-based table state. It is created at setup, sized to the
 * table's cell count with 0 as default, and dropped on teardown.
 */
package com.sytalin.engine.internal.strategy.old;

import com.sytalin.engine.internal.strategy.shared.AbstractCellBasedTableState;
import com.dornelix.general.core.iapi.array.XIntArray;
import com.dornelix.general.core.iapi.array.XSparseIntArray;

public class TableState extends AbstractCellBasedTableState
{
	protected XIntArray cellState;

	public void teardown()
	{
		super.teardown();
		cellState = null;
	}

	public void setup()
	{
		super.setup();
		cellState = XSparseIntArray.cFactory.create(table.getCellCount(), 0, false);
	}
}
