/*
 * Declares a notifier that wraps one parsed expression inside an expression string. Its listeners
 * are told when the expression's text changes, with the old and new text. createExpression binds
 * the element to a manager's matrix and environment, and update refreshes its display.
 * ListenerAdapter's method does nothing, so subclasses override only what they need.
 */
package com.sytalin.core.iapi.document;

import com.sytalin.core.api.expression.QExpressionManager;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QExpression;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

/**
 * An expression element
 */
public interface QExpressionElement extends INotifier {
	/**
	 * Element listener
	 */
	public interface Listener extends IListener {
		void expressionDidChanged(QExpressionElement element, QExpression expression, String oldString, String newString);
	}
	
	/**
	 * Listener adapter
	 */
	public class ListenerAdapter implements Listener {
		public void expressionDidChanged(QExpressionElement element, QExpression expression, String oldString, String newString) {
		}
	}
	
	void update();
	
	QExpression getExpression();
	
	void createExpression(QExpressionManager  manager, String lhs, QEnvironment environment);
}
