package com.dornelix.jdbc.driver.scrollable;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * Read-only, scroll-insensitive ResultSet that keeps no copy of the rows: it reads forward
 * through the source result and, to move back, runs the query again and reads forward to the
 * row. Only the current row's values are held. The row count is learnt the first time the source
 * runs out, or when a move counts from the end.
 */
public class ScrollableEmulationResultSetNet extends ScrollableEmulationResultSetDisk
{
	private final QueryRepeater repeater;
	/**
	 * Zero-based index of the row the source result stands on; -1 before the first, MAX_VALUE
	 * once it ran out.
	 */
	private int sourceIndex = -1;
	/**
	 * -1 until known.
	 */
	private int rowCount = -1;

	public ScrollableEmulationResultSetNet( final ScrollableEmulationStatement statement, final QueryRepeater repeater ) throws SQLException
	{
		super( statement, repeater.getResults() );
		this.repeater = repeater;
	}

	/**
	 * Row numbers are one-based; negative ones count back from the end (-1 is the last row).
	 */
	@Override
	public boolean absolute( int row ) throws SQLException
	{
		if( row < 0 )
			row = getRowCount() + row + 1;
		if( row <= 0 )
		{
			beforeFirst();
			return false;
		}
		final int target = row - 1;
		if( rowCount >= 0 && target >= rowCount )
		{
			afterLast();
			return false;
		}
		if( target == rowIndex )
			return true;
		lastColumnRead = -1;
		if( target < sourceIndex )
		{
			rs.close();
			rs = repeater.getResults();
			sourceIndex = -1;
		}
		while( sourceIndex < target )
		{
			if( !rs.next() )
			{
				rowCount = sourceIndex + 1;
				sourceIndex = Integer.MAX_VALUE;
				afterLast();
				return false;
			}
			sourceIndex++;
		}
		for( int ct = 0; ct < rowData.length; ct++ )
			rowData[ct] = rs.getObject( ct + 1 );
		rowIndex = target;
		return true;
	}

	/**
	 * Reads to the end of the source the first time.
	 */
	private int getRowCount() throws SQLException
	{
		if( rowCount < 0 )
		{
			while( rs.next() )
				sourceIndex++;
			rowCount = sourceIndex + 1;
			sourceIndex = Integer.MAX_VALUE;
		}
		return rowCount;
	}

	@Override
	public void afterLast() throws SQLException
	{
		rowIndex = getRowCount();
		Arrays.fill( rowData, null );
	}

	@Override
	public boolean isAfterLast() throws SQLException
	{
		return rowIndex >= 0 && getRowCount() > 0 && rowIndex >= rowCount;
	}

	@Override
	public boolean isLast() throws SQLException
	{
		return rowIndex >= 0 && rowIndex == getRowCount() - 1;
	}

	@Override
	public void close() throws SQLException
	{
		rs.close();
	}
}
