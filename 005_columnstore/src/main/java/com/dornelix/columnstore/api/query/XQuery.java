package com.dornelix.columnstore.api.query;

import com.dornelix.columnstore.api.XTable;
import com.dornelix.columnstore.internal.query.parser.Query;
import com.dornelix.columnstore.internal.query.parser.SQL;

import java.util.List;

public interface XQuery
	{
    static Factory cFactory = new Factory();

    public XTable getTable();
    public List<XExpression> getSelection();
    public XExpression getQualifier();
    public List<XGrouping> getGroupings();
    public int getStart();
    public int getLimit();


    class Factory
        {
        /**
         * Parses the full SQL text against the given table. A parse failure is thrown as
         * InvalidQueryException.
         */
        public XQuery parse(XTable table, String sql)
            throws InvalidQueryException
            {
            return SQL.parseString(table, sql);
            }


        /**
         * Convenience method for parsing a where clause
         * @param table The table to query on
         * @param whereClause The string with a valid where clause
         * @return the qualifier of the parsed query
         * @throws InvalidQueryException if the string cannot be parsed
         */
        public XExpression parseWhereClause(XTable table, String whereClause)
            throws InvalidQueryException
            {
            // The clause goes to the same parser unchanged. Only the qualifier of the resulting
            // query is returned, and everything else in it is discarded.
            Query query = SQL.parseString(table, whereClause);
            return query.getQualifier();
            }
        }
	}
