/*
 * Presents the cells of a rectangular range in a matrix as a list computed on demand: get turns a
 * list index into a matrix offset and wraps it in a new Cell. The nested Virtual variant instead
 * stores one offset for each coordinate of a virtual range, after devirtualizing that coordinate.
 * Both refuse addOffset and return themselves from duplicate.
 */
package com.sytalin.engine.internal.value;

import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XIndexMap;
import com.dornelix.general.core.api.region.XRange;

public class CalculatedRangeValueList extends RangeValueList {

    private Matrix table;
    private int base;
    /**
     * sizes holds the span of the range for each axis, in the iteration order of the index map;
     * products holds the matrix multiplier for that same axis.
     */
    private int[] sizes;
    private int[] products;
    private int size;

    public static class Virtual extends MultipleCellRangeValueList {

        public Virtual(Matrix table, XRange range, XIndexMap order) {
            super(table, (int) range.getVolume());

            for (XCoordinate coord : range.iterator(order)) {
                // Calls super.addOffset directly because this class overrides addOffset to throw.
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

    public CalculatedRangeValueList(Matrix table, XRange range, XIndexMap order) {
        this.table = table;

        products = new int[order.getSize()];
        sizes = new int[order.getSize()];
        size = 1;

        for (int ct = 0; ct < order.getSize(); ct++) {
            int axis = order.mapTo(ct);
            int span = range.getSize(axis);
            sizes[ct] = span;
            size *= span;
            products[ct] = table.getSize().productBelow(axis);
        }

        // base is the linear offset in the matrix of the range's starting corner.
        base = range.linearizedFromIndexIn(table.getSize());
    }

    @Override
    public void addOffset(int offset) {
        throw new RuntimeException("Can't set values in a CalculatedRangeValueList");
    }

    @Override
    public Matrix getMatrix() {
        return table;
    }

    @Override
    public ValueList duplicate() {
        //Pointless to copy
        return this;
    }

    @Override
    public int getCapacity() {
        return size();
    }

    @Override
    public Value get(int index) {
        // Splits index digit by digit in mixed radix. For example, with sizes {3,2}, products
        // {1,10}, base 42 and index 4, the digits are 4%3=1 and then 1%2=1, so the offset is
        // 1*1+1*10+42=53.
        int offset = 0;

        for (int ct = 0; ct < sizes.length; ct++) {
            int mod = index % sizes[ct];
            offset += (mod * products[ct]);
            index /= sizes[ct];
        }
        offset += base;

        return new Cell(table, offset);
    }

    @Override
    public boolean isSingleton() {
        return false;
    }


    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean canSort() {
        return false;
    }
}
