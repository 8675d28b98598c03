package com.sytalin.chart.core.api.series;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.FillPattern;

/**
 * This is an interface to handle all the properties pertaining to fill patterns
 * 
 * 
 * 
 */
public interface IHasFillPattern extends IPropertyObject {
	/**
	 * The property to represent the fill pattern
	 */
	public static final XProperty<IHasFillPattern, FillPattern> fillPattern = XProperty.cFactory.create(
			IHasFillPattern.class, "fillPattern", FillPattern.class);

	/**
	 * Returns the fill pattern
	 * 
	 * @return A fill pattern
	 * @throws MultipleValueException
	 */
	public FillPattern getFillPattern() throws MultipleValueException;

	/**
	 * An interface for {@link IHasFillPattern}
	 * 
	 */
	public static interface Single extends IPropertyObject.Single, IHasFillPattern {
		/**
		 * Redeclared without MultipleValueException, so code that holds a Single reads the pattern
		 * without catching it. The base getter still declares the exception.
		 */
		@Override
		public FillPattern getFillPattern();
	}

	/**
	 * A mutable interface to handle the fill pattern
	 * 
	 */
	public static interface Mutable extends IHasFillPattern, IPropertyObject.Mutable {
		/**
		 * Checks if it is possible to change the fill pattern
		 * 
		 * @return true if it is possible, false otherwise
		 */
		public boolean canSetFillPattern();

		/**
		 * Sets the fill pattern
		 * 
		 * @param fillPattern
		 *            Fill pattern to be set
		 */
		public void setFillPattern(FillPattern fillPattern);

	}

	/**
	 * A mutable interface to handle the fill pattern
	 * 
	 */
	public static interface SingleMutable extends Single, Mutable, IPropertyObject.SingleMutable {
	}

}
