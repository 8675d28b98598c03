/*
 * Adds to the qualifier callbacks a hook that grouping expressions call to append their generated
 * grouping code, and redeclares addColumn with the same contract.
 */
package com.dornelix.columnstore.internal;

import com.dornelix.columnstore.api.XColumnDefinition;
import com.dornelix.columnstore.internal.query.Expression;

/**
 * Generates the grouping statements of a grouping query.
 * 
 */
public interface GroupingGenerator extends QualifierGenerator
{
	String addColumn(XColumnDefinition column);
	void appendGroupingStatement(Expression caller, String codeNodeVariable, String code, boolean extra, boolean includeExtra);
}
