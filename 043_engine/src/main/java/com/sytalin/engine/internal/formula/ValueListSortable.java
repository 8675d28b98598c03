/*
 * Adapts a ValueList to Sortable so that a generic sort can order it: size and swap go straight to
 * the list, and compare ranks two elements by their values.
 */
package com.sytalin.engine.internal.formula;

import com.dornelix.general.core.api.Comparison;
import com.dornelix.general.core.iapi.collection.Sortable;

public class ValueListSortable implements Sortable {

    public ValueListSortable(ValueList list) {
        this.list = list;
    }

    public int size() {
        return list.size();
    }

    /**
     * Maps -1 to LessThan and 1 to GreaterThan; every other result, 0 included, gives EqualTo.
     */
    public Comparison compare(int x, int y) {
        int comp = list.getValue(x).compare(list.getValue(y));
        if (comp == -1) return Comparison.LessThan;
        if (comp == 1) return Comparison.GreaterThan;
        return Comparison.EqualTo;
    }

    public void swap(int x, int y) {
        list.swap(x, y);
    }

    ValueList list;
}
