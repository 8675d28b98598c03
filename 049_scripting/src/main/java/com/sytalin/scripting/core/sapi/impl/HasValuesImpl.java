/*
 * Converts between spreadsheet cells and plain Java objects for scripts. getValues walks a range
 * in the matrix's iteration order and converts each cell through the private getValue. setValues
 * turns its argument into a list and writes the whole range inside one IValueSetter callback.
 * setValue writes a single cell directly. Dates and Calendars are stored as Sytalin date numbers.
 * A stored number reads back as a Date only when the cell's number format is a standard date-time
 * format.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValue;
import com.sytalin.scripting.core.sapi.SList;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.math.SubxDateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HasValuesImpl {

	@SuppressWarnings("unchecked")
	public static List<Object> getValues(final QInternalFullProjection projection, XRange  range){
		// Pre-sized to the number of cells the range covers, so the list holds one entry per
		// visited coordinate.
		List<Object> values = new ArrayList<Object>((int) range.getVolume());
		// Uses the matrix's own iteration order, the same order setValues uses when it cycles its
		// list. Values read here therefore line up with the positions they were written to.
		for (XCoordinate coordinate : range.iterator(projection.getMatrix().getIterationOrder())) {
			QCell cell = projection.getMatrix().getCell(coordinate);
			QValue value = cell.getValue();
			values.add(getValue(projection, value, coordinate));
		}
		return values;		
	}

	
	/**
	 * Accepts a java List, a script SList, or any single value. A single value is wrapped in a
	 * one-element list, so it fills every cell of the range.
	 */
	public static void setValues(final QInternalProjection projection, final XRange range, Object value){
		final List<?> list;
		if(value instanceof List) {
			list = (List<?>) value;
		}else if(value instanceof SList) {
			list = ((SList) value).asList();
		}else {
			list = Collections.singletonList(value);
		}

		// All writes go through the context inside one IValueSetter callback, so the matrix gets
		// the whole range as one batch rather than one cell at a time as in setValue.
		projection.getMatrix().setValues(
			new IValueSetter() {

				@Override
				public void setValues(IValueSetter.QContext context)
				{
					int idx = 0;
					for(XCoordinate coordinate:range.iterator(projection.getMatrix().getIterationOrder())) {
						// Values repeat when the list is shorter than the range: [1, 2] over five
						// cells writes 1, 2, 1, 2, 1. An empty list empties every cell.
						Object value = list.isEmpty() ? null : list.get((idx++)%list.size());
						// Dates and Calendars become Sytalin date numbers. A null element fails
						// every instanceof test and reaches the null branch, which empties the
						// cell.
						if(value instanceof java.util.Date) {
							context.setValue(coordinate, SubxDateTime.convertMillisToSytalinDate(((java.util.Date)value).getTime()));
						}else if(value instanceof java.util.Calendar) {
							context.setValue(coordinate, SubxDateTime.convertMillisToSytalinDate(((java.util.Calendar)value).getTimeInMillis()));
						}else if(value instanceof Number) {
							context.setValue(coordinate, ((Number)value).doubleValue());
						}else if (value == null) {
							context.setEmpty(coordinate);
						}else {
							context.setValue(coordinate, value.toString());
						}
					}
				}
			}
		);
	}

    
    /**
     * Applies the same conversion rules as setValues, but sets one cell through the cell's own
     * setters, with no batch callback.
     */
    public static void setValue(final QInternalProjection projection, final XCoordinate coordinate, Object value) {
        if(value instanceof java.util.Date) {
            projection.getMatrix().getCell(coordinate).setNumberValue(SubxDateTime.convertMillisToSytalinDate(((java.util.Date)value).getTime()));
        }else if(value instanceof java.util.Calendar) {
            projection.getMatrix().getCell(coordinate).setNumberValue(SubxDateTime.convertMillisToSytalinDate(((java.util.Calendar)value).getTimeInMillis()));
        }else if(value instanceof Number) {
            projection.getMatrix().getCell(coordinate).setNumberValue(((Number)value).doubleValue());
        }else if (value == null) {
            projection.getMatrix().getCell(coordinate).setEmptyValue();
        }else {
            projection.getMatrix().getCell(coordinate).setStringValue(value.toString());
        }
    }

	
	
	/**
	 * Reads the cell at the coordinate and hands its value to the shared conversion, keeping the
	 * coordinate so the cell's number format can be looked up.
	 */
	public static Object getValue(QInternalFullProjection view, XCoordinate coordinate) {
		QCell cell = view.getMatrix().getCell(coordinate);
		return getValue(view, cell.getValue(), coordinate);
	}
	

	@SuppressWarnings("unchecked")
	private static Object getValue(QInternalFullProjection view, QValue value, XCoordinate coordinate){
		if(value.isString()) {
			return value.getStringValue();
		}else if(value.isError()) {
			return value.getErrorValue();
		}else if(value.isNumber()) {
			INumberFormat numberFormat = view.getCellFormatPropertyFor(QSingleCellFormat.numberFormat, coordinate);
			if(numberFormat instanceof XStandardNumberFormat && ((XStandardNumberFormat)numberFormat).isDateTime()) {
				return new Date(SubxDateTime.convertSytalinDateToMillis(value.getNumberValue()));
			}else {
				return value.getNumberValue();
			}	
		}else{
			return null;
		}
    }
}
