/*
 * Base for row-heading columns over one category. Subclasses name the column and produce a text
 * value per row. getValue then turns that text into a typed QValue according to the requested
 * DataType.
 */
package com.sytalin.datalink.core.internal.source.matrix;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.data.core.api.DataType;

import java.util.Date;

public abstract class RowHeadingColumn {

    final QInternalCategory category;

    protected RowHeadingColumn(QInternalCategory category) {
        this.category = category;
    }

    public abstract String getColumnName();

	abstract String getStringValue(int row);
	
	public QValue getValue(int row, DataType dataType) {
		String value = getStringValue(row);
		
		// String columns skip parsing and wrap the text as it is.
		if (dataType == DataType.String) {
			return QValue.cFactory.createStringValue(value);
		}
		
		// For other types the text is parsed first, and numbers become number values as doubles.
		Object val = dataType.getParser().parse(value);
		if (val instanceof Number) {
			return QValue.cFactory.createNumberValue(((Number) val).doubleValue());
		} else if (val instanceof Date) {
			// Dates are stored as numbers, converted from epoch milliseconds to the Sytalin date
			// scale.
			return QValue.cFactory.createNumberValue(SubxDateTime.convertMillisToSytalinDate(((Date)val).getTime()));
		}

		// Any other parse result, including null, yields the shared empty value.
		return QValueFactory.cEmptyValue;
	}
	
	QInternalCategory getCategory() {
		return category;
	}


}
