package com.sytalin.aggregation.core.api.qualifier;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IQuantizer;
import com.sytalin.aggregation.core.internal.Values;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.iapi.xml.AbstractReflectionXMLable;
import com.dornelix.general.data.core.api.DataType;

import java.util.Date;
import java.util.function.Function;

/**
 * One side of a comparison: a field of the row, or a value.
 */
public abstract class XExpression extends AbstractReflectionXMLable implements SubxPublicCloneable
{
	/**
	 * A field of the row, grouped by a quantizer when there is one.
	 */
	public static class Field extends XExpression
	{
		public static class Factory
		{
			public Field create( final IAggregationField field )
			{
				return new Field( field, null );
			}

			/**
			 * @return the group the quantizer puts the field's value in
			 */
			public Field create( final IAggregationField field, final IQuantizer quantizer )
			{
				return new Field( field, quantizer );
			}
		}

		public static final Factory cFactory = new Factory();

		private IAggregationField field;
		private IQuantizer quantizer;

		private Field()
		{
		}

		private Field( final IAggregationField field, final IQuantizer quantizer )
		{
			this.field = field;
			this.quantizer = quantizer;
		}

		public IAggregationField getField()
		{
			return field;
		}

		public IQuantizer getQuantizer()
		{
			return quantizer;
		}

		public DataType getType()
		{
			return field.getType();
		}

		@Override
		public Object evaluate( final Function<IAggregationField,Object> values )
		{
			final Object value = values.apply( field );
			return quantizer != null ? quantizer.quantize( value ) : value;
		}

		@Override
		public String getUnquotedStringRepresentation()
		{
			return field.getLabel();
		}
	}

	/**
	 * A value: text, a number, a date or null.
	 */
	public static class Value extends XExpression
	{
		public static class Factory
		{
			public Value create( final Object value )
			{
				return new Value( value );
			}
		}

		public static final Factory cFactory = new Factory();

		private Object value;

		private Value()
		{
		}

		private Value( final Object value )
		{
			this.value = value;
		}

		public Object getValue()
		{
			return value;
		}

		@Override
		public Object evaluate( final Function<IAggregationField,Object> values )
		{
			return value;
		}

		@Override
		public String getUnquotedStringRepresentation()
		{
			return value == null ? "" : Values.toText( value );
		}

		/**
		 * Text is shown in quotes, other values as they are.
		 */
		@Override
		public String toString()
		{
			return value instanceof String ? "'" + value + "'" : getUnquotedStringRepresentation();
		}
	}

	/**
	 * The value a new comparison starts with.
	 */
	public static class Default
	{
		/**
		 * @return empty text, 0, or today for dates
		 */
		public static XExpression getDefaultValue( final DataType type )
		{
			if( type == null )
				return Value.cFactory.create( null );
			switch( type )
			{
				case Integer:
					return Value.cFactory.create( 0 );
				case Double:
					return Value.cFactory.create( 0.0 );
				case Date:
				case DateTime:
					return Value.cFactory.create( Values.truncateToDay( new Date() ) );
				default:
					return Value.cFactory.create( "" );
			}
		}
	}

	/**
	 * @param values the value of each field in the row
	 */
	public abstract Object evaluate( Function<IAggregationField,Object> values );

	/**
	 * @return the expression as text, without quotes
	 */
	public abstract String getUnquotedStringRepresentation();

	@Override
	public XExpression clone()
	{
		try
		{
			return (XExpression) super.clone();
		}
		catch( final CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}

	@Override
	public String toString()
	{
		return getUnquotedStringRepresentation();
	}
}
