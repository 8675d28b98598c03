package com.sytalin.chart.core.api.series;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

/**
 * An interface representing an {@link IPropertyObject} with a property to store
 * the axis index
 * 
 * 
 * 
 */
public interface QHasMultiAxisSeriesProperties extends IPropertyObject.Mutable {

	/**
	 * A property representing the axis index for an {@link QHasMultiAxisSeriesProperties}
	 */
	public static final XProperty<QHasMultiAxisSeriesProperties, Integer> axisIndex = XProperty.cFactory.create( QHasMultiAxisSeriesProperties.class,
			"axisIndex", Integer.class);

	/**
	 * Returns the index of an axis
	 * 
	 * @return The index
	 * @throws MultipleValueException
	 */
	public int getAxisIndex() throws MultipleValueException;

	/**
	 * Checks if it is possible to set the axis index to a given value.
	 * 
	 * @return true if possible, false otherwise
	 */
	public boolean canSetAxisIndex();

	/**
	 * Sets the axis index of the given object
	 * 
	 * @param index
	 *            The index of the axis of the given object
	 */
	public void setAxisIndex(int index);

	/**
	 * Joins IPropertyObject.Single with the mutable base, so setAxisIndex and canSetAxisIndex
	 * remain available on a Single.
	 */
	public static interface Single extends IPropertyObject.Single, QHasMultiAxisSeriesProperties {

		/**
		 * Drops MultipleValueException. QGeneralSeriesFormat redeclares this same narrowed
		 * signature.
		 */
		@Override
		public int getAxisIndex();
	}
}
