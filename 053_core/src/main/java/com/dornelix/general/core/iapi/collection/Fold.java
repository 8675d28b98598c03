package com.dornelix.general.core.iapi.collection;

/**
 * Folds a collection into one value for CollectionUtilities.fold: the result starts as empty() and
 * each element is folded into it in iteration order.
 */
public interface Fold<T, R>
{
	/** The starting value, and so the result for an empty collection. */
	public R empty();

	public R fold( R accumulated, T value );

	/**
	 * True when empty() is true or test holds for any element.
	 */
	public static abstract class Or<T> implements Fold<T, Boolean>
	{
		public abstract boolean test( T value );

		@Override
		public Boolean empty()
		{
			return Boolean.FALSE;
		}

		@Override
		public Boolean fold( final Boolean accumulated, final T value )
		{
			return Boolean.valueOf( accumulated.booleanValue() || test( value ) );
		}
	}

	/**
	 * Or over Boolean elements; a null element counts as false.
	 */
	public static class SimpleOr extends Or<Boolean>
	{
		@Override
		public boolean test( final Boolean value )
		{
			return value != null && value.booleanValue();
		}
	}

	/**
	 * Joins the elements' strings with a separator; an empty collection gives "".
	 */
	public static class Concatenator implements Fold<Object, String>
	{
		private final String separator;
		private boolean first;

		public Concatenator( final String separator )
		{
			this.separator = separator;
		}

		@Override
		public String empty()
		{
			first = true;
			return "";
		}

		@Override
		public String fold( final String accumulated, final Object value )
		{
			final String s = String.valueOf( value );
			if( first )
			{
				first = false;
				return s;
			}
			return accumulated + separator + s;
		}
	}
}
