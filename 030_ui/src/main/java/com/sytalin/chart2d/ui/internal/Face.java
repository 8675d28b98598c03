package com.sytalin.chart2d.ui.internal;

/**
 * 	Face is the enumeration for the faces of a Dimensional axis.
 * 		Top is the front face (i.e. x-y on a 1 dimensional axis) and
 * 		Right is a 90-degree rotation of Top (i.e x-y on a 2 dimensional
 * 		axis).  Front is an optional 3rd face of a 2D axis (i.e. the 
 * 		x-z face.
 */
public enum Face
{
	/**
	 * Declaration order fixes ordinal() and values(), with Front first.
	 */
	Front,
	Top,
	Right
}
