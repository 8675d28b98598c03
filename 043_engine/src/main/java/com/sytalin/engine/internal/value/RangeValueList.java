/*
 * Base for lists of matrix cells. Subclasses define how offsets are added and which matrix the
 * cells come from, and the static factories pick an implementation by size, by explicit range or
 * by virtual range. Cells are walked with an index-based iterator, and retain returns a copy made
 * by the value-list factory.
 */
package com.sytalin.engine.internal.value;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.QRangeValueList;
import com.sytalin.engine.iapi.QInternalRangeValueList;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XIndexMap;
import com.dornelix.general.core.api.region.XRange;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class RangeValueList extends ValueList implements QInternalRangeValueList {

	public abstract void addOffset(int offset);

	/**
	 * Takes the value by index at step; ofCel is not used here.
	 */
	public QValue getValue(int step, QCell ofCel) {
		return get(step);
	}

	@Override
	public abstract Matrix getMatrix();

	public static RangeValueList createRangeValueList(Matrix table, int size) {
		// A size of zero or one gets the single-cell list; any larger size gets an offset array of
		// exactly that capacity.
		if (size <= 1) {
			return new SingleCellRangeValueList(table);
		} else {
			return new MultipleCellRangeValueList(table, size);
		}
	}

	public static RangeValueList createRangeValueList(Matrix table, XRange range, XIndexMap order) {
		return new CalculatedRangeValueList(table, range, order);
	}

	public static RangeValueList createVirtualizedRangeValueList(Matrix table, XRange range, XIndexMap order) {
		return new CalculatedVirtualRangeValueList(table, range, order);
	}

	@Override
	public SubxIterator<? extends QCell> getCellIterator() {
		return new CellIterator(this);
	}

	/**
	 * Reads by position from 0 up to the list's current size and casts each value to QCell.
	 * iterator() starts a new walk from position 0, and remove always throws.
	 */
	private static class CellIterator implements SubxIterator<QCell> {
		RangeValueList list;
		int index = 0;

		CellIterator(RangeValueList list) {
			this.list = list;
		}

		@Override
		public boolean hasNext() {
			return index < list.size();
		}

		@Override
		public QCell next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			return (QCell) list.get(index++);
		}

		@Override
		public void remove() {
			throw new RuntimeException("CellIterator cannot be modified");
		}

		@Override
		public Iterator<QCell> iterator() {
			return new CellIterator(list);
		}
	}

	/**
	 * Stores one matrix offset for each coordinate of a virtual range, visiting coordinates in the
	 * given order and devirtualizing each one. super.addOffset bypasses the overriding addOffset,
	 * which throws, so the list is fixed once built.
	 */
	private static class CalculatedVirtualRangeValueList extends MultipleCellRangeValueList {
		CalculatedVirtualRangeValueList(Matrix table, XRange range, XIndexMap order) {
			super(table, (int) range.getVolume());
			for (XCoordinate coord : range.iterator(order)) {
				super.addOffset(table.getVirtualizer().devirtualize(coord).linearizedIndexIn(table.getSize()));
			}
		}

		@Override
		public void clear() {
			flagsSet = false;
		}

		@Override
		public ValueList duplicate() {
			return this;
		}

		@Override
		public void addOffset(int offset) {
			throw new RuntimeException("Can't set values in a CalculatedRangeValueList");
		}

		@Override
		public boolean canSort() {
			return false;
		}
	}

	@Override
	public QRangeValueList retain() {
		return (QRangeValueList) QValueList.cFactory.copy(this);
	}
}
