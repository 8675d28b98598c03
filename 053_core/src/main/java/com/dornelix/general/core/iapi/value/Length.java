package com.dornelix.general.core.iapi.value;

import com.dornelix.general.core.iapi.preferences.XInternationalPreferences;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A length in a unit of measure, such as "1.5 in".
 */
public class Length
{
	/**
	 * A unit, known by its abbreviation and its size in points.
	 */
	public static final class Unit
	{
		private final String name;
		private final double points;

		private Unit( final String name, final double points )
		{
			this.name = name;
			this.points = points;
		}

		/**
		 * The factor taking a value in unit to this unit.
		 */
		public double conversionFactorFrom( final Unit unit )
		{
			return unit.points / points;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	public static final Unit cPoint = new Unit( "pt", 1 );
	public static final Unit cInch = new Unit( "in", 72 );
	public static final Unit cCentimeter = new Unit( "cm", 72 / 2.54 );

	private static final Unit[] cUnits = { cPoint, cInch, cCentimeter };
	private static final Pattern cPattern = Pattern.compile( "\\s*([-+]?(?:\\d+[.,]?\\d*|[.,]\\d+))\\s*([a-zA-Z]*)\\s*" );

	private final double value;
	private final Unit unit;

	public Length( final double value, final Unit unit )
	{
		this.value = value;
		this.unit = unit;
	}

	public double getValue( final Unit inUnit )
	{
		return value * inUnit.conversionFactorFrom( unit );
	}

	public Unit getUnit()
	{
		return unit;
	}

	public Length convertTo( final Unit inUnit )
	{
		return new Length( getValue( inUnit ), inUnit );
	}

	/**
	 * A number followed by a unit abbreviation.
	 */
	public static Length parse( final String text ) throws LengthFormatException
	{
		return parse( text, null );
	}

	/**
	 * A number followed by a unit abbreviation, or by nothing for the unit named defaultUnit.
	 */
	public static Length parse( final String text, final String defaultUnit ) throws LengthFormatException
	{
		final Matcher matcher = cPattern.matcher( text == null ? "" : text );
		if( !matcher.matches() )
			throw new LengthFormatException( "Not a length: " + text );
		final String unitName = matcher.group( 2 ).isEmpty() ? defaultUnit : matcher.group( 2 );
		final Unit found = unit( unitName );
		if( found == null )
			throw new LengthFormatException( "No unit of measure in: " + text );
		return new Length( Double.parseDouble( matcher.group( 1 ).replace( ',', '.' ) ), found );
	}

	private static Unit unit( final String name )
	{
		for( final Unit unit : cUnits )
		{
			if( unit.name.equalsIgnoreCase( name ) )
				return unit;
		}
		return null;
	}

	/**
	 * The unit chosen in the international preferences, else inches in the United States and
	 * centimeters elsewhere.
	 */
	public static Unit defaultUnitOfMeasure( final Preferences preferences )
	{
		final Unit chosen = unit( preferences.get( XInternationalPreferences.cUnitOfMeasureKey, null ) );
		if( chosen != null )
			return chosen;
		return Locale.US.getCountry().equals( Locale.getDefault().getCountry() ) ? cInch : cCentimeter;
	}

	@Override
	public boolean equals( final Object other )
	{
		return other instanceof Length && ( (Length) other ).getValue( cPoint ) == getValue( cPoint );
	}

	@Override
	public int hashCode()
	{
		return Double.hashCode( getValue( cPoint ) );
	}

	/**
	 * The value with up to two decimals and the unit, such as "2.54 cm".
	 */
	@Override
	public String toString()
	{
		final NumberFormat format = NumberFormat.getNumberInstance( Locale.US );
		format.setMaximumFractionDigits( 2 );
		format.setGroupingUsed( false );
		return format.format( value ) + " " + unit;
	}

	/**
	 * Formats and parses lengths as Length.toString and Length.parse do.
	 */
	public static class LengthFormat extends Format
	{
		private static final long serialVersionUID = 1L;

		@Override
		public StringBuffer format( final Object object, final StringBuffer buffer, final FieldPosition position )
		{
			return object == null ? buffer : buffer.append( object );
		}

		@Override
		public Object parseObject( final String source, final ParsePosition position )
		{
			try
			{
				final Length length = parse( source.substring( position.getIndex() ) );
				position.setIndex( source.length() );
				return length;
			}
			catch( final LengthFormatException e )
			{
				position.setErrorIndex( position.getIndex() );
				return null;
			}
		}
	}
}
