package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;

import java.lang.reflect.Method;
import java.util.List;

/**
 * For extended scalar functions, implement this interface to provide
 * the signature, name, Cardinality, Min, and Max.
 */
public interface IExtendedScalar
	{
   /**
    * Cardinality and bounds are computed from the argument expressions, so one function can report
    * different values for different arguments.
    */
   int getCardinality(final List<XExpression> arguments);
   Object getMin(final List<XExpression> arguments);
   Object getMax(final List<XExpression> arguments);

   String getName();

   /**
    * @return a static method that provides the signature
    */
   Method getMethod();
	}
