/*
 * Holds doubles in fixed-size pages created on demand, where an absent page reads as 0. Nonzero
 * writes and fills allocate pages through ensure, while zero writes and zero fills only touch
 * pages that exist and let compress release any page left all zero.
 */
package com.sytalin.engine.internal.matrix;

import com.dornelix.general.core.iapi.array.XSparseDoubleArray;

public class DataspaceDoubleArray extends DataspaceAbstractArray<double[], XSparseDoubleArray>
{
    public DataspaceDoubleArray() { }
    public DataspaceDoubleArray(int pageSize) { super(pageSize); }

    @Override
    protected XSparseDoubleArray createArray(int size) { return XSparseDoubleArray.cFactory.create(size); }

    public double get(int index)
    {
        XSparseDoubleArray array = arrays.get(index / pageSize);
        // An absent page stands for a run of zeros, so reading creates no page.
        if (array == null) return 0D;
        return array.get(index % pageSize);
    }

    @Override
    protected boolean isEmpty(XSparseDoubleArray array, int index, int count)
    {
        return array.isFilled(index, count, 0D);
    }

    @Override
    protected void clear(XSparseDoubleArray array, int index, int count)
    {
        array.fill(index, count, 0D);
    }

    @Override
    protected void compress(int arrayIndex, XSparseDoubleArray array)
    {
        // The page is dropped when no values are stored outside its compressed form and all values are 0.
        if (array.getNonCompressedCount() == 0 && isEmpty(array, 0, pageSize)) {
            arrays.set(arrayIndex, null);
        }
    }

    public void set(int index, double value)
    {
        // Storing 0 where no page exists changes nothing, so the method returns without
        // allocating.
        if (value == 0D) {
            int arrayIndex = index / pageSize;
            XSparseDoubleArray array = arrays.get(arrayIndex);
            if (array == null) return;
            array.set(index % pageSize, value);
            compress(arrayIndex, array);
        } else {
            ensure(index / pageSize).set(index % pageSize, value);
        }
    }

    public void fill(double value)
    {
        fill(0, size, value);
    }

    public void fill(int index, int length, final double value)
    {
        // Zero fills take the clear path so they never allocate pages; other values visit each
        // page piece of the range and create pages as needed.
        if (value == 0D) {
            clear(index, length);
        } else {
            visit(index, length, new InternalArrayVisitor<XSparseDoubleArray>()
            {
                @Override
                public void visit(int pageIndex, int index, int length, int logicalIndex)
                {
                    ensure(pageIndex).fill(index, length, value);
                }
            });
        }
    }
}
