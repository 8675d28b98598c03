/*
 * Shared store of allowed-value sets for category constraints, keyed by the settings that shape a
 * set rather than by the constraint object. Constraints with the same category and the same four
 * flags share one set, built once through buildSet on the first request. Both methods are
 * synchronized on the cache, and clearCache drops the entry for the given constraint's current
 * key.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class CCache {

	/**
	 * The key reads the constraint's getters live, so changing a cached constraint's flags or
	 * category changes its key and the old entry is no longer found.
	 */
	static class ConstraintKey {

		private final CategoryConstraint constraint;

		ConstraintKey(CategoryConstraint constraint) {
			this.constraint = constraint;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (constraint.isConvertToNumbers() ? 1231 : 1237);
			result = prime * result + (constraint.isSorted() ? 1231 : 1237);
			result = prime * result + (constraint.isDynamic() ? 1231 : 1237);
			result = prime * result + (constraint.isExcludeSummary() ? 1231 : 1237);
			result = prime * result + ((constraint.getCategory() == null) ? 0 : constraint.getCategory().hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CategoryConstraint other = ((ConstraintKey) obj).constraint;
			// Categories are compared by reference here while hashCode uses their hashCode, so
			// equal but distinct category objects give different keys.
			return constraint.getCategory() == other.getCategory()
					&& constraint.isConvertToNumbers() == other.isConvertToNumbers()
					&& constraint.isDynamic() == other.isDynamic()
					&& constraint.isExcludeSummary() == other.isExcludeSummary()
					&& constraint.isSorted() == other.isSorted();

		}

	}

	private Map<ConstraintKey, Set<QValue>> setCache = new HashMap<>();

	
	public synchronized Set<QValue> getValuesSet(CategoryConstraint categoryConstraint) {
		// buildSet runs only on a miss and while the lock is held.
		return setCache.computeIfAbsent(new ConstraintKey(categoryConstraint), cat -> categoryConstraint.buildSet());
	}

	public synchronized void clearCache(CategoryConstraint categoryConstraint) {
		// Removing the entry drops the set for every constraint that shares these settings.
		setCache.remove(new ConstraintKey(categoryConstraint));
	}
	
	
}
