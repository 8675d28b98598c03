// Small replacement for an outside layout library that no registry serves.
package com.brunchboy.util.swing.relativelayout;

/** Binds an attribute to another component's (or "_container"'s) attribute plus an offset. */
public class AttributeConstraint implements Constraint
{
	private final Attribute anchor;
	private final int offset;

	public AttributeConstraint( String anchorName, AttributeType anchorType, int offset )
	{
		anchor = new Attribute( anchorName, anchorType );
		this.offset = offset;
	}

	public AttributeConstraint( String anchorName, AttributeType anchorType )
	{
		this( anchorName, anchorType, 0 );
	}

	public int getValue( AttributeSource source )
	{
		return source.getValue( anchor ) + offset;
	}
}
