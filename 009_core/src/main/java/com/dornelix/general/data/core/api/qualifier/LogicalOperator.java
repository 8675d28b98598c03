/*
 * Operators that join two terms. QualifierBuilder parses and prints their names.
 */
package com.dornelix.general.data.core.api.qualifier;

public enum LogicalOperator {
	AND,
	OR;
}
