/*
 * Stores the cells of a range as matrix offsets in an array of fixed capacity, filled in order by
 * addOffset, and creates a new Cell for each read. size counts the filled slots, and the capacity
 * never grows.
 */
package com.sytalin.engine.internal.value;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.matrix.Matrix;

public class MultipleCellRangeValueList extends RangeValueList {

    protected Matrix table;

    protected int[] offsets;

    protected int size;

    protected MultipleCellRangeValueList(Matrix table, int capacity) {
        this.table = table;
        offsets = new int[capacity];
        size = 0;
    }

    protected MultipleCellRangeValueList createEmpty() {
        return new MultipleCellRangeValueList(this.table, this.offsets.length);
    }

    @Override
    public ValueList duplicate() {
        MultipleCellRangeValueList duplicate = createEmpty();
        // Copies the whole array, including unfilled slots, and then the filled count; createEmpty
        // gives the copy the same table and capacity.
        System.arraycopy(offsets, 0, duplicate.offsets, 0, this.offsets.length);
        duplicate.size = this.size;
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

    protected Cell createCell(int offset) {
        return new Cell(table, offset);
    }

    @Override
    public Value get(int index) {
        return createCell(offsets[index]);
    }

    @Override
    public void addOffset(int offset) {
        // Adding beyond the capacity given at construction throws instead of growing the array.
        if (size < offsets.length) {
            offsets[size++] = offset;
        } else {
            throw new RuntimeException("Attempted to add value beyond end of RangeValueList");
        }
    }

    @Override
    @Deprecated
    public void clear() {
        super.clear();
        size = 0;
    }

    @Override
    public QValue set(int index, QValue element) {
        Value prev = get(index);
        // The element must be a Cell, and only its offset is stored. The old cell is built before
        // the slot is overwritten so that it can be returned.
        this.offsets[index] = ((Cell) element).getOffset();
        return prev;
    }

    @Override
    public CachingPreference getCachingPreference() {
        return CachingPreference.ALWAYS;
    }
}
