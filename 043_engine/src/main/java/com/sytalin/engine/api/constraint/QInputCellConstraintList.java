package com.sytalin.engine.api.constraint;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.constraint.CompoundConstraint;
import com.sytalin.engine.internal.constraint.ConstraintList;
import com.dornelix.general.core.api.SubxPublicCloneable;

import java.util.Collections;
import java.util.List;

/**
 * A list of constraints. Util.validate returns the message of the first constraint, in iteration
 * order, that rejects the value.
 */
public interface QInputCellConstraintList extends Iterable<QInputCellConstraint>, SubxPublicCloneable {

	public static final Factory cFactory = new Factory();

	public int size();

	public QInputCellConstraint get(int index);

	public boolean contains(QInputCellConstraint constraint);

	public QInputCellConstraintList clone();

	/**
	 *	Returns an error message if this value is rejected by this constraint list, and returns <TT>null</TT> if this value passes the test.
	 */

	public String validate(QValue value);

	/**
	 * Whether the list accepts any value: all its constraints are the no-constraint.
	 */
	public default boolean allowsAnyValue() {
		for (QInputCellConstraint constraint : this)
			if (!(constraint instanceof QNoConstraint))
				return false;
		return true;
	}

	/*
	 * Returns an error message if this string can not be converted to an appropriate value
	 * and returns null if the value succeeds the test.
	 */

	public String validate(String value);


	static class Factory {

		/**
		 * A null constraint throws NullPointerException. A CompoundConstraint is flattened into
		 * its member constraints, one level only, so a nested compound stays whole. Any other
		 * constraint becomes a one-element list.
		 */
		public QInputCellConstraintList create(QInputCellConstraint constraint) {
			if (constraint == null) {
				throw new NullPointerException();
			}
			if (constraint instanceof CompoundConstraint) {
				return create(((CompoundConstraint)constraint).getConstraints());
			}
			return create(Collections.singletonList(constraint));
		}

		public QInputCellConstraintList create(List<QInputCellConstraint> constraints) {
			return new ConstraintList(constraints);
		}

	}


	static class Util {

		/**
		 * Returns the first constraint whose class is clazz or a subclass of it. Returns null if
		 * nothing matches or the list is null.
		 */
		public static <T extends QInputCellConstraint> T getConstraint(QInputCellConstraintList constraintList, Class<T> clazz) {
			if (constraintList == null) {
				return null;
			}
			for (QInputCellConstraint constraint : constraintList) {
				if (clazz.isAssignableFrom(constraint.getClass())) {
					return clazz.cast(constraint);
				}
			}
			return null;
		}

		/**
		 * Unlike getConstraint, this method does not accept a null list, because iterating null
		 * throws NullPointerException. An empty list returns null, which means the value passes.
		 */
		public static String validate(QInputCellConstraintList constraintList, QValue value) {
			String msg;
			for (QInputCellConstraint c : constraintList) {
				if ((msg = c.validate(value)) != null) {
					return msg;
				}
			}
			return null;
		}

		/**
		 * The same first-failure rule, applied to raw text.
		 */
		public static String validate(QInputCellConstraintList constraintList, String value) {
			String msg;
			for (QInputCellConstraint c : constraintList) {
				if ((msg = c.validate(value)) != null) {
					return msg;
				}
			}
			return null;
		}

		/**
		 * True only for a non-null, non-empty list that is not a lone QNoConstraint. For example,
		 * [QNoConstraint] gives false and [QNoConstraint, X] gives true.
		 */
		public static boolean hasConstraint(QInputCellConstraintList constraints) {
			return constraints != null && constraints.size() != 0
				   && (constraints.size() > 1 || !(constraints.get(0) instanceof QNoConstraint));
		}

	}


}
