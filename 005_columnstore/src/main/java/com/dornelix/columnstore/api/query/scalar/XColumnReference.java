/*
 * Wraps a column definition so a table column can be used wherever an expression is expected; the
 * factory builds the internal ColumnReference from an XColumnDefinition.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.XColumnDefinition;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.ColumnReference;

public interface XColumnReference extends XExpression
	{
    static Factory cFactory = new Factory();

    public XColumnDefinition getColumn();


    class Factory
        {
        public XColumnReference create(XColumnDefinition column)
            {
            return new ColumnReference(column);
            }
        }


	}
