package com.sytalin.aggregation.core.api.qualifier;

import com.sytalin.aggregation.core.api.Messages;
import com.sytalin.aggregation.core.api.XDataNavPreferences;
import com.sytalin.aggregation.core.internal.Values;
import com.dornelix.general.data.core.api.DataType;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * How a comparator term compares a field with its values. As in SQL, a comparison with no value
 * (null) holds only for IsNull.
 */
public enum Comparator
{
	EqualTo( 1 ),
	NotEqualTo( 1 ),
	LessThan( 1 ),
	LessThanOrEqualTo( 1 ),
	GreaterThan( 1 ),
	GreaterThanOrEqualTo( 1 ),
	Between( 2 ),
	In( -1 ),
	Like( 1, DataType.String ),
	IsNull( 0 ),
	IsNotNull( 0 );

	private final int argCount;
	private final DataType argType;

	private Comparator( final int argCount )
	{
		this( argCount, null );
	}

	private Comparator( final int argCount, final DataType argType )
	{
		this.argCount = argCount;
		this.argType = argType;
	}

	/**
	 * @return how many values the comparator takes, -1 for a list of one or more
	 */
	public int getArgCount()
	{
		return argCount;
	}

	/**
	 * @return the type of the values when it is not that of the field (a pattern for Like), else
	 *         null
	 */
	public DataType getArgType()
	{
		return argType;
	}

	/**
	 * The comparator a term with this one and the values really applies: EqualTo with a text value
	 * holding * or ? is Like (* and ? standing for % and _) when the preferences infer it.
	 */
	public Comparator getEffective( final List<?> values )
	{
		if( this == EqualTo && getLikePattern( values.get( 0 ) ) != null )
			return Like;
		return this;
	}

	/**
	 * @return the SQL LIKE pattern of an inferred Like value, or null when the value is not one
	 */
	public static String getLikePattern( final Object value )
	{
		if( !( value instanceof String ) || !XDataNavPreferences.cFactory.getPreferences().isUseInferredLikeQualifierSyntax() )
			return null;
		final String text = (String) value;
		if( text.indexOf( '*' ) < 0 && text.indexOf( '?' ) < 0 )
			return null;
		return text.replace( '*', '%' ).replace( '?', '_' );
	}

	/**
	 * @param values the values of the term, already evaluated
	 */
	public boolean matches( final Object value, final List<?> values )
	{
		if( this == IsNull || this == IsNotNull )
			return ( value == null ) == ( this == IsNull );
		if( value == null )
			return false;
		final Comparator effective = getEffective( values );
		if( effective != this )
			return Like.matches( value, Collections.singletonList( getLikePattern( values.get( 0 ) ) ) );
		switch( this )
		{
			case In:
				for( final Object each : values )
				{
					if( each != null && Values.compare( value, each ) == 0 )
						return true;
				}
				return false;
			case Like:
				return values.get( 0 ) != null && toRegex( values.get( 0 ).toString() ).matcher( value.toString() ).matches();
			case Between:
				return values.get( 0 ) != null && values.get( 1 ) != null && Values.compare( value, values.get( 0 ) ) >= 0 && Values.compare( value, values.get( 1 ) ) <= 0;
			default:
				if( values.get( 0 ) == null )
					return false;
				final int compared = Values.compare( value, values.get( 0 ) );
				switch( this )
				{
					case EqualTo:
						return compared == 0;
					case NotEqualTo:
						return compared != 0;
					case LessThan:
						return compared < 0;
					case LessThanOrEqualTo:
						return compared <= 0;
					case GreaterThan:
						return compared > 0;
					default:
						return compared >= 0;
				}
		}
	}

	/**
	 * An SQL LIKE pattern as a regular expression: % any text, _ any one character.
	 */
	private static Pattern toRegex( final String like )
	{
		final StringBuilder regex = new StringBuilder();
		for( final char c : like.toCharArray() )
		{
			if( c == '%' )
				regex.append( ".*" );
			else if( c == '_' )
				regex.append( '.' );
			else
				regex.append( Pattern.quote( String.valueOf( c ) ) );
		}
		return Pattern.compile( regex.toString(), Pattern.DOTALL );
	}

	@Override
	public String toString()
	{
		return Messages.getString( "Comparator_" + name() );
	}
}
