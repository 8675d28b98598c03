/*
 * Supplies a solver input bound whose value comes from an expression parsed against a matrix and
 * evaluated per slice. If the text fails to parse, the expression stays null and the bound is
 * invalid. The bound is valid only while its expression exists and is active; referencesCell and
 * getBoundValue depend on that check. One XML tag stores the expression, and equality and hashing
 * use its text together with validity.
 */
package com.sytalin.engine.internal.solver;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalExpression;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.solver.QInternalSolverInputBound;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ExpressionBound implements QInternalSolverInputBound
{
	/**
	 * Null after a failed parse, and after the no-argument constructor until copy or
	 * setXMLTagValue assigns it; each method checks for null before using it.
	 */
	private QInternalExpression expression;
	
	public ExpressionBound()
	{
		
	}

	public ExpressionBound(String userString, QMatrix matrix)
	{
		try
		{
			// The cast and the parse both fail inside the try, so a matrix that is not a
			// QInternalMatrix also leaves the bound invalid instead of throwing.
			expression = ((QInternalMatrix)matrix).parseExpression(userString);
		}
		catch (Exception e)
		{
			// A string that fails to parse leaves the bound without an expression, i.e. invalid
		}
	}
	
	@Override
	public void deactivate()
	{
		// Skips null and inactive expressions, so deactivating an invalid bound does nothing.
		if (isValid()) expression.release();
	}
	
	@Override
	public boolean isValid()
	{
		return expression != null && expression.isActive();
	}
	
	//TODO: come up with meaningful strings
	@Override
	public List<String> whyNotValid()
	{
		return new ArrayList<>();
	}
	
	@Override
	public boolean referencesCell(QCell cell)
	{
		return isValid() && expression.referencesCell(cell);
	}
	
	@Override
	public String getUserString()
	{
		// Returns "" rather than null, so equals and hashCode never meet a null string; two bounds
		// without expressions therefore compare equal.
		return expression == null ? "" : expression.getExpressionString();
	}
	
	@Override
	public double getBoundValue(XCoordinate slice)
	{
		// Callers must check isValid first, because an invalid bound throws rather than returning
		// a default.
		if (!isValid()) throw new RuntimeException("Cannot get a bound value for an invalid bound");
		return expression.evaluate(slice).getNumberValue();
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.getUserString() == null) ? 0 : this.getUserString().hashCode());
		// Uses the same 1231/1237 constants as Boolean.hashCode, keeping the hash consistent with
		// equals, which also compares validity.
		result = prime * result + (this.isValid() ? 1231 : 1237);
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
		ExpressionBound other = (ExpressionBound) obj;
		// The same text with one active and one inactive expression gives unequal bounds.
		return Objects.equals(this.getUserString(), other.getUserString()) && this.isValid() == other.isValid();
	}

	@Override
	public ExpressionBound copy()
	{
		ExpressionBound copy = new ExpressionBound();
		// A bound without an expression produces a copy without one; otherwise the copy holds
		// whatever duplicate() returns.
		copy.expression = expression == null ? null : expression.duplicate();
		return copy;
	}
	
	private static final XMLTag EXPRESSION_TAG = XMLTagFactory.createObjectTag("expression", QExpression.cFactory, false);
	
	public List<XMLTag> getXMLTags()
	{
		return Stream.of(EXPRESSION_TAG).collect(Collectors.toList());
	}
	
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
	{
		// Compares by identity against the shared static tag, so only that exact tag instance is
		// accepted.
		if (tag == EXPRESSION_TAG) return expression;
		
		throw new InvalidTagException (this, tag);
	}

	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
	{
		if (tag == EXPRESSION_TAG)
			expression = (QInternalExpression) value;
		else
			throw new InvalidTagException (this, tag);
	}
}
