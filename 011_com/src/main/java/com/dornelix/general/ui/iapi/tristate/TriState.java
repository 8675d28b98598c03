/*
 * Check state of a node; MIXED marks children that disagree.
 */
package com.dornelix.general.ui.iapi.tristate;

public enum TriState 
{
	MIXED,
	SELECTED,
	UNSELECTED;
}
