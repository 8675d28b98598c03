/*
 * Reduces every append and bulk-insert form to the single-element addAt(int, T), which a subclass
 * supplies along with get and size.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.scripting.core.sapi.SAddList;

import java.util.Arrays;

public abstract class AbstractSAddList<T> extends AbstractSList<T> implements SAddList<T> {
    public void add(T object) {
        // Appending is an insert at index size(), the position just past the last element.
        addAt(size(), object);
    }
    
    public void add(T... object) {
        addAt(size(), Arrays.asList(object));
    }
    
    public void add(Iterable<T> object) {
        addAt(size(), object);
    }
    
    public void addAt(int index, T... object) {
        addAt(index, Arrays.asList(object));
    }
    
    public void addAt(int index, Iterable<T> object) {
        // Incrementing the index keeps the input order: inserting [a, b] at index 2 puts a at 2
        // and b at 3.
        for (T o: object) {
            addAt(index++, o);
        }
    }
}
