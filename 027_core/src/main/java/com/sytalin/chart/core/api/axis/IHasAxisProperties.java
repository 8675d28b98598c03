/*
 * Declares axis settings shared by every axis kind: label rotation in degrees, primary-grid
 * visibility and grid line thickness, pattern and colour. Each value has a property key, a getter,
 * a canSet query and a setter. QNoAxis answers false to every canSet here and ignores every
 * setter. The getters declare MultipleValueException, which the Single sub-interface drops, so
 * callers holding a single object need no catch.
 */
package com.sytalin.chart.core.api.axis;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle;

import java.awt.Color;

public interface IHasAxisProperties extends IPropertyObject.Mutable {
	/**
	 * Key value types are boxed (Integer, Boolean) while the accessors below take and return int
	 * and boolean.
	 */
	public static final XProperty<IHasAxisProperties, Integer> labelRotation = XProperty.cFactory.create(IHasAxisProperties.class, "labelRotation", Integer.class);
	public static final XProperty<IHasAxisProperties, Boolean> showPrimaryGrid = XProperty.cFactory.create(IHasAxisProperties.class, "showPrimaryGrid", Boolean.class);
	public static final XProperty<IHasAxisProperties, Integer> gridLineThickness = XProperty.cFactory.create(IHasAxisProperties.class, "gridLineThickness", Integer.class);
	public static final XProperty<IHasAxisProperties, XLineStyle.LinePattern> gridLinePattern = XProperty.cFactory.create(IHasAxisProperties.class, "gridLinePattern", XLineStyle.LinePattern.class);
	public static final XProperty<IHasAxisProperties, Color> gridLineColor = XProperty.cFactory.create(IHasAxisProperties.class, "gridLineColor", Color.class);

	public int getLabelRotation() throws MultipleValueException;
	public boolean canSetLabelRotation();
	public void setLabelRotation(int degrees);

	public boolean isShowPrimaryGrid() throws MultipleValueException;
	public boolean canSetShowPrimaryGrid();
	public void setShowPrimaryGrid(boolean showPrimaryGrid);


	public int getGridLineThickness()
		throws MultipleValueException;

	public boolean canSetGridLineThickness();
	public void setGridLineThickness(int points);

	public XLineStyle.LinePattern getGridLinePattern()
		throws MultipleValueException;

	public boolean canSetGridLinePattern();
	public void setGridLinePattern(XLineStyle.LinePattern pattern);

	public Color getGridLineColor()
		throws MultipleValueException;

	public boolean canSetGridLineColor();
	public void setGridLineColor(Color color);


	/**
	 * Redeclares every getter without the throws clause. The Single variants of the sub-interfaces
	 * extend this one so that their inherited getters lose it too.
	 */
	public interface Single extends IHasAxisProperties {

		@Override
		public int getLabelRotation();

		@Override
		public boolean isShowPrimaryGrid();

		@Override
		public int getGridLineThickness();

		@Override
		public XLineStyle.LinePattern getGridLinePattern();

		@Override
		public Color getGridLineColor();
	}
}
