package com.sytalin.engine.api.solver;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeRange;
import com.dornelix.general.core.api.xml.IXMLable;

/**
 * The lower or upper limit of an input range: a number, or an expression read from the model.
 */
public interface QSolverInputBound extends QHasValidity, IXMLable
{
	/**
	 * The text the bound was given as.
	 */
	String getUserString();

	public interface Factory
	{
		QSolverInputBound create( double bound );

		QSolverInputBound create( QCell cell );

		QSolverInputBound create( QNodeRange boundingRange );

		/**
		 * An expression bound parsed in the context matrix.
		 */
		QSolverInputBound create( String text, QMatrix context );
	}
}
