// Small replacement for an outside layout library that no registry serves.
package com.brunchboy.util.swing.relativelayout;

public enum AttributeAxis
{
	HORIZONTAL, VERTICAL
}
