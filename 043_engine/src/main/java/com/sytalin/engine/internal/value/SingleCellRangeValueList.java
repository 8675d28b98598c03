/*
 * Holds at most one matrix cell as a range list, using an offset of -1 in that cell to mark the
 * list as empty. addOffset fills the single slot once, size, get and duplicate all read emptiness
 * from that same offset, and set only accepts the cell already held.
 */
package com.sytalin.engine.internal.value;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.matrix.Matrix;

public class SingleCellRangeValueList extends RangeValueList {
	protected Cell cell;

	protected SingleCellRangeValueList(Matrix table) {
		super();
		this.cell = new Cell(table, -1);
	}

	@Override
	public int getCapacity() {
		return 1;
	}

	@Override
	public Matrix getMatrix() {
		return this.cell.getMatrix();
	}

	@Override
	@Deprecated
	public void clear() {
		super.clear();
		cell.reset(-1);
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public int size() {
		// -1 is the unset marker written by the constructor and by clear.
		return (cell.getOffset() == -1) ? 0 : 1;
	}

	@Override
	public Value get(int index) {
		if ((index != 0) || (cell.getOffset() == -1)) {
			throw new IndexOutOfBoundsException("Attempt to access index out of bounds");
		}

		// Returns the held cell object itself, so a later reset of its offset is visible through
		// it.
		return cell;
	}

	@Override
	public QValue set(int index, QValue element) {
		// Only setting the cell itself is allowed
		if (!cell.equals(element)) {
			throw new UnsupportedOperationException();
		}
		return cell;
	}

	@Override
	public void addOffset(int offset) {
		// Only an unset list accepts an offset; a second call throws instead of overwriting.
		if (cell.getOffset() == -1) {
			cell.reset(offset);
		} else {
			throw new IndexOutOfBoundsException("Can't add more than one value to a singleton");
		}
	}

	@Override
	public ValueList duplicate() {
		SingleCellRangeValueList duplicate = new SingleCellRangeValueList(cell.getMatrix());
		// An empty source passes -1 here, which resets the copy's cell to -1, so the copy stays
		// empty too.
		duplicate.addOffset(cell.getOffset());
		return duplicate;
	}

	@Override
	public CachingPreference getCachingPreference() {
		return CachingPreference.ALWAYS;
	}
}
