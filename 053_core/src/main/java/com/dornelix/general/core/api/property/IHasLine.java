/*
 * Declares line color, pattern and thickness as XProperty constants whose names match the bean
 * methods below. The getters here may throw MultipleValueException, Single redeclares them without
 * the throw, Mutable adds the canSet and set pairs, and SingleMutable joins both. IHasDoubleLine
 * extends each of these levels, so changes here reach double lines too.
 */
package com.dornelix.general.core.api.property;

import com.dornelix.general.core.api.style.XLineStyle;

import java.awt.Color;

/**
 * An object drawn with a line: color, pattern and thickness. Getters throw MultipleValueException
 * when the object stands for several objects that differ.
 */
public interface IHasLine extends IPropertyObject
{
	XProperty<IHasLine, Color> lineColor = XProperty.cFactory.create( IHasLine.class, "lineColor", Color.class );

	XProperty<IHasLine, XLineStyle.LinePattern> linePattern = XProperty.cFactory.create( IHasLine.class, "linePattern", XLineStyle.LinePattern.class );

	/**
	 * Integer is the boxed form of the int that getLineThickness returns and setLineThickness
	 * takes.
	 */
	XProperty<IHasLine, Integer> lineThickness = XProperty.cFactory.create( IHasLine.class, "lineThickness", Integer.class );

	Color getLineColor() throws MultipleValueException;

	XLineStyle.LinePattern getLinePattern() throws MultipleValueException;

	int getLineThickness() throws MultipleValueException;

	interface Single extends IHasLine, IPropertyObject.Single
	{
		Color getLineColor();

		XLineStyle.LinePattern getLinePattern();

		int getLineThickness();
	}

	interface Mutable extends IHasLine, IPropertyObject.Mutable
	{
		boolean canSetLineColor();

		void setLineColor( Color color );

		boolean canSetLinePattern();

		void setLinePattern( XLineStyle.LinePattern pattern );

		boolean canSetLineThickness();

		void setLineThickness( int thickness );
	}

	interface SingleMutable extends Single, Mutable, IPropertyObject.SingleMutable
	{
	}
}
