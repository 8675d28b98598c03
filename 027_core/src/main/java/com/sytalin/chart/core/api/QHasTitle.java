package com.sytalin.chart.core.api;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

/**
 * Interface to ensure required methods are available for derived classes.
 */
public interface QHasTitle extends IPropertyObject
{
	/**
	 * A property for the Title Text.
	 */
	public static final XProperty<QHasTitle, String> text =
		XProperty.cFactory.create(QHasTitle.class, "text", String.class); //$NON-NLS-1$

	/**
	 * Returns a String containing the title text for this object.
	 * @return the title text for this object.
	 */
	public String getText();

	/**
	 * The single mutability interface.
	 */
	public interface Single extends QHasTitle
	{
		/**
		 * {@inheritDoc}
		 */
		@Override public String getText();

	}
}
