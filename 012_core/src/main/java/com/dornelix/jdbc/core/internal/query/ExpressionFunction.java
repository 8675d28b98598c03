/*
 * Represents a function call node: a function name, an optional flag written right after the
 * opening parenthesis, and either a list of argument expressions or a star marker. append writes
 * the call text. Every other tree pass (binding to the query, gathering errors, resolving names
 * and ensuring joins) is forwarded to each argument in list order.
 */
package com.dornelix.jdbc.core.internal.query;

import com.dornelix.jdbc.core.iapi.query.Expression;
import com.dornelix.jdbc.core.iapi.query.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ExpressionFunction extends Expression {
	String function;
	String flag;
	ArrayList<Expression> arguments;
	boolean star;

	public ExpressionFunction(String function, String flag, ArrayList<Expression> arguments) {
		this.function = function;
		this.flag = flag;
		this.arguments = arguments;
	}

	/**
	 * This constructor leaves arguments null, so append writes " *" in place of an argument list
	 * when star is true.
	 */
	public ExpressionFunction(String function, String flag, boolean star ) {
		this.function = function;
		this.flag = flag;
		this.star = star;
	}

	public void setQuery(Query query) {
		super.setQuery(query);
		if ( arguments != null ) {
			for ( Iterator<Expression> it = arguments.iterator(); it.hasNext(); )
				it.next().setQuery(query);
		}
	}

	/**
	 * Example: function COUNT with flag DISTINCT and one argument rendering " x" gives "
	 * COUNT(DISTINCT x )"; with a null flag, no arguments and star set, it gives " COUNT( * )".
	 */
	public void append(StringBuffer out) {
		out.append(' ');
		out.append(function);
		out.append("(");
		if (flag != null)
			out.append(flag);
		// A non-null argument list wins over the star marker, and an empty list renders as "()"
		// with only the closing space.
		if ( arguments != null ) {
			int size = arguments.size();
			for ( int ct = 0; ct < size; ct++ ) {
				if (ct > 0)
					out.append(",");
				arguments.get(ct).append(out);
			}
		}
		else if ( star ) {
			out.append(" *");
		}
		out.append(" )");
	}

	public void gatherErrors(Collection<String> errors) {
		if ( arguments != null ) {
			for ( Iterator<Expression> it = arguments.iterator(); it.hasNext(); )
				it.next().gatherErrors(errors);
		}
	}

	public void resolveNames() {
		if ( arguments != null ) {
			for ( Iterator<Expression> it = arguments.iterator(); it.hasNext(); )
				it.next().resolveNames();
		}
	}

	public void insureJoins() {
		if ( arguments != null ) {
			for ( Iterator<Expression> it = arguments.iterator(); it.hasNext(); )
				it.next().insureJoins();
		}
	}
}
