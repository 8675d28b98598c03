/*
 * Wraps a caller-supplied list of aggregation fields and exposes its size, indexed access and
 * iteration, so a FieldList can be used in for-each loops.
 */
package com.sytalin.aggregation.ui.api;

import com.sytalin.aggregation.core.api.IAggregationField;

import java.util.Iterator;
import java.util.List;

/**
 * FieldList represents a list of fields.
 */

public class FieldList implements Iterable<IAggregationField>
{
    final List<IAggregationField> list;

    public FieldList (List<IAggregationField> list)
    {
        // The list is stored by reference, not copied, so later changes to the caller's list show
        // through here.
        this.list = list;
    }

    public int size ()
    {
        return list.size ();
    }

    public IAggregationField get (int index)
    {
        return list.get (index);
    }

    public Iterator<IAggregationField> iterator ()
    {
        return list.iterator ();
    }
}
