/*
 * A node of a qualifier tree that reports whether it is valid and exposes its child terms.
 */
package com.dornelix.general.data.core.api.qualifier;

import java.util.List;

public interface IQualifierTerm {
	public boolean isValid();
	public List<? extends IQualifierTerm> getTerms();
}
