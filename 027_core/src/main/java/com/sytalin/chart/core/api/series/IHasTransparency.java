package com.sytalin.chart.core.api.series;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

/**
 * An interface for handling the percent transparency properties
 * 
 * 
 * 
 */
public interface IHasTransparency extends IPropertyObject {
	/**
	 * The property representing percent transparency for the object corresponding
	 * to the integral value entered
	 */
	public static final XProperty<IHasTransparency, Integer> percentTransparency = XProperty.cFactory.create( IHasTransparency.class,
			"percentTransparency", Integer.class);

	/**
	 * Returns an integral value of percentage transparency
	 * 
	 * @return An integer between 0 and 100
	 * @throws MultipleValueException
	 */
	public int getPercentTransparency() throws MultipleValueException;

	/**
	 * Interface representing an {@link IHasTransparency} which only has single values
	 * 
	 * 
	 */
	public static interface Single extends IHasTransparency {
		/**
		 * Redeclared without MultipleValueException, so a Single caller gets a plain int. The 0 to
		 * 100 range documented on the base getter still applies: for example, 25 means 25 percent
		 * transparent.
		 */
		@Override
		public int getPercentTransparency();
	}

	/**
	 * An interface representing an {@link IHasTransparency} which can be modified
	 * 
	 * 
	 */
	public static interface Mutable extends IHasTransparency {

		/**
		 * Checks if it is possible to change the transparency
		 * 
		 * @return true if possible, false otherwise
		 */
		public boolean canSetPercentTransparency();

		/**
		 * Sets the percent transparency for the object
		 */
		public void setPercentTransparency(int i);

	}

	/**
	 * An interface representing an {@link IHasTransparency} which can be modified and have single values
	 * 
	 * 
	 */
	public static interface SingleMutable extends Single, Mutable {

	}
}
