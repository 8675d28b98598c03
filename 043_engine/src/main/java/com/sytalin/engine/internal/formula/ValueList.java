/*
 * Defines the abstract list of formula values that the engine passes around as a QValueList, a
 * Searchable and a Sortable. Subclasses supply the storage through size, getValue, addValue,
 * setValue and swap. The AbstractList methods get, set and add are routed onto those, so standard
 * list calls and the engine's own calls reach the same storage. Comparisons for searching and
 * sorting turn each Value.compare result into a Comparison. A flags word, the OR of the flags of
 * every element, is computed lazily and cached in flags and flagsSet until clear() or a setter
 * replaces it.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.iapi.EngineUtilities;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;
import com.dornelix.general.core.api.Comparison;
import com.dornelix.general.core.iapi.collection.Searchable;
import com.dornelix.general.core.iapi.collection.Sortable;

import java.util.AbstractList;

public abstract class ValueList extends AbstractList<QValue> implements Searchable<Value>, Sortable, QValueList {

    /**
     * True once flags holds a usable value, either computed by getFlags or stored by a setter;
     * clear() resets it so the next getFlags call recomputes from the elements.
     */
    boolean flagsSet = false;
    int flags;

    /**
     * Delegates to the factory: size 0 gives the shared empty list, size 1 an empty singleton, and
     * any larger size a growable list with that initial capacity.
     */
    @Deprecated
    public static ValueList createValueList(int size) {
        return ValueListFactory.cInstance.createValueList(size);
    }

    /**
     * Returns the one shared empty list rather than a new object; adding to it throws.
     */
    public static ValueList createEmptyValueList() {
        return ValueListFactory.cEmptyValueList;
    }

    @Deprecated
    public static ValueList createSingletonValueList(Value value) {
        return ValueListFactory.cInstance.createSingletonValueList(value);
    }

    @Deprecated
    public static ValueList createMultipleValueList(int size) {
        return ValueListFactory.cInstance.createMultipleValueList(size);
    }

    @Deprecated
    public static ValueList createMultipleValueList() {
        return ValueListFactory.cInstance.createMultipleValueList();
    }

    @Deprecated
    public static ValueList createErrorValue(String error) {
        return ValueListFactory.cInstance.createErrorValue(error);
    }

    public abstract int size();

    public abstract int getCapacity();

    public abstract boolean isSingleton();

    public abstract ValueList duplicate();

    /**
     * Returns the shared empty value instead of throwing when the list has no elements;
     * getFirstValue below is the variant that throws.
     */
    public Value getSafeFirstValue() {
        if (size() == 0) return ValueFactory.cEmptyValue;
        return getValue(0);
    }

    public Value getFirstValue() {
        if (size() == 0) throw new EmptyValueListException(Messages.getString("ValueList0"));
        return getValue(0);
    }

    /**
     * Sortable hook that compares element x against element y case-sensitively, so GreaterThan
     * means x sorts after y.
     */
    public Comparison compare(int x, int y) {
        return compareAt(x, getValue(y));
    }

    public Comparison compareAt(int index, Value other) {
        return compareAt(index, other, true);
    }

    /**
     * Maps the int from Value.compare onto Comparison: 0 gives EqualTo, exactly 1 gives
     * GreaterThan, and every other value gives LessThan. The cast requires other to be a Value, or
     * a ClassCastException is thrown.
     */
    public Comparison compareAt(int index, Object other, boolean caseSensitive) {
        Value value = (Value) other;
        Value thisValue = getValue(index);
        int comp = thisValue.compare(value, caseSensitive);
        if (comp == 0) return Comparison.EqualTo;
        if (comp == 1) return Comparison.GreaterThan;
        return Comparison.LessThan;
    }

    public Value getValue(int index) {
        return getValue(index, null);
    }

    public Value get(int index) {
        return getValue(index);
    }

    /**
     * Reads the old element before overwriting it, so the replaced value can be returned as the
     * AbstractList contract requires.
     */
    public QValue set(int index, QValue value) {
        QValue old = getValue(index);
        setValue(value, index);
        return old;
    }

    /**
     * AbstractList.add(E) calls this with index equal to size(), so a plain append goes to
     * addValue. Only a true insert reaches insertValue, which the base class rejects unless a
     * subclass overrides it.
     */
    public void add(int index, QValue value) {
        if (index == size()) {
            addValue(value);
        } else {
            insertValue(value, index);
        }
    }

    public void insertValue(QValue value, int index) {
        throw new RuntimeException(Messages.getString("ValueList1"));
    }

    /**
     * Narrows the public QCell scratch to the internal Cell type and dispatches to the abstract
     * overload, which may use or ignore the scratch cell.
     */
    public final Value getValue(int index, QCell scratch) {
        return getValue(index, (Cell) scratch);
    }

    public abstract Value getValue(int index, Cell scratch);

    public abstract void addValue(QValue value);

    public abstract void setValue(QValue value, int index);

    public abstract void swap(int x, int y);

    /**
     * Writes at most the first 200 elements, one per indented line, and reuses a single scratch
     * Cell for every read.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ValueList:\n");
        Cell cell = new Cell();
        for (int ct = 0; ct < Math.min(200, size()); ct++) {
            buffer.append("    ");
            buffer.append(getValue(ct, cell));
            buffer.append("\n");
        }
        return buffer.toString();
    }

    public void clear() {
        flagsSet = false;
    }

    /**
     * Example: elements with flags 1 and 2 give 1 | 2 = 3. The result is cached, so values added
     * or replaced later are not counted until clear() or a setter runs.
     */
    public int getFlags() {
        if (flagsSet) return flags;
        flags = 0;
        int size = size();
        for (int ct = 0; ct < size; ct++) {
            Value value = getValue(ct);
            flags |= value.getFlags();
        }
        flagsSet = true;

        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
        flagsSet = true;
    }

    public boolean getFlag1() {
        return EngineUtilities.flag1(getFlags());
    }

    public boolean getFlag2() {
        return EngineUtilities.flag2(getFlags());
    }

    /**
     * getFlag2() runs first and may compute the cached flags from the elements, so the other flag
     * keeps its value while this one is replaced.
     */
    public void setFlag1(boolean flag) {
        flags = EngineUtilities.getFlags(flag, getFlag2());
        flagsSet = true;
    }

    public void setFlag2(boolean flag) {
        flags = EngineUtilities.getFlags(getFlag1(), flag);
        flagsSet = true;
    }

    /**
     * Two lists are equal when they hold the same number of values and each pair at the same index
     * compares as 0; any argument that is not a ValueList gives false.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ValueList) {
            Cell scratch1 = new Cell();
            ValueList other = (ValueList) obj;
            int end = this.size();
            if (end != other.size()) return false;
            for (int ct = 0; ct < end; ct++) {
                if (getValue(ct, scratch1).compare(other.getValue(ct)) != 0) return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Identity mapping here: index i reports source index i.
     */
    public int getSourceIndex(int index) {
        return index;
    }

}
