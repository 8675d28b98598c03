/*
 * Immutable holder of two values, compared and hashed by content so pairs can serve as map keys or
 * set members.
 */
package com.dornelix.general.core.api.collection;

import java.util.Objects;

/**
 * Two values held together; either may be null. Equal when both parts are equal.
 */
public class Pair<X, Y>
{
	private final X x;
	private final Y y;

	public Pair( final X x, final Y y )
	{
		this.x = x;
		this.y = y;
	}

	public static <X, Y> Pair<X, Y> create( final X x, final Y y )
	{
		return new Pair<X, Y>( x, y );
	}

	public X getX()
	{
		return x;
	}

	public Y getY()
	{
		return y;
	}

	@Override
	public boolean equals( final Object obj )
	{
		// Also false for null; type arguments are not checked, so pairs of equal parts match
		// whatever their declared types.
		if( !( obj instanceof Pair ) )
			return false;
		final Pair<?, ?> other = (Pair<?, ?>) obj;
		return Objects.equals( x, other.x ) && Objects.equals( y, other.y );
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( x, y );
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}
}
