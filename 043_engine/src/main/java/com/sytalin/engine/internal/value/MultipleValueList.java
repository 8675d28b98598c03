/*
 * A growable value list backed by a java.util.List; reads, inserts and replacements go straight to
 * that list.
 */
package com.sytalin.engine.internal.value;

import com.sytalin.engine.api.QValue;

import java.util.ArrayList;
import java.util.List;

public class MultipleValueList extends ValueList {

    private List<Value> list;

    public MultipleValueList(int size) {
        list = new ArrayList<>(size);
    }

    /**
     * Uses the given list itself, so a change made through either one is seen by both.
     */
    public MultipleValueList(List<Value> values) {
        list = values;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public int getCapacity() {
        // Integer.MAX_VALUE marks the capacity as unbounded, since the backing list grows.
        return Integer.MAX_VALUE;
    }

    @Override
    public Value get(int index) {
        return list.get(index);
    }

    @Override
    public void add(int index, QValue value) {
        list.add(index, (Value) value);
    }

    @Override
    @Deprecated
    public void clear() {
        super.clear();
        list.clear();
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    @Override
    public Value set(int index, QValue value) {
        return list.set(index, (Value) value);
    }

    @Override
    public ValueList duplicate() {
        // Copies the element references into a new list, so the copy can change length on its own
        // but shares the Value objects.
        MultipleValueList duplicate = new MultipleValueList(this.size());
        duplicate.list.addAll(this.list);
        return duplicate;
    }
}
