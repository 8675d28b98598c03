// Small replacement for an outside layout library that no registry serves.
package com.brunchboy.util.swing.relativelayout;

public interface Constraint
{
	int getValue( AttributeSource source );
}
