/*
 * Stores int values as single bytes in fixed-size pages that are created on demand and dropped
 * again once they hold only zeros, so unused regions cost no memory. Each operation splits the
 * index into a page number (index / pageSize) and an offset (index % pageSize). Nonzero writes get
 * their page through ensure. Zero writes touch only pages that exist and then call compress, which
 * can release the page.
 */
package com.sytalin.engine.internal.matrix;

import com.dornelix.general.core.iapi.array.XSparseByteArray;

public class DataspaceByteArray extends DataspaceAbstractArray<byte[], XSparseByteArray>
{
    public DataspaceByteArray() { }
    public DataspaceByteArray(int pageSize) { super(pageSize); }

    @Override
    protected XSparseByteArray createArray(int size) { return XSparseByteArray.cFactory.create(size, (byte) 0); }

    /**
     * A missing page reads as 0; for example, with a pageSize of 1024, index 2050 reads offset 2
     * of page 2.
     */
    public int get(int index)
    {
        XSparseByteArray array = arrays.get(index / pageSize);
        if (array == null) return 0;
        return array.get(index % pageSize);
    }

    @Override
    protected boolean isEmpty(XSparseByteArray array, int index, int count)
    {
        return array.isFilled(index, count, (byte) 0);
    }

    @Override
    protected void clear(XSparseByteArray array, int index, int count)
    {
        array.fill(index, count, (byte) 0);
    }

    @Override
    protected void compress(int arrayIndex, XSparseByteArray array)
    {
        // The page is released only when its compressed value is 0 and nothing is held outside the
        // compressed form, so later reads fall back to the missing-page 0.
        if (array.getCompressedValue() == 0 && array.getNonCompressedCount() == 0) {
            arrays.set(arrayIndex, null);
        }
    }

    // Only the low byte of the value is stored
    public void set(int index, int value)
    {
        // Writing 0 never allocates a page, since an absent page already reads 0.
        if (value == 0) {
            int arrayIndex = index / pageSize;
            XSparseByteArray array = arrays.get(arrayIndex);
            if (array == null) return;
            array.set(index % pageSize, (byte) (value >> 24));
            compress(arrayIndex, array);
        } else {
            ensure(index / pageSize).set(index % pageSize, (byte) value);
        }
    }

    public void and(int index, int value)
    {
        int arrayIndex = index / pageSize;
        XSparseByteArray array = arrays.get(arrayIndex);
        // ANDing into a missing page would still give 0, so nothing is created.
        if (array == null) return;
        array.and(index % pageSize, (byte) value);
        compress(arrayIndex, array);
    }

    public void or(int index, int value)
    {
        if (value == 0) return;
        ensure(index / pageSize).or(index % pageSize, (byte) value);
    }

    public void andor(int index, byte andvalue, byte orvalue)
    {
        // With an OR value of 0 the operation reduces to an AND, which can release the page
        // instead of allocating one.
        if (orvalue == 0) and(index, andvalue);
        else ensure(index / pageSize).andor(index % pageSize, andvalue, orvalue);
    }

    public void fill(int value)
    {
        fill(0, size, value);
    }

    public void fill(int index, int length, final int value)
    {
        if (value == 0) {
            clear(index, length);
        } else {
            visit(index, length, new InternalArrayVisitor<XSparseByteArray>()
            {
                @Override
                public void visit(int pageIndex, int index, int length, int logicalIndex)
                {
                    ensure(pageIndex).fill(index, length, (byte) value);
                }
            });
        }
    }
}
