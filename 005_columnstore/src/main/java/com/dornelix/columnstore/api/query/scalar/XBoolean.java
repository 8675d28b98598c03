/*
 * Query expression with a boolean value; the shared factory builds a ConstantBooleanExpression
 * from a fixed true or false.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.ConstantBooleanExpression;

public interface XBoolean extends XExpression
{
	public class Factory
	{
		public XBoolean create(boolean result)
		{
			return new ConstantBooleanExpression(result);
		}
	}
	
	public Factory cFactory = new Factory();
	
	boolean getValue();
}
