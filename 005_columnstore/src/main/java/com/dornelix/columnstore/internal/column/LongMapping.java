/*
 * Assigns each distinct long the order in which it was first added (0, 1, 2...), using linear
 * probing over parallel key and index arrays where index -1 marks an empty slot. getInverseMap
 * turns indices back into values.
 */
package com.dornelix.columnstore.internal.column;

import java.util.Arrays;

public class LongMapping {
	long[] keys;
	int[] values;
	int size = 0;

	public LongMapping() {
		this(256);
	}

	private LongMapping(int capacity) {
		keys = new long[capacity];
		values = new int[capacity];
		Arrays.fill(values, -1);
	}

	public int size() {
		return size;
	}

	public boolean contains(long key) {
		if (values[findSlot(key)] != -1) {
			return true;
		} else {
			return false;
		}
	}

	private int findSlot(long key) {
		int length = keys.length;
		// Folds the high 32 bits into the low ones, then masks, which requires a power-of-two
		// capacity; starting at 256 and doubling keeps it one.
		int offset = (int) ((key ^ (key >>> 32))) & (length - 1);

		while(values[offset] != -1 && keys[offset] != key) {
			offset++;
			if (offset == length) {
				offset = 0;
			}
		}

		return offset;
	}

	public boolean add(long key) {
		int slot = findSlot(key);

		if (values[slot] == -1) {
			// At capacity 256 the limit is 192, so the 193rd distinct key doubles the table to 512
			// and every stored key is re-probed.
			if (size + 1 > (keys.length / 4 * 3)) {
				long[] oldKeys = keys;
				int[] oldValues = values;

				int newSize = (oldKeys.length * 2);

				keys = new long[newSize];
				values = new int[newSize];
				Arrays.fill(values, -1);

				// Move into new arrays
				for(int ct = 0; ct < oldKeys.length; ct++) {
					long oldKey = oldKeys[ct];
					int oldValue = oldValues[ct];

					if (oldValue != -1) {
						slot = findSlot(oldKey);
						keys[slot] = oldKey;
						values[slot] = oldValue;
					}
				}

				slot = findSlot(key);
			}
			
			keys[slot] = key;
			values[slot] = size;
			size++;

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns -1 for a key that was never added.
	 */
	public int map(long value) {
		return values[findSlot(value)];
	}

	public long[] getInverseMap() {
		long[] result = new long[size];

		for(int ct = 0; ct < keys.length; ct++) {
			int value = values[ct];
			if (value != -1) {
				result[value] = keys[ct];
			}
		}

		return result;
	}
}
