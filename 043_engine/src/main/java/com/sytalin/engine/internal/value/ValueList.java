/*
 * Abstract base for ordered lists of engine values; subclasses supply get, size and duplicate. The
 * OR of every element's flags is computed lazily and cached, and the setters and clear() overwrite
 * or drop that cache. Equality uses each element's compareTo, and the hash is built from the size
 * and the element hashes.
 */
package com.sytalin.engine.internal.value;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.iapi.EngineUtilities;
import com.dornelix.general.core.api.Comparison;
import com.dornelix.general.core.iapi.collection.Searchable;

import java.util.AbstractList;

public abstract class ValueList extends AbstractList<QValue> implements Searchable<Value>, QValueList
{
	/**
	 * True once flags holds a computed or explicitly set value; until then getFlags() walks the
	 * elements.
	 */
	boolean flagsSet = false;
	int flags;

	public abstract ValueList duplicate();
	
	@Override
	public abstract Value get(int index);

	/**
	 * Returns cEmpty for an empty list, where getFirstValue() throws EmptyValueListException.
	 */
	@Override
	public Value getSafeFirstValue()
	{
		if (isEmpty()) {
			return ValueFactory.cEmpty;
		}
		return this.get(0);
	}

	@Override
	public Value getFirstValue()
	{
		if (isEmpty()) {
			throw new EmptyValueListException();
		}
		return this.get(0);
	}

	@Override
	public Comparison compareAt(int index, Value other)
	{
		return compareAt(index, other, true);
	}

	/**
	 * other must be a Value or a ClassCastException is thrown. Only a compare result of exactly 1
	 * maps to GreaterThan, so any other nonzero result, such as 2, maps to LessThan.
	 */
	public Comparison compareAt(int index, Object other, boolean caseSensitive)
	{
		Value value = (Value)other;
		Value thisValue = get(index);
		int comp = thisValue.compare(value, caseSensitive);
		if (comp == 0) {
			return Comparison.EqualTo;
		} else if (comp == 1) {
			return Comparison.GreaterThan;
		} else {
			return Comparison.LessThan;
		}
	}

	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("ValueList:\n");	// DEBUG //$NON-NLS-1$
		// At most the first 200 elements are printed.
		for (int ct = 0; ct < Math.min(200, size()); ct++) {
			buffer.append("    ");		// DEBUG //$NON-NLS-1$
			buffer.append(get(ct));
			buffer.append("\n");		// DEBUG //$NON-NLS-1$
		}
		return buffer.toString();
	}

	/**
	 * Only the cached flags are dropped; the elements stay in the list.
	 */
	@Override @Deprecated
	public void clear()
	{
		flagsSet = false;
	}
	
	/**
	 * ORs every element's flags, so elements with flags 1 and 2 give 3. The result is reused until
	 * clear() or a setter replaces it.
	 */
	public int getFlags()
	{
		if (flagsSet) {
			return flags;
		}
		flags = 0;
		int size = size();
		for (int ct = 0; ct < size; ct++) {
			Value value = get(ct);
			flags |= value.getFlags();
		}
		flagsSet = true;
		return flags;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
		flagsSet = true;
	}
	
	public boolean getFlag1()
	{
		return EngineUtilities.flag1(getFlags());
	}
	
	public boolean getFlag2()
	{
		return EngineUtilities.flag2(getFlags());
	}
	
	/**
	 * Keeps the current second flag, which may first be computed from the elements.
	 */
	public void setFlag1(boolean flag)
	{
		flags = EngineUtilities.getFlags(flag, getFlag2());
		flagsSet = true;
	}
	
	public void setFlag2(boolean flag)
	{
		flags = EngineUtilities.getFlags(getFlag1(), flag);
		flagsSet = true;
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		final int size = this.size();
		result = prime * result + size;
		for (int i = 0; i < size; i++) {
			result = prime * result + this.get(i).hashCode();
		}
		return result;
	}

	/**
	 * Elements count as equal when compareTo returns 0, and an object that is not a ValueList is
	 * never equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof ValueList) {
			ValueList other = (ValueList)obj;
			int end = size();
			if (end != other.size()) {
				return false;
			}
			for (int ct = 0; ct < end; ct++) {
				if (get(ct).compareTo(other.get(ct)) != 0) {
					return false;
				} 
			}
			return true;
		}
		return false;
	}
	/**
	 * Returns the index in the source data for the passed in index.
	 * This list maps every index to itself.
	 */
	public int getSourceIndex(int index)
	{
		return index;
	}

	/**
	 * ValueListFactory.sorted sorts in place only when this returns true, and wraps the list in a
	 * sorted view otherwise.
	 */
	public boolean canSort()
	{
		return true;
	}
	
	public CachingPreference getCachingPreference()
	{
		return CachingPreference.NORMAL;
	}
}
