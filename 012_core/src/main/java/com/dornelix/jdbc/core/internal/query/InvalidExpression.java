/*
 * Holds raw text as an expression node. append echoes the text after a space, and gatherErrors
 * always adds exactly one formatted error that contains it, while the name and join passes do
 * nothing.
 */
package com.dornelix.jdbc.core.internal.query;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.jdbc.core.iapi.query.Expression;

import java.util.Collection;

public class InvalidExpression extends Expression {
	String string;
	
	public InvalidExpression(String string) {
		this.string = string;
	}

	public void append(StringBuffer out)
	{
		out.append(" ");
		out.append(string);
	}

	public void insureJoins() {
	}

	public void gatherErrors(Collection<String> errors) {
		errors.add(Printf.format(Messages.getString("InvalidExpression1"), new Object[]{string}));
	}

	public void resolveNames() {
	}

}
