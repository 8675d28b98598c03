/*
 * Supplies six comparison operators (equals, not equals and the four orderings) and answers
 * registry queries over them: all of them, those that fit a field or data type, or one by name.
 * Each comparator is built from a name key, a display label read from Messages, and the number 2.
 */
package com.dornelix.general.data.core.api.qualifier;

import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.IField;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class BasicQualifierComparators 
			implements IQualifierComparatorRegistry {
	
	public static final QualifierComparator EQUALS 
		= new QualifierComparator("EQUALS", Messages.getString("BasicQualifierComparators.Equals"), 2); 
	
	public static final QualifierComparator NOT_EQUALS 
		= new QualifierComparator("NOT_EQUALS", Messages.getString("BasicQualifierComparators.NotEquals"), 2);
	
	public static final QualifierComparator GREATER_THAN 
		= new QualifierComparator("GREATER_THAN", Messages.getString("BasicQualifierComparators.GreaterThan"), 2); 

	public static final QualifierComparator GREATER_OR_EQUAL 
		= new QualifierComparator("GREATER_OR_EQUAL", Messages.getString("BasicQualifierComparators.GreaterThanOrEqual"), 2); 

	public static final QualifierComparator LESS_THAN 
		= new QualifierComparator("LESS_THAN", Messages.getString("BasicQualifierComparators.LessThan"), 2); 

	public static final QualifierComparator LESS_OR_EQUAL 
		= new QualifierComparator("LESS_OR_EQUAL", Messages.getString("BasicQualifierComparators.LessThanOrEqual"), 2); 
	
	public BasicQualifierComparators() {
		
	}
	
	/**
	 * Builds a new fixed-size list on each call, always in the same order. The queries below
	 * filter this list.
	 */
	public List<QualifierComparator> getAllComparators() {
		return Arrays.asList(EQUALS, NOT_EQUALS, 
				GREATER_THAN, GREATER_OR_EQUAL, 
				LESS_THAN, LESS_OR_EQUAL
				);
	}
	
	public List<QualifierComparator> getComparators(IField field) {
		return getComparators(field.getType());
	}
	/**
	 * Keeps a comparator when it declares no expected type, or when its expected type equals the
	 * given one.
	 */
	public List<QualifierComparator> getComparators(final DataType type) {
		return getAllComparators().stream()
			.filter(c -> { 
					return !c.getExpectedType().isPresent() 
								|| Objects.equals(c.getExpectedType().get(), type);
			})
			.collect(Collectors.toList());
	}
	
	/**
	 * Matches names exactly and case-sensitively. Returns null, not an exception, when nothing
	 * matches.
	 */
	public QualifierComparator getComparatorByName(String name) {
		return getAllComparators().stream()
				.filter(c -> c.getName().equals(name))
				.findAny()
				.orElse(null);
	}
}
