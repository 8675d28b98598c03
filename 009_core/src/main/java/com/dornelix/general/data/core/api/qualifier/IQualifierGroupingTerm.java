/*
 * A term that wraps one other term, either negated or as a plain group.
 */
package com.dornelix.general.data.core.api.qualifier;

public interface IQualifierGroupingTerm extends IQualifierTerm {

	void setGroupedTerm(
			IQualifierTerm logic);
	
	IQualifierTerm getGroupedTerm();
	boolean isNegated();
}
