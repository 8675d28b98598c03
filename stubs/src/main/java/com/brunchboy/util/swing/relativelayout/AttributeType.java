// Small replacement for an outside layout library that no registry serves.
package com.brunchboy.util.swing.relativelayout;

/**
 * Eight fixed attribute kinds, each pairing a name with its axis; the layout compares them by
 * identity.
 */
public class AttributeType
{
	public static final AttributeType LEFT = new AttributeType( "left", AttributeAxis.HORIZONTAL );
	public static final AttributeType RIGHT = new AttributeType( "right", AttributeAxis.HORIZONTAL );
	public static final AttributeType HORIZONTAL_CENTER = new AttributeType( "horizontalCenter", AttributeAxis.HORIZONTAL );
	public static final AttributeType WIDTH = new AttributeType( "width", AttributeAxis.HORIZONTAL );
	public static final AttributeType TOP = new AttributeType( "top", AttributeAxis.VERTICAL );
	public static final AttributeType BOTTOM = new AttributeType( "bottom", AttributeAxis.VERTICAL );
	public static final AttributeType VERTICAL_CENTER = new AttributeType( "verticalCenter", AttributeAxis.VERTICAL );
	public static final AttributeType HEIGHT = new AttributeType( "height", AttributeAxis.VERTICAL );

	final String name;
	final AttributeAxis axis;

	protected AttributeType( String name, AttributeAxis axis )
	{
		this.name = name;
		this.axis = axis;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
