/*
 * Presents a multi-axis matrix as a flat table that can be read by cursor or by random access.
 * Each non-measure category becomes a text column holding item names, and each measure item
 * becomes a value column; with no measure category, one extra value column follows the categories.
 * A row index is decoded as a mixed-radix number over the non-measure categories, with the first
 * category varying fastest. nextRecord must succeed before getColumn is called, and rewind
 * restarts the cursor.
 */
package com.sytalin.datalink.core.internal.source.matrix;

import com.sytalin.datalink.core.iapi.DataLink;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.ITwoDimensionalData;

import java.util.Date;
import java.util.Iterator;

public class MatrixData implements ITwoDimensionalData
{
	String id;
	QInternalMatrix table;
	QInternalCategory measureCategory;
	XCoordinate.Mutable coordinate;
	/**
	 * Left at Integer.MAX_VALUE when there is no measure category, so getColumnName never shifts
	 * an index past it.
	 */
	int measureAxis;
	/**
	 * A value of -1 means no record has been read yet.
	 */
	int currentRow = -1;

	public MatrixData(String id, QInternalMatrix table, QInternalCategory measureCategory)
	{
		this.id = id;
		this.table = table;
		this.measureCategory = measureCategory;
		coordinate = XCoordinate.cFactory.createMutable(table.getArity());

		if (measureCategory != null)
		{
			measureAxis = table.getAxisOf(measureCategory);
		}
		else
		{
			measureAxis = Integer.MAX_VALUE;
		}
	}

	public String getColumnName(int column)
	{
		if (column < table.getCategories().size() - (measureCategory == null ? 0 : 1))
		{
			// Skips the measure category's axis. For example, with measureAxis 1, column 1 maps to
			// category 2.
			if (column >= measureAxis)
			{
				column++;
			}

			return table.getCategoryAt(column).getName();
		}

		if (measureCategory == null)
		{
			return Messages.getString("MatrixData0"); //$NON-NLS-1$
		}

		column -= table.getCategories().size()-1;

		return measureCategory.getItemAt(column).getName();
	}

	public int getRowCount()
	{
		// For example, with categories of 3 and 4 items and a measure of 2 items, 24 cells give 12
		// rows.
		return table.getCellCount() / (measureCategory == null ? 1 : measureCategory.getItemCount());
	}

	public int getColumnCount()
	{
		if (measureCategory == null)
		{
			return table.getCategories().size() + 1;
		}

		int cc = ((table.getCategories().size() - 1) + measureCategory.getItemCount());

		return cc;
	}

	public DataType getType(int column)
	{
		if (measureCategory != null && column >= table.getCategories().size()-1)
		{
			column -= table.getCategories().size()-1;

			// The column's type comes from a property keyed by id on the measure item; without
			// that property the column is text.
			String value = DataLink.getProperty(measureCategory.getItemAt(column), XAnonymousProperty.cFactory.get(id, String.class, true, false));

			if (value == null)
			{
				return DataType.String;
			}

			return DataType.getDataType(value);
		}

		return DataType.String;
	}

	public void dispose() { }

	public Object getColumn(int offset) 
	{
		// This fails before the first nextRecord call and after nextRecord has returned false.
		if (currentRow < 0 || currentRow >= getRowCount())
		{
			throw new IllegalStateException("Invalid current record at row index " + currentRow); //$NON-NLS-1$
		}
		
		QValue value = getValue(currentRow, offset);
		if (value.isEmpty())
		{
			return null;
		}
		
		DataType type = getType(offset);
		switch (type)
		{
		case Integer:
		case Double:
		{
			return value.getNumberValue();		
		}
		case Date:
		case DateTime:
		{
			// Non-numeric date cells yield null rather than an error.
			if (value.isNumber())
			{
				return new Date(SubxDateTime.convertSytalinDateToMillis(value.getNumberValue()));
			}
			return null;
		}
		case String:
		{
			return value.getStringRepresentation();
		}
		default:
		{
			return null;
		}
		}
	}

	public boolean nextRecord()
	{
		currentRow++;

		if (currentRow < getRowCount())
		{
			return true;
		}
				
		return false;		
	}

	public void rewind() 
	{ 
		currentRow = -1;
	}

	public QValue getValue(int row, int column)
	{
		if (column < table.getCategories().size() - (measureCategory == null ? 0 : 1))
		{
			Iterator <? extends QInternalCategory> iterator = table.getCategories().iterator();

			int col = 0;
			QInternalCategory c = null;
			while (iterator.hasNext())
			{
				c = iterator.next();

				// The measure axis takes no part in row decoding.
				if (c == measureCategory) continue;

				if (col == column)
				{
					// For example, with A of 3 items and B of 4, row 7 gives A item 7%3=1 and B
					// item (7/3)%4=2.
					row %= c.getItemCount();
					break;
				}

				row /= c.getItemCount();

				col++;
			}

			return QInternalValueFactory.cInstance.createStringValue(c.getItemAt(row).getName());
		}

		column -= table.getCategories().size() - 1;

		Iterator <? extends QInternalCategory> iterator = table.getCategories().iterator();

		int axis = 0;

		while (iterator.hasNext())
		{
			QInternalCategory c = iterator.next();

			if (c == measureCategory)
			{
				// Within the value columns, the column index selects the measure item directly.
				coordinate.setDimensionValue(axis, column);
			}
			else
			{
				coordinate.setDimensionValue(axis, row % c.getItemCount());	
				row /= c.getItemCount();
			}

			axis++;
		}

		// The shared coordinate is overwritten on every call.
		return table.getCell(coordinate);
	}

}
