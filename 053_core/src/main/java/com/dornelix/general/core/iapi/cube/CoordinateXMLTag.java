package com.dornelix.general.core.iapi.cube;

import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerArrayTag;

/**
 * A coordinate of a cube (the item index on each of its categories), saved as its list of
 * indexes and read back as a mutable coordinate.
 */
public class CoordinateXMLTag extends XMLTag
{
	public CoordinateXMLTag( final String name )
	{
		this( new XMLIntegerArrayTag( name ) );
	}

	private CoordinateXMLTag( final XMLTag prototype )
	{
		super( prototype.getName(), prototype.getDataReader(), prototype.getDataWriter() );
	}

	@Override
	public Object wrap( final Object value )
	{
		if( value == null )
			return null;
		final XCoordinate coordinate = (XCoordinate) value;
		final int[] indexes = new int[coordinate.getArity()];
		for( int axis = 0; axis < indexes.length; axis++ )
			indexes[axis] = coordinate.getDimensionValue( axis );
		return indexes;
	}

	@Override
	public Object unwrap( final Object value )
	{
		return value == null ? null : XCoordinate.cFactory.createMutable( XCoordinate.cFactory.createImmutableWithValues( (int[]) value ) );
	}
}
