/*
 * Two orientations, horizontal or vertical, with no behaviour of their own.
 */
package com.dornelix.general.core.api;

public enum Orientation
{
	HORIZONTAL, VERTICAL
}
