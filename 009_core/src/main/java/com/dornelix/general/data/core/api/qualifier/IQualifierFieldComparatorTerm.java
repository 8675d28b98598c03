/*
 * A leaf term that compares a field, through a comparator, against a value, with left-hand and
 * argument expressions. QualifierBuilder refers to leaves by their 1-based list position.
 */
package com.dornelix.general.data.core.api.qualifier;

import com.dornelix.general.data.core.api.IField;

import java.util.List;

public interface IQualifierFieldComparatorTerm<F extends IField> extends IQualifierTerm {

	public QualifierComparator getComparator();

	public void setComparator(QualifierComparator comparator);

	public F getField();

	public void setField(F field);

	public IQualifierExpression getLHS();

	public List<? extends IQualifierExpression> getArguments();
	
	public Object getValue();
	public void setValue(Object value);
}
