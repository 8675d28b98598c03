/*
 * Public contract of a table stored by column. A nested factory creates a table in a directory
 * from an ITableData source or opens one that exists, and the table then answers counts, lookups
 * of unique values and queries over its columns. A query comes as a string, an XQuery object, or a
 * list of select expressions with a filter, optional groupings and a row range. The shared
 * cFactory is a Table.Factory, so callers reach the implementation only through this interface.
 */
package com.dornelix.columnstore.api;

import com.dornelix.columnstore.api.query.InvalidQueryException;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.XGrouping;
import com.dornelix.columnstore.api.query.XQuery;
import com.dornelix.columnstore.api.query.XQueryResults;
import com.dornelix.columnstore.internal.Table;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface XTable 
{
	public interface Factory 
	{
		public abstract XTable create(File directory, ITableData data) throws IOException;
		public abstract XTable open(File directory) throws IOException;
		public abstract boolean exists(File directory);
		public abstract void setThreads(int threadCount);
	}

	public static Factory cFactory = new Table.Factory();
	

	public abstract int getRowCount();
	public abstract List<? extends XColumnDefinition> getColumns();
	public abstract XColumnDefinition getColumn(String name);
	public abstract File getDirectory();
	public abstract int count(XExpression groupExpression);
	public abstract List<Object> getUniqueValues(XExpression selectExpression, XExpression filterExpression, int maximumUnique, boolean includeNull);
	/**
	 * Only the string form is declared to throw InvalidQueryException, so parse errors come out
	 * here and not from the object forms.
	 */
	public abstract XQueryResults query(String queryString) throws InvalidQueryException;
	public abstract XQueryResults query(XQuery query);
	public abstract XQueryResults query(List<? extends XExpression> selectExpressions, XExpression filterExpression);
	public abstract XQueryResults query(List<? extends XExpression> selectExpressions, XExpression filterExpression, int startRow, int endRow);
	public abstract XQueryResults query(List<? extends XExpression> selectExpressions, XExpression filterExpression, List<XGrouping> groupings);
	public abstract XQueryResults query(List<? extends XExpression> selectExpressions, XExpression filterExpression, List<XGrouping> groupings, int startRow, int endRow);
	public abstract void join(String leftColumnName, String rightColumnName, ITableData tableData) throws IOException;
	
}
