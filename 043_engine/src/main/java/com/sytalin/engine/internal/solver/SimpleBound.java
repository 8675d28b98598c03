/*
 * A bound with a fixed number, returning the same value for every slice. Equality and hashing use
 * the value's bit pattern, so NaN equals NaN but 0.0 differs from -0.0. One double XML tag stores
 * the value.
 */
package com.sytalin.engine.internal.solver;

import com.sytalin.engine.iapi.solver.QInternalSolverInputBound;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SimpleBound implements QInternalSolverInputBound
{
	private double boundValue;
	
	/**
	 * Leaves the value at 0.0 until setXMLTagValue assigns it.
	 */
	public SimpleBound() {}
	
	public SimpleBound(double bound)
	{
		this.boundValue = bound;
	}
	
	@Override
	public String getUserString()
	{
		return Double.toString(boundValue);
	}
	
	@Override
	public double getBoundValue(XCoordinate slice)
	{
		return boundValue;
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(boundValue);
		// Folds the high and low 32 bits of the value, as Double.hashCode does, matching the
		// bitwise comparison in equals.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SimpleBound other = (SimpleBound) obj;
		if (Double.doubleToLongBits(boundValue) != Double.doubleToLongBits(other.boundValue))
			return false;
		return true;
	}

	@Override
	public SimpleBound copy()
	{
		return new SimpleBound(boundValue);
	}
	
	private static final XMLTag BOUND_VALUE_TAG = XMLTagFactory.createDoubleTag("bound-value");
	
	public List<XMLTag> getXMLTags()
	{
		return Stream.of(BOUND_VALUE_TAG).collect(Collectors.toList());
	}

	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
	{
		if (tag == BOUND_VALUE_TAG) return boundValue;
		
		throw new InvalidTagException (this, tag);
	}

	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
	{
		// A value that is not a Double fails the cast, and a null value fails on unboxing.
		if (tag == BOUND_VALUE_TAG) boundValue = (Double) value;
		else throw new InvalidTagException(this, tag);
	}
}
