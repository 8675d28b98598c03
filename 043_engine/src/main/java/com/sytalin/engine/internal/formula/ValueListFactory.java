/*
 * Builds the concrete ValueList kinds and holds the shared instances. Three private
 * implementations cover the sizes: a shared empty list that rejects reads and writes, a one-slot
 * list whose slot counts as empty while it holds null, and an ArrayList-backed list that grows
 * without a fixed limit. createValueList chooses among them by the requested size, and copy
 * delegates to the duplicate method of the given list. The empty list and the factory itself are
 * single static instances, reached through cEmptyValueList, cInstance and instance().
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.QValueListFactory;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;
import com.dornelix.general.core.iapi.Printf;

import java.util.ArrayList;

public class ValueListFactory implements QValueListFactory {

    public static ValueListFactory instance() {
        return cInstance;
    }

    private ValueListFactory() {
    }

    /**
     * Example: size 1 returns a singleton holding null, which reports size 0 until addValue fills
     * its slot; a second addValue then throws.
     */
    public ValueList createValueList(int size) {
        if (size == 0) return createEmptyValueList();
        if (size == 1) return createSingletonValueList(null);
        return createMultipleValueList(size);
    }

    public ValueList createEmptyValueList() {
        return cEmptyValueList;
    }

    public ValueList createSingletonValueList(QValue value) {
        return new SingletonValueList((Value) value);
    }

    public ValueList createMultipleValueList(int size) {
        return new MultipleValueList(size);
    }

    /**
     * Starts with room for 5 elements, and the ArrayList grows past that as values are added.
     */
    public ValueList createMultipleValueList() {
        return createMultipleValueList(5);
    }

    /**
     * Wraps one error value built by ValueFactory, so the result has size 1.
     */
    public ValueList createErrorValue(String error) {
        return new SingletonValueList(ValueFactory.instance().createErrorValue(error));
    }

    /**
     * The argument must be a ValueList, or the cast throws ClassCastException; the kind of copy
     * returned depends on that list's duplicate.
     */
    public ValueList copy(QValueList list) {
        return ((ValueList) list).duplicate();
    }

    private static class EmptyValueList extends ValueList {
        public int size() {
            return 0;
        }

        public int getCapacity() {
            return 0;
        }

        /**
         * Every index is out of range for an empty list, so reads throw.
         */
        public Value getValue(int index, Cell scratch) {
            throw new RuntimeException(Messages.getString("ValueList6"));
        }

        public void addValue(QValue value) {
            throw new RuntimeException(Messages.getString("ValueList5"));
        }

        /**
         * Routed to addValue, so writes throw just as appends do.
         */
        public void setValue(QValue value, int index) {
            addValue(value);
        }

        public void clear() {
            super.clear();
        }

        public Value getFirstValue() {
            throw new RuntimeException(Messages.getString("ValueList6"));
        }

        public boolean isSingleton() {
            return false;
        }

        public void swap(int x, int y) {
            throw new RuntimeException(Messages.getString("ValueList8"));
        }

        public ValueList duplicate() {
            return this; // This is sane since empty lists are immutable
        }
    }

    public static final ValueList cEmptyValueList = new EmptyValueList();

    private static class SingletonValueList extends ValueList {
        /**
         * Null marks the slot as empty: size() then reports 0 and addValue accepts a value.
         */
        Value value;

        private SingletonValueList(Value value) {
            this.value = value;
        }

        public int size() {
            if (value != null) return 1;
            return 0;
        }

        public int getCapacity() {
            return 1;
        }

        /**
         * Only index 0 is valid, and it returns the stored value even when that value is null.
         */
        public Value getValue(int index, Cell scratch) {
            if (index != 0)
                throw new IndexOutOfBoundsException(Printf.format(Messages.getString("ValueList2"),
                        new Object[]{new Integer(index)}));
            return value;
        }

        public void addValue(QValue value) {
            if (this.value != null) throw new RuntimeException(Messages.getString("ValueList3"));
            this.value = (Value) value;
        }

        /**
         * Replaces the slot without the emptiness check that addValue makes; storing null empties
         * the list.
         */
        public void setValue(QValue value, int index) {
            if (index != 0) throw new IndexOutOfBoundsException(Messages.getString("ValueList4"));
            this.value = (Value) value;
        }

        public void clear() {
            super.clear();
            value = null;
        }

        public boolean isSingleton() {
            return true;
        }

        /**
         * The only valid index is 0, so any valid swap leaves the list as it is and nothing needs
         * to move.
         */
        public void swap(int x, int y) {
        }

        /**
         * The new singleton holds the Value that ValueFactory.createValue returns for the current
         * value.
         */
        public ValueList duplicate() {
            return new SingletonValueList(ValueFactory.instance().createValue(value));
        }
    }

    private static class MultipleValueList extends ValueList {
        /**
         * Backing store whose order is the list order; indices follow ArrayList rules, so
         * out-of-range reads and writes throw IndexOutOfBoundsException.
         */
        ArrayList<Value> list;

        MultipleValueList(int size) {
            list = new ArrayList<Value>(size);
        }

        public int size() {
            return list.size();
        }

        public int getCapacity() {
            // Reported as Integer.MAX_VALUE because the ArrayList has no fixed limit.
            return Integer.MAX_VALUE;
        }

        public Value getValue(int index, Cell scratch) {
            return list.get(index);
        }

        /**
         * Shifts the element at index and all later elements up by one; an index equal to size()
         * appends.
         */
        public void insertValue(QValue value, int index) {
            list.add(index, (Value) value);
        }

        public void addValue(QValue value) {
            insertValue(value, list.size());
        }

        public void clear() {
            super.clear();
            list.clear();
        }

        public boolean isSingleton() {
            return false;
        }

        /**
         * Holds one element in a temporary so both survive the exchange; when x equals y the list
         * is left unchanged.
         */
        public void swap(int x, int y) {
            Value temp = list.get(x);
            list.set(x, list.get(y));
            list.set(y, temp);
        }

        public void setValue(QValue value, int index) {
            list.set(index, (Value) value);
        }

        /**
         * The copy gets its own ArrayList but holds the same Value objects, so later adds or sets
         * on one list do not change the other.
         */
        public ValueList duplicate() {
            MultipleValueList duplicate = new MultipleValueList(list.size());
            duplicate.list.addAll(list);
            return duplicate;
        }
    }

    /**
     * Singleton returned by instance() and used by the deprecated static creators on ValueList.
     */
    public static final ValueListFactory cInstance = new ValueListFactory();
}
