/*
 * Reads and writes an IntegerHashtable keyed by cell offset as a flat sequence with one slot per
 * matrix cell, in the order the current projection's cell iterator gives. The wrapper takes that
 * projection from the XMLContext, so one must be pushed under the projection tag before wrap is
 * called.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.iapi.QInternalCell;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.iapi.collection.IntegerHashtable;
import com.dornelix.general.core.iapi.collection.SimpleCollection;
import com.dornelix.general.core.iapi.xml.XMLObjectRefereceArrayTag;

import java.util.Iterator;

public class CellFormatMapTag extends XMLObjectRefereceArrayTag {

	public CellFormatMapTag(String name) {
		super(name, IntegerHashtable.class);
	}

	public Object unwrap(Object object) {
		return ((CellFormatMapWrapper) object).map;
	}

	public Object wrap(Object object) {
		return new CellFormatMapWrapper((IntegerHashtable<Object>) object);
	}

	private class CellFormatMapWrapper implements SimpleCollection<Object>, Iterator<Object> {

		IntegerHashtable<Object> map;
		
		QInternalFullProjection view;
		
		Iterator<? extends QInternalCell> iterator;
		
		CellFormatMapWrapper(IntegerHashtable<Object> map) {
			this.map = map;
			view = (QInternalFullProjection) XMLContext.getCurrentContext().peek(QInternalFullProjection.cProjectionXMLContextTag);
			iterator = view.getMatrix().getCellIterator();
		}
		
		/**
		 * Each item, null or not, uses up the next cell; nulls store nothing, and items past the
		 * last cell are dropped.
		 */
		public void add(Object item) {
			if (map == null) {
				map = new IntegerHashtable<Object>(15); 
			}
			if (iterator.hasNext()) {
				QInternalCell cell = iterator.next();
				if (item != null) {
					map.put(cell.getOffset(), item);
				}
			}
		}

		/**
		 * Returns itself and shares the one cell iterator with add, so a wrapper supports a single
		 * pass.
		 */
		public Iterator<Object> iterator() {
			return this;
		}
		
		public int size() {
			return view.getMatrix().getCellCount();
		}
		
		public boolean hasNext() {
			return iterator.hasNext();
		}
		
		public Object next() {
			return map.get(iterator.next().getOffset());
		}
		
		public void remove() {
			throw new RuntimeException("Remove not supported on CellFormatWrapper");
		}

	}
	

}
