package com.sytalin.engine.api.solver;

import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.xml.IXMLable;

/**
 * A relation between input cells, constants or ranges that a solution must keep, such as
 * "Sheet1::A &lt;= 10".
 */
public interface QSolverConstraint extends QHasValidity, IXMLable
{
	public interface Factory
	{
		QSolverConstraint create( String expressionForm, QModel model );

		QSolverConstraint create( QExpression expression );
	}
}
