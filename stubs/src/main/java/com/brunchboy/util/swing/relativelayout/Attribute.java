// Small replacement for an outside layout library that no registry serves.
package com.brunchboy.util.swing.relativelayout;

/** An attribute of the named component(s); a comma-separated list means their joint extent. */
public class Attribute
{
	final String name;
	final AttributeType type;

	public Attribute( String name, AttributeType type )
	{
		this.name = name;
		this.type = type;
	}
}
