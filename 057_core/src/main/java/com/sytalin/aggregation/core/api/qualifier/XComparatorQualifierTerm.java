package com.sytalin.aggregation.core.api.qualifier;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IQuantizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Compares a field (argument 0) with values (the arguments after it), as its comparator says.
 */
public class XComparatorQualifierTerm extends XQualifierTerm
{
	public static class Factory
	{
		/**
		 * @return the field equal to its type's default value
		 */
		public XComparatorQualifierTerm create( final IAggregationField field )
		{
			return new XComparatorQualifierTerm( XExpression.Field.cFactory.create( field ) );
		}

		/**
		 * @return a term on the group the quantizer puts the field's value in
		 */
		public XComparatorQualifierTerm create( final IAggregationField field, final IQuantizer quantizer )
		{
			return new XComparatorQualifierTerm( XExpression.Field.cFactory.create( field, quantizer ) );
		}
	}

	public static final Factory cFactory = new Factory();

	private Comparator comparator;
	private ArrayList<XExpression> arguments = new ArrayList<XExpression>();

	private XComparatorQualifierTerm()
	{
	}

	private XComparatorQualifierTerm( final XExpression.Field field )
	{
		arguments.add( field );
		setComparator( Comparator.EqualTo );
	}

	public XExpression.Field getLHSExpression()
	{
		return (XExpression.Field) arguments.get( 0 );
	}

	/**
	 * @return the field and the values, unmodifiable
	 */
	public List<XExpression> getArguments()
	{
		return Collections.unmodifiableList( arguments );
	}

	public Comparator getComparator()
	{
		return comparator;
	}

	/**
	 * Adds default values or drops the last ones, so the term has as many values as the comparator
	 * takes (at least one for a list).
	 */
	public void setComparator( final Comparator comparator )
	{
		this.comparator = comparator;
		final int count = comparator.getArgCount() < 0 ? Math.max( 1, arguments.size() - 1 ) : comparator.getArgCount();
		while( arguments.size() - 1 < count )
			arguments.add( getDefaultArgument() );
		while( arguments.size() - 1 > count )
			arguments.remove( arguments.size() - 1 );
	}

	public void setArgument( final int index, final XExpression expression )
	{
		arguments.set( index, expression );
	}

	public void addArgument( final int index, final XExpression expression )
	{
		arguments.add( index, expression );
	}

	public void removeArgument( final int index )
	{
		arguments.remove( index );
	}

	/**
	 * @return the value a new argument starts with: the default of the field's type
	 */
	public XExpression getDefaultArgument()
	{
		return XExpression.Default.getDefaultValue( getLHSExpression().getType() );
	}

	@Override
	public boolean evaluate( final Function<IAggregationField,Object> values )
	{
		final List<Object> evaluated = new ArrayList<Object>( arguments.size() - 1 );
		for( int i = 1; i < arguments.size(); i++ )
			evaluated.add( arguments.get( i ).evaluate( values ) );
		return comparator.matches( getLHSExpression().evaluate( values ), evaluated );
	}

	@Override
	public void collectFields( final Collection<IAggregationField> fields )
	{
		for( final XExpression argument : arguments )
		{
			if( argument instanceof XExpression.Field )
				fields.add( ( (XExpression.Field) argument ).getField() );
		}
	}

	/**
	 * For example "Region is 'East'" or "Amount between 10 and 20".
	 */
	@Override
	public String getShortString()
	{
		final StringBuilder text = new StringBuilder( getLHSExpression().toString() ).append( ' ' ).append( comparator );
		for( int i = 1; i < arguments.size(); i++ )
			text.append( i == 1 ? " " : comparator == Comparator.Between ? " - " : ", " ).append( arguments.get( i ) );
		return text.toString();
	}

	@Override
	public XComparatorQualifierTerm clone()
	{
		final XComparatorQualifierTerm clone = (XComparatorQualifierTerm) super.clone();
		clone.arguments = new ArrayList<XExpression>( arguments.size() );
		for( final XExpression argument : arguments )
			clone.arguments.add( argument.clone() );
		return clone;
	}
}
