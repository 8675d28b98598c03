// Small replacement for an outside layout library that no registry serves.
package com.brunchboy.util.swing.relativelayout;

/** Gives the current value of an attribute while the layout is worked out. */
public interface AttributeSource
{
	int getValue( Attribute attribute );
}
