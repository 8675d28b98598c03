/*
 * Looks up qualifier comparators: all known ones, or those that apply to a field or a data type.
 */
package com.dornelix.general.data.core.api.qualifier;

import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.IField;

import java.util.List;

public interface IQualifierComparatorRegistry {

	List<QualifierComparator> getAllComparators();
	List<QualifierComparator> getComparators(IField field);
	List<QualifierComparator> getComparators(DataType type);
}
