/*
 * Supplies value lists whose entries are cells of one matrix, each addressed by a linear offset.
 * The static factories choose among three forms. The first is a computed view that maps each list
 * index onto a rectangular range of the matrix. The second is a fixed-capacity list of stored
 * offsets, and the third holds at most one cell. Generic value insertion and setting are refused,
 * so the stored forms are filled only through addValue(int offset). getValue returns a cell and
 * reuses a caller's scratch cell where the form allows. The cell iterator asks for indices 0 to
 * size()-1 in turn.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.QRangeValueList;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalRangeValueList;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.region.XIndexMap;
import com.dornelix.general.core.api.region.XRange;

import java.util.Iterator;

public abstract class RangeValueList extends ValueList implements QInternalRangeValueList {
	/**
	 * Stores no entries: every cell is computed from its index, the per-axis extents and strides,
	 * and a base offset.
	 */
	private static class CalculatedRangeValueList extends RangeValueList {

		Matrix table;
		int base;
		int[] sizes;
		int[] products;
		int size;
		
		/**
		 * For each position ct of the order, sizes[ct] is the range's extent on axis
		 * order.mapTo(ct) and products[ct] is the matrix stride on that axis. size is the product
		 * of the extents, so any empty extent gives size 0.
		 */
		CalculatedRangeValueList(Matrix table, XRange range, XIndexMap order) {
			this.table = table;
			
			products = new int[order.getSize()];
			sizes = new int[order.getSize()];
			
			size = 1;
			for(int ct = 0; ct < order.getSize(); ct++) {
				int axis = order.mapTo(ct);
				int span = range.getSize(axis);
				sizes[ct] = span;
				size *= span;
				products[ct] = table.getSize().productBelow(axis);
			}
			
			// base is the matrix offset that index 0 lands on, because getValue adds it after all
			// axis terms.
			base = range.linearizedFromIndexIn(table.getSize());
			
		}
		
		public void addValue(int offset) {
			throw new RuntimeException("Can't set values in a CalculatedRangeValueList");
		}

		public Matrix getMatrix() {
			return table;
		}

		/**
		 * The same instance is returned, since nothing in it changes after construction.
		 */
		public ValueList duplicate() {
			return this;
		}

		@Override public int getCapacity() {
			return size();
		}

		/**
		 * Decodes the index in mixed radix, with the first order position varying fastest. For
		 * example, with sizes {3,2}, products {1,10} and base 5, index 4 gives 4%3=1 (offset 1)
		 * and then 1%2=1 (offset 11), so the final offset is 16.
		 */
		public Value getValue(int index, Cell scratch) {
			int offset = 0;
			
			for(int ct = 0; ct < sizes.length; ct++) {
				int mod = index % sizes[ct];
				offset += mod * products[ct];
				index = index / sizes[ct];
			}
			
			offset += base;
			
			if(scratch == null)
				scratch = new Cell();
			
			scratch.reset(table, offset);
			return scratch;
		}

		public boolean isSingleton() {
			return false;
		}

		public int size() {
			return size;
		}

		/**
		 * Order is fixed by the range and axis order, so sorting is refused.
		 */
		public void swap(int x, int y) {
			throw new RuntimeException("No sorting of Calculated Ranges");
		}
	}
	
	/**
	 * Each next() passes the same scratch cell to getValue, so a returned cell should be read
	 * before the next call.
	 */
	private static class CellIterator implements SubxIterator<QCell> {
		RangeValueList list;
		int index = 0;
		QInternalCell scratchCell = QInternalCell.cFactory.create();
		
		CellIterator(RangeValueList list) {
			this.list = list;
		}
		
		public boolean hasNext() {
			if(index < list.size()) {
				return true;
			}
			return false;
		}

		public QCell next() {
			return (QCell)list.getValue(index++, scratchCell);
		}

		public void remove() {
			throw new RuntimeException("CellIterator cannot be modified");
		}

		/**
		 * Starts a fresh walk from index 0 over the same list.
		 */
		public Iterator<QCell> iterator() {
			return new CellIterator(list);
		}
		
	}
	
	/**
	 * Keeps the offsets in insertion order, up to a capacity fixed at construction; size counts
	 * the slots filled.
	 */
	private static class MultipleCellRangeValueList extends RangeValueList {
		Matrix table;
		int[] offsets;
		int size;

		private MultipleCellRangeValueList(Matrix table, int capacity) {
			this.table = table;
			this.offsets = new int[capacity];
			size = 0;
		}
		
		@Override
		public ValueList duplicate() {
			// Copies the whole array, including unused slots, so the copy can be filled or swapped
			// without touching this list.
			MultipleCellRangeValueList duplicate = new MultipleCellRangeValueList(table, offsets.length);
			System.arraycopy(offsets, 0, duplicate.offsets, 0, offsets.length);
			duplicate.size = size;
			return duplicate;
		}

		@Override
		public Matrix getMatrix() {
			return table;
		}
		
		@Override
		public int size() {
			return size;
		}
		
		@Override
		public int getCapacity() {
			return offsets.length;
		}
		
		@Override
		public boolean isSingleton() {
			return false;
		}

		/**
		 * The index should be below size(); the scratch cell is repointed when given, otherwise a
		 * new cell is made.
		 */
		@Override
		public Value getValue(int index, Cell scratch) {
			if(scratch == null) {
				scratch = new Cell(table, offsets[index]);
			} else {
				scratch.reset(table, offsets[index]);
			}
			
			return scratch;
		}
		
		@Override
		public void addValue(int offset) {
			// Once size reaches capacity, any further add throws rather than growing the array.
			if(size < offsets.length) {
				offsets[size++] = offset;
			} else {
				throw new RuntimeException("Attempted to add value beyond end of RangeValueList");
			}
		}
		
		@Override
		public void clear() {
			super.clear();
			// Only the count is reset; old offsets stay in place until they are overwritten by
			// later adds.
			size = 0;
		}
		
		@Override
		public void swap(int x, int y) {
			int temp = offsets[x]; offsets[x] = offsets[y]; offsets[y] = temp;
		}
	}
	
	/**
	 * An offset of -1 in its one cell marks the list as empty.
	 */
	private static class SingleCellRangeValueList extends RangeValueList {
		Cell cell;
		
		SingleCellRangeValueList(Matrix table) {
			cell = new Cell(table, -1);
		}
		
		public int getCapacity() {
			return 1;
		}
		
		@Override
		public Matrix getMatrix() {
			return cell.getMatrix();
		}
		
		@Override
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
			return cell.getOffset() == -1 ? 0 : 1;
		}
		
		@Override
		public Value getValue(int index, Cell scratch) {
			// Ignores scratch and returns its own cell; index 0 is valid only when a cell has been
			// added.
			if(index == 0 && cell.getOffset() != -1) {
				return cell;
			}
			else {
				throw new IndexOutOfBoundsException("Attempt to access index out of bounds");
			}
		}
		
		@Override
		public void addValue(int offset) {
			// A second add throws, which keeps size at most 1.
			if(cell.getOffset() == -1) {
				cell.reset(offset);
			} else {
				throw new IndexOutOfBoundsException("Can't add more than one value to a singleton");
			}
		}

		@Override
		public void swap(int x, int y) { }

		@Override
		public ValueList duplicate() {
			// Copying an empty list passes offset -1 to addValue, which resets the cell to -1 and
			// leaves the copy empty.
			SingleCellRangeValueList duplicate = new SingleCellRangeValueList(cell.getMatrix());
			duplicate.addValue(cell.getOffset());
			return duplicate;
		}
	}
	
	@Override
	public void addValue(QValue value) { throw new RuntimeException("Can't add values to a RangeValueList"); }
	@Override
	public void setValue(QValue value, int index) { throw new RuntimeException("Can't set values in a RangeValueList"); }
	public abstract void addValue(int offset);
	
	@Override
	public abstract Matrix getMatrix();
	
	/**
	 * A size of 0 or 1 (or less) yields the singleton form; larger sizes get a stored list with
	 * exactly that capacity.
	 */
	public static RangeValueList createRangeValueList(Matrix table, int size) {
		if(size <= 1) {
			return new SingleCellRangeValueList(table);
		} else {
			return new MultipleCellRangeValueList(table, size);
		}
	}
	
	public static RangeValueList createRangeValueList(Matrix table, XRange range, XIndexMap order) {
		return new CalculatedRangeValueList(table, range, order);
	}
	
	public SubxIterator<? extends QCell> getCellIterator() {
		return new CellIterator(this);
	}
	
	/**
	 * Returns a copy made by the value-list factory, cast back to the range-list interface.
	 */
	public QRangeValueList retain() {
		return (QRangeValueList)QValueList.cFactory.copy(this);
	}
}
