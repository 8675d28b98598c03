package com.sytalin.aggregation.core.api.qualifier;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.iapi.xml.AbstractReflectionXMLable;

import java.util.Collection;
import java.util.function.Function;

/**
 * A condition on the rows of an aggregation table: a comparison of a field, or several conditions
 * joined by and / or. Editing a tree of terms goes through the methods that return the new root.
 */
public abstract class XQualifierTerm extends AbstractReflectionXMLable implements SubxPublicCloneable
{
	/**
	 * @param values the value of each field in the row
	 */
	public abstract boolean evaluate( Function<IAggregationField,Object> values );

	/**
	 * Adds the fields the term reads.
	 */
	public abstract void collectFields( Collection<IAggregationField> fields );

	/**
	 * @return the term in one line, as a tile shows it
	 */
	public abstract String getShortString();

	/**
	 * @return whether the term is one of this term's own terms
	 */
	public boolean containsTerm( final XQualifierTerm term )
	{
		return false;
	}

	/**
	 * @return this tree without the term, or null when the term is this one
	 */
	public XQualifierTerm removeTerm( final XQualifierTerm term )
	{
		return term == this ? null : this;
	}

	/**
	 * @return this tree with the replacement in place of the term
	 */
	public XQualifierTerm replace( final XQualifierTerm term, final XQualifierTerm replacement )
	{
		return term == this ? replacement : this;
	}

	/**
	 * @return this tree with empty groups dropped and groups of one term replaced by that term, or
	 *         null when nothing is left
	 */
	public XQualifierTerm cleanup()
	{
		return this;
	}

	/**
	 * A copy that can be edited without changing this term.
	 */
	@Override
	public XQualifierTerm clone()
	{
		try
		{
			return (XQualifierTerm) super.clone();
		}
		catch( final CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}

	@Override
	public String toString()
	{
		return getShortString();
	}
}
