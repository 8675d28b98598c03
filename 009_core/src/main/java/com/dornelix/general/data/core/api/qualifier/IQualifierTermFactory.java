/*
 * Creates the nodes of a qualifier tree for one field type and gives access to the comparator
 * registry. QualifierBuilder uses it to build grouping and logical terms while parsing.
 */
package com.dornelix.general.data.core.api.qualifier;

import com.dornelix.general.data.core.api.IField;

public interface IQualifierTermFactory<F extends IField> {
	IQualifierGroupingTerm createGroupingTerm(boolean negated);

	IQualifierLogicalTerm createLogicalTerm(IQualifierTerm lhs, LogicalOperator op,
			IQualifierTerm rhs);

	IQualifierFieldComparatorTerm<F> createFieldComparatorTerm();

	IQualifierFieldComparatorTerm<F> createFieldComparatorTerm(F field);

	IQualifierComparatorRegistry getComparatorRegistry();

}
