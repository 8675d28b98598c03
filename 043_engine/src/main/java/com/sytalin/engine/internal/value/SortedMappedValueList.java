/*
 * The constructor fills map with 0..n-1 and stable-sorts those indices by comparing the source
 * values they point at. get and getSourceIndex then turn a sorted position into a source position.
 * Size, flags and singleton status come straight from the source, and clear is refused.
 */
package com.sytalin.engine.internal.value;

import com.sytalin.engine.api.QValue;

import it.unimi.dsi.fastutil.ints.IntArrays;

import java.util.Comparator;
import java.util.stream.IntStream;

/**
 *
 * A class for sorting an existing ValueList without modifying it,
 * by keeping a map from sorted indices to source indices.
 *
 */
public class SortedMappedValueList extends ValueList {
	private ValueList source;
	/**
	 * Position i holds the source index of the i-th value in sorted order; for example source [3,
	 * 1, 2] gives map [1, 2, 0], so get(0) returns source.get(1).
	 */
	private int[] map;
	private Comparator<? super QValue> comparator = null;

	public SortedMappedValueList(ValueList pSource) {
		this(pSource, null);
	}

	public SortedMappedValueList(ValueList pSource, Comparator<? super QValue> comparator) {
		source = pSource;
		this.comparator = comparator;
		map = IntStream.range(0, source.size()).toArray();
		sort(comparator);
	}

	@Override
	public int size() {
		return source.size();
	}

	@Override
	public int getCapacity() {
		return source.size();
	}

	@Override
	public ValueList duplicate() {
		// The copy re-sorts from the same source with the remembered comparator rather than
		// copying map.
		return new SortedMappedValueList(source, comparator);
	}

	@Override
	public void sort(Comparator<? super QValue> comparator) {
		this.comparator = comparator;
		if (comparator == null) {
			// With no comparator the values' own compare is used, which is case-sensitive and
			// treats near-equal numbers as ties; the stable sort keeps tied values in source
			// order.
			IntArrays.stableSort(map, (x, y) -> source.get(x).compare(source.get(y)));
		} else {
			IntArrays.stableSort(map, (x, y) -> comparator.compare(source.get(x), source.get(y)));
		}
	}

	@Override
	public int getSourceIndex(int anIndex) {
		return map[anIndex];
	}

	@Override
	public boolean isSingleton() {
		return source.isSingleton();
	}

	@Override
	public Value get(int index) {
		return source.get(map[index]);
	}

	@Override
	public void clear() {
		throw new RuntimeException("Can't set values in a SortedMappedValueList");
	}

	@Override
	public int getFlags() {
		return source.getFlags();
	}
}
