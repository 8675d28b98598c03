/*
 * An operand in a qualifier with a data type and an unquoted text form. Nested variants carry
 * either a literal value or a field.
 */
package com.dornelix.general.data.core.api.qualifier;

import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.IField;

public interface IQualifierExpression {
	
	public DataType getType();
	
	public String getUnquotedStringRepresentation();

	public interface Value extends IQualifierExpression {
		public Object getValue();

	}

	public interface Field<F extends IField> extends IQualifierExpression {
	
		public F getField();
	}
	
}
