/*
 * Writes a per-cell map (CellHashtable) to XML as an array laid out in the order of the matrix's
 * cell iterator, with one entry per cell and null where a cell has no value. When reading, add
 * pairs each incoming element with the next cell in that same order and keeps only non-null ones.
 * The wrapper needs the Matrix on the current XMLContext under cTableXMLContextTag when wrap is
 * called.
 */
package com.sytalin.engine.internal.matrix;

import com.sytalin.engine.internal.general.CellHashtable;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.iapi.collection.SimpleCollection;
import com.dornelix.general.core.iapi.xml.XMLObjectRefereceArrayTag;

import java.util.Iterator;

public class CellPropertiesMapTag extends XMLObjectRefereceArrayTag {

	public CellPropertiesMapTag(String localName) {
		super(localName, CellHashtable.class);
	}

	@Override
	public Object unwrap(Object iObject) {
		return ( (CellPropertiesMapWrapper) iObject).map;
	}

	@Override
	public Object wrap(Object iObject) {
		return new CellPropertiesMapWrapper((CellHashtable) iObject);
	}

	private class CellPropertiesMapWrapper<T> implements SimpleCollection<T>, Iterator<T> {

		CellHashtable<T> map;
		Matrix table;
		Iterator<Cell> iterator;

		public CellPropertiesMapWrapper(CellHashtable<T> iMap) {
			this.map = iMap;
			XMLContext context = XMLContext.getCurrentContext();
			this.table = (Matrix) context.peek(Matrix.cTableXMLContextTag);
			this.iterator = table.getCellIterator();
		}

		public void add(T iObj) {
			// When reading, there is no map yet, so one bound to this table is created on first
			// add.
			if (map == null) {
				map = new CellHashtable<T>(table);
			}
			// Elements beyond the number of cells are dropped.
			if (iterator.hasNext()) {
				Cell cell = iterator.next();
				if (iObj != null) {
					map.put(cell, iObj);
				}
			}
		}

		/**
		 * The wrapper is its own iterator, so it can be walked only once.
		 */
		public Iterator<T> iterator() {
			return this;
		}

		/**
		 * Counts every cell, not just those with entries, to match the array that is written.
		 */
		public int size() {
			return table.getCellCount();
		}

		public boolean hasNext() {
			return iterator.hasNext();
		}

		public T next() {
			return map.get(iterator.next());
		}

		public void remove() {
			throw new RuntimeException("Remove not supported on CellFormatWrapper");
		}
	}
}
