/*
 * Provides a list of a fixed length whose get returns null for every index; AbstractList's add and
 * set throw UnsupportedOperationException.
 */
package com.sytalin.scripting.core.sapi.impl;

import java.util.AbstractList;

// Fixed-size list whose elements are all null
final class NullList extends AbstractList<Object>
{
    private final int itemCount;

    NullList(int itemCount)
    {
        this.itemCount = itemCount;
    }
    @Override
    public int size()
    {
        return itemCount;
    }

    @Override
    public Object get(int index)
    {
        return null;
    }
}
