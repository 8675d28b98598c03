/*
 * A binary term that joins a left and a right term with one AND or OR operator.
 */
package com.dornelix.general.data.core.api.qualifier;

import java.util.List;

public interface IQualifierLogicalTerm extends IQualifierTerm{

	LogicalOperator getOperator();

	@Override
	List<? extends IQualifierTerm> getTerms();

	IQualifierTerm getRightHandTerm();

	IQualifierTerm getLeftHandTerm();
}
