/*
 * Assigns short CSS-style class names to distinct cell styles while one HTML table is generated,
 * so cells that look the same share one name. HTMLCellStyle is the lookup key, and equals and
 * hashCode both cover all six of its fields. ensureFormatStored must run for a style before
 * getStyleNameForCellFormat is asked for its name. Otherwise the lookup logs a warning and returns
 * null.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a context in which an HTML file is being generated.
 * Contains bits of data that persist across the entire table generation
 */
public class HTMLContext {
	static class HTMLCellStyle {
		IPropertyObject format;
		QSpreadsheetLineStyle top;
		QSpreadsheetLineStyle bottom;
		QSpreadsheetLineStyle left;
		QSpreadsheetLineStyle right;
		Alignment.HorizontalAlignment defaultAlignment;

		HTMLCellStyle(IPropertyObject f, QSpreadsheetLineStyle _top, QSpreadsheetLineStyle _bottom, QSpreadsheetLineStyle _left,
				QSpreadsheetLineStyle _right, Alignment.HorizontalAlignment _defaultAlignment) {
			reset(f, _top, _bottom, _left, _right, _defaultAlignment);
		}

		/**
		 * Blank style: no format and no borders, with a right default alignment.
		 */
		HTMLCellStyle() {
			reset(null, null, null, null, null, Alignment.HorizontalAlignment.Right);
		}

		HTMLCellStyle(HTMLCellStyle other) {
			reset(other.format, other.top, other.bottom, other.left, other.right, other.defaultAlignment);
		}

		void reset(IPropertyObject f, QSpreadsheetLineStyle _top, QSpreadsheetLineStyle _bottom, QSpreadsheetLineStyle _left,
				QSpreadsheetLineStyle _right, Alignment.HorizontalAlignment _defaultAlignment) {
			format = f;
			top = _top;
			bottom = _bottom;
			left = _left;
			right = _right;
			defaultAlignment = _defaultAlignment;
		}

		public boolean equals(Object obj) {
			if (obj instanceof HTMLCellStyle) {
				HTMLCellStyle other = (HTMLCellStyle)obj;
				if (ObjectUtilities.equals(format, other.format) && ObjectUtilities.equals(top, other.top) && ObjectUtilities.equals(left, other.left) &&
						ObjectUtilities.equals(bottom, other.bottom) && ObjectUtilities.equals(right, other.right) &&
						ObjectUtilities.equals(defaultAlignment, other.defaultAlignment)) {
					return true;
				} else
					return false;
			} else
				return false;
		}

		/**
		 * Null fields count as 0, so a style with every field null hashes to 0.
		 */
		private int hash(Object obj) {
			if (obj == null)
				return 0;
			else
				return obj.hashCode();
		}

		/**
		 * XOR gives equal styles equal hashes. Styles whose border values are swapped between
		 * sides also collide, but equals still tells them apart.
		 */
		public int hashCode() {
			return hash(format) ^ hash(top) ^ hash(bottom) ^ hash(left) ^ hash(right) ^ hash(defaultAlignment);
		}
	}

	/**
	 * Keys are copies owned by this map, never the caller's instance.
	 */
	protected Map<HTMLCellStyle, String> styleFormatMap = new HashMap<HTMLCellStyle, String>();
	/**
	 * Next number to hand out. Names are never reused within one context.
	 */
	protected int nextStyleIndex = 1;

	public String ensureFormatStored(HTMLCellStyle cs) {
		String s = styleFormatMap.get(cs);
		if (s == null) {
			// With nextStyleIndex at 1, a new style gets "cf1" and the counter becomes 2; asking
			// again for an equal style returns "cf1".
			s = new StringBuilder("cf").append((nextStyleIndex++)).toString();
			// A copy is stored because a caller may later call reset on its instance; changing a
			// live key would leave it in the wrong hash bucket.
			styleFormatMap.put(new HTMLCellStyle(cs), s);
		}
		return s;
	}

	public String getStyleNameForCellFormat(HTMLCellStyle cs) {
		String v = styleFormatMap.get(cs);
		if (v == null) {
			Logger.getLogger(HTMLContext.class.getName()).log(Level.cWarning, "OOPS - missing cell format name");
		}
		return v;
	}

	public boolean isFormatStored(HTMLCellStyle cs) {
		String v = styleFormatMap.get(cs);
		if (v != null) {
			return true;
		} else
			return false;
	}
}
