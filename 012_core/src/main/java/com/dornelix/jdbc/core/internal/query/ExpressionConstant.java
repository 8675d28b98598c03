/*
 * Renders a literal SQL fragment as its own text, or as an escape sequence "{escape constant}"
 * when an escape keyword is given. It has no names to resolve, no joins to add and no errors to
 * report.
 */
package com.dornelix.jdbc.core.internal.query;

import com.dornelix.jdbc.core.iapi.query.Expression;

import java.util.Collection;

public class ExpressionConstant extends Expression {
	String constant;
	String escape;
	
	public ExpressionConstant(String constant, String escape) {
		this.constant = constant;
		this.escape = escape;
	}

	public void append(StringBuffer out)
	{
		out.append(' ');
		// Example: escape "d" and constant "'x'" render as " {d 'x'}"; with a null escape the same
		// constant renders as " 'x'".
		if ( escape != null )
		{
			out.append("{");
			out.append(escape);
			out.append(" ");
		}
		out.append(constant);
		if ( escape != null )
			out.append("}");
	}

	public void gatherErrors(Collection<String> errors) {
	}

	public void resolveNames() {
	}

	public void insureJoins() {
	}
}
