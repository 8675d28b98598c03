package com.sytalin.chart.core.api.series;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

import java.awt.Color;

/**
 * This is an {@link IPropertyObject} with outline color and outline thickness
 * properties
 * 
 * 
 * 
 */
public interface IHasSeriesOutlineProperties extends IPropertyObject.Mutable {
	/**
	 * A property representing outline color for a {@link QSeries}
	 */
	public static final XProperty<IHasSeriesOutlineProperties, Color> outlineColor = XProperty.cFactory.create(
			IHasSeriesOutlineProperties.class, "outlineColor", Color.class);

	/**
	 * A property representing outline thickness for a {@link QSeries}
	 */
	public static final XProperty<IHasSeriesOutlineProperties, Integer> outlineThickness = XProperty.cFactory.create(
			IHasSeriesOutlineProperties.class, "outlineThickness", Integer.class);

	/**
	 * Returns the current outline color
	 * 
	 * @return An outline color
	 * @throws MultipleValueException
	 */
	public Color getOutlineColor() throws MultipleValueException;

	/**
	 * Checks if it is possible to change the outline color to a given value
	 * 
	 * @return true if it is possible to change the outline color , false
	 *         otherwise
	 * 
	 */
	public boolean canSetOutlineColor();

	/**
	 * Sets the outline color for the object
	 * 
	 * @param color
	 *            The specified outline color
	 */
	public void setOutlineColor(Color color);

	/**
	 * gets the current outline thickness
	 * 
	 * @return The current outline thickness
	 * @throws MultipleValueException
	 */
	public int getOutlineThickness() throws MultipleValueException;

	/**
	 * Checks if it is possible to change the outline thickness to a given
	 * value.
	 * 
	 * @return true if possible, false otherwise
	 */
	public boolean canSetOutlineThickness();

	/**
	 * Sets the outline thickness
	 * 
	 * @param thickness
	 *            The thickness of the outline to be set
	 */
	public void setOutlineThickness(int thickness);

	/**
	 * It extends only IHasSeriesOutlineProperties, which is already IPropertyObject.Mutable. A
	 * Single therefore keeps the setters and canSet checks, and only its getters change.
	 */
	public static interface Single extends IHasSeriesOutlineProperties {
		/**
		 * Drops MultipleValueException, so callers holding a Single get the color directly.
		 */
		@Override
		public Color getOutlineColor();

		/**
		 * Returns a primitive int although the outlineThickness property is typed Integer, so this
		 * getter can never return null. It also drops MultipleValueException.
		 */
		@Override
		public int getOutlineThickness();
	}
}
