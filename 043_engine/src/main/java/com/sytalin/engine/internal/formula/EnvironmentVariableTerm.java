/*
 * A term that reads a named variable from the expression context's environment each time it is
 * evaluated, producing the stored value list or an error value when the variable is unset.
 * Activation looks up the environment and subscribes a weakly held listener; deactivation
 * unsubscribes and clears the reference, so evaluation is only valid between the two. A change to
 * a variable whose name matches ignoring case posts a deferred recalculation. The term is written
 * as "$" followed by the variable name.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.formula.term.QEnvironmentVariableTerm;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.Environment;
import com.sytalin.engine.iapi.formula.IFormulaVisitor;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.Collection;

/**
 * A term whose value is looked up in the environment
 */
public class EnvironmentVariableTerm extends Term implements QEnvironmentVariableTerm {

	public static class Factory extends GenericFactory<QEnvironmentVariableTerm> implements QEnvironmentVariableTerm.Factory {

		public Factory() {
			super(EnvironmentVariableTerm.class);
		}

		public QEnvironmentVariableTerm create(String name) {
			return new EnvironmentVariableTerm(name);
		}
	}

	public static EnvironmentVariableTerm.Factory cFactory = new EnvironmentVariableTerm.Factory();

	String variable;

	Environment environment;

	QEnvironment.Listener listener = new QEnvironment.ListenerAdapter() {

		public void environmentVariableChanged(QEnvironment sender, final String name) {
			// The comparison ignores case, so a term for "$Path" also reacts to a change of
			// "PATH".
			if (variable.equalsIgnoreCase(name)) {
				// The recalculation is posted as an after-change action instead of running inside
				// the notification.
				new InsignificantAfterChange() {

					@Override
					public void after() {
						context.recalculate();
					}
				}.post();
			}
		}
	};

	public EnvironmentVariableTerm(String name) {
		// The name must not be null, or intern throws.
		variable = name.intern();
	}

	@Override
	void deactivate(ExpressionContext formula) {
		super.deactivate(formula);
		// The null check lets deactivate run even when activate never completed.
		if (environment != null)
			environment.removeListener(WeakReferenceListener.create(listener));
		environment = null;
	}

	@Override
	void activate() throws TermException {
		super.activate();
		environment = (Environment) context.getEnvironment();
		environment.addListener(WeakReferenceListener.create(listener));
	}

	@Override
	protected void printTree(StringBuffer sb, int level) {
		indent(sb, level);
		sb.append('$');
		sb.append(variable);
		sb.append('\n');
	}

	@Override
	public String generateTermString() {
		return '$' + variable;
	}

	public String getVariable() {
		return variable;
	}

	@Override
	protected XCoordinate calculateInterestVector() {
		return sCacheAllMarker;
	}

	@Override
	public ValueList evaluateSlice(XCoordinate slice) {
		final Object o = environment.get(variable);
		ValueList list;
		// An unset variable yields an error value with an empty message; any value that is set
		// must be a ValueList, or the cast throws.
		if (o == null) {
			list = ValueListFactory.instance().createErrorValue("");
		} else {
			list = (ValueList) o;
		}
		return listForDesiredType(list);
	}

	/**
	 * Environment variables are invisible to formula visitors.
	 */
	public void visitSlice(IFormulaVisitor visitor, XCoordinate isInSlice, boolean doActualBranches) {
		// environment variables are not reported to the visitor
	}

	public void gatherReferences(boolean onlyForeign, Collection<String> result, boolean includeOffsets) {
		// no references to report
	}

}
