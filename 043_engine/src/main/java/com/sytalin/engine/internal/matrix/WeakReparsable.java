/*
 * Forwards both error-clearing calls to an ErrorExpression held only weakly; after that expression
 * is garbage-collected, either call makes the table remove this wrapper.
 */
package com.sytalin.engine.internal.matrix;

import java.lang.ref.WeakReference;

public class WeakReparsable implements ErrorExpression {

	Matrix table;
	WeakReference<ErrorExpression> reparsable;

	public WeakReparsable(Matrix table, ErrorExpression reparsable) {
		super();
		this.reparsable = new WeakReference<ErrorExpression>(reparsable);
		this.table = table;
	}

	@Override
	public void willAttemptToClearError() {
		// Read once into a local so collection cannot clear it between the check and the call.
		ErrorExpression expr = reparsable.get();
		if (expr != null) {
			expr.willAttemptToClearError();
		} else {
			table.removeReparsable(this);
		}
	}

	@Override
	public void attemptToClearError() {
		ErrorExpression expr = reparsable.get();
		if (expr != null) {
			expr.attemptToClearError();
		} else {
			table.removeReparsable(this);
		}
	}

}
