package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.scripting.core.sapi.SCreateList;
import com.sytalin.scripting.core.sapi.SList;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * This class provides a default implementation of the methods that create several
 * items in the SCreateList interface.  You must implement the single-element version
 * of create(Object), get() and size().
 */
public abstract class AbstractSCreateList<T> extends AbstractSList<T> implements SCreateList<T> {
    /**
     * Creates a new element and adds it to this list.
     * @return The new element
     */
    public T create() {
        // The cast selects the single-element create(Object) rather than a varargs or collection
        // overload.
        return create((Object)null);
    }

    /**
     * Creates 'count' new elements and adds them to this list.
     * @param count The number of elements to create
     * @return The list of new elements
     */
    public SList<? extends T> create(int count) {
        // Goes through create(Collection), so the single-element create runs once per entry of the
        // count-sized list.
        return create(new NullList(count));
    }
    
    /**
     * For each argument, creates a new element initialized from it and adds it to this list.
     * @param content The values used to initialize the new objects
     * @return The list of new elements
     */
    public SList<? extends T> create(Object... content) {
        // Each argument becomes one element of the collection, so each creates exactly one new
        // element.
        return create(Arrays.asList(content));
    }
    
    /**
     * For each element of the collection, creates a new element initialized from it and adds it to this list.
     * @param list The values used to initialize the new objects
     * @return The list of created objects
     */
    public SList<? extends T> create(Collection<?> list) {
        // Presized to the input size. An empty input creates nothing and returns an empty list.
        List<T> results = CollectionUtilities.createArrayList(list.size());
        for (Object o: list) {
            results.add(create(o));
        }
        // Holds only the newly created elements, in input order.
        return new ListBackedSList<T>(results);
    }
}
