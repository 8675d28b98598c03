package com.dornelix.general.core.iapi.data;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of text cells.
 */
public interface RawTextData
{
	String getValue( int row, int column );

	int getRowCount();

	int getColumnCount();

	/**
	 * A view of this grid without its first rows and columns.
	 */
	default RawTextData getSubgrid( final int skipRows, final int skipColumns )
	{
		final RawTextData data = this;
		return new RawTextData()
		{
			public String getValue( final int row, final int column )
			{
				return data.getValue( row + skipRows, column + skipColumns );
			}

			public int getRowCount()
			{
				return Math.max( 0, data.getRowCount() - skipRows );
			}

			public int getColumnCount()
			{
				return Math.max( 0, data.getColumnCount() - skipColumns );
			}
		};
	}

	/**
	 * Reads up to maxRows records (all with a negative maxRows). The grid is as wide as the widest
	 * record; shorter records read as empty strings past their end.
	 */
	static RawTextData parseFromDelimitedText( final LineReader in, final DelimitedFieldParser parser, final int maxRows ) throws IOException
	{
		final List<List<String>> rows = new ArrayList<List<String>>();
		int columns = 0;
		String line;
		while( ( maxRows < 0 || rows.size() < maxRows ) && ( line = in.readLine() ) != null )
		{
			final List<String> row = new ArrayList<String>();
			parser.reset( line, in );
			while( parser.hasNext() )
				row.add( parser.next() );
			columns = Math.max( columns, row.size() );
			rows.add( row );
		}
		final List<String> values = new ArrayList<String>( rows.size() * columns );
		for( final List<String> row : rows )
		{
			values.addAll( row );
			for( int ct = row.size(); ct < columns; ct++ )
				values.add( "" );
		}
		return new RawTextDataImpl( values, rows.size(), columns );
	}

	/**
	 * Writes one line per row, quoting the values that hold a comma, a quote, a line break or
	 * white space at either end.
	 */
	static void writeAsCSV( final RawTextData data, final PrintWriter out )
	{
		for( int row = 0; row < data.getRowCount(); row++ )
		{
			for( int column = 0; column < data.getColumnCount(); column++ )
			{
				if( column > 0 )
					out.print( ',' );
				final String value = data.getValue( row, column );
				if( value == null )
					continue;
				if( value.matches( "(?s).*[,\"\r\n].*" ) || !value.equals( value.trim() ) )
					out.print( '"' + value.replace( "\"", "\"\"" ) + '"' );
				else
					out.print( value );
			}
			out.println();
		}
	}

	/**
	 * Holds its values row by row in one list.
	 */
	class RawTextDataImpl implements RawTextData
	{
		private final List<String> values;
		private final int rowCount;
		private final int columnCount;

		public RawTextDataImpl( final List<String> values, final int rowCount, final int columnCount )
		{
			this.values = values;
			this.rowCount = rowCount;
			this.columnCount = columnCount;
		}

		public String getValue( final int row, final int column )
		{
			return values.get( row * columnCount + column );
		}

		public int getRowCount()
		{
			return rowCount;
		}

		public int getColumnCount()
		{
			return columnCount;
		}
	}
}
