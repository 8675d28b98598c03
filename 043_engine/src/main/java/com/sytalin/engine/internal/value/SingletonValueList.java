/*
 * Wraps one Value as a list of capacity one, with a null field meaning the list is empty. add
 * fills the slot only while it is empty and does so through set, which replaces the value at index
 * 0 and returns the previous one.
 */
package com.sytalin.engine.internal.value;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.formula.Messages;

import java.text.MessageFormat;

public class SingletonValueList extends ValueList {
	protected Value value;

	public SingletonValueList(Value aValue) {
		value = aValue;
	}

	@Override
	public int size() {
		return (value == null) ? 0 : 1;
	}

	@Override
	public int getCapacity() {
		return 1;
	}

	@Override
	public Value get(int index) {
		if (value == null) {
			// Emptiness is checked before the index, so get(5) on an empty list reports an empty
			// list rather than a bad index.
			throw new EmptyValueListException();
		}
		if (index != 0) {
			throw new IndexOutOfBoundsException(MessageFormat.format(Messages.getString("ValueList2"),
					Integer.valueOf(index)));
		}

		return value;
	}

	@Override
	public void add(int index, QValue elem) {
		if (value == null) {
			set(index, elem);
		} else {
			throw new UnsupportedOperationException(Messages.getString("ValueList3"));
		}
	}

	@Override
	public Value set(int index, QValue anObject) {
		Value old = value;

		if (index != 0) {
			throw new IndexOutOfBoundsException(Messages.getString("ValueList4"));
		} else {
			// The cast throws ClassCastException for a QValue that is not a Value.
			value = (Value) anObject;
		}

		return old;
	}

	@Override
	@Deprecated
	public void clear() {
		super.clear();
		value = null;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public ValueList duplicate() {
		// The copy holds the value the factory returns for the current one, not this list's own
		// field.
		return new SingletonValueList((value == null) ? null : ValueFactory.instance().createValue(value));
	}

	@Override
	public CachingPreference getCachingPreference() {
		return CachingPreference.ALWAYS;
	}
}
