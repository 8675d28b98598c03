/*
 * Adds range settings for numeric axes: a maximum and a minimum, each paired with its own default
 * flag. They follow the key, getter, canSet, setter pattern. This interface enforces no ordering
 * between minimum and maximum. The default flags are separate properties from the values beside
 * them.
 */
package com.sytalin.chart.core.api.axis;

import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface QHasNumberAxisProperties extends IHasAxisProperties {
	public static final XProperty<QHasNumberAxisProperties, Boolean> maximumDefault = XProperty.cFactory.create(QHasNumberAxisProperties.class, "maximumDefault", Boolean.class);
	public static final XProperty<QHasNumberAxisProperties, Double> maximum = XProperty.cFactory.create(QHasNumberAxisProperties.class, "maximum", Double.class);
	public static final XProperty<QHasNumberAxisProperties, Boolean> minimumDefault = XProperty.cFactory.create(QHasNumberAxisProperties.class, "minimumDefault", Boolean.class);
	public static final XProperty<QHasNumberAxisProperties, Double> minimum = XProperty.cFactory.create(QHasNumberAxisProperties.class, "minimum", Double.class);

	public boolean isMaximumDefault()
		throws MultipleValueException;

	public boolean canSetMaximumDefault();
	public void setMaximumDefault(boolean maximumDefault);

	public double getMaximum()
		throws MultipleValueException;

	public void setMaximum(double max);
	public boolean canSetMaximum();

	public boolean isMinimumDefault()
		throws MultipleValueException;

	public boolean canSetMinimumDefault();
	public void setMinimumDefault(boolean minimumDefault);

	public double getMinimum()
		throws MultipleValueException;

	public void setMinimum(double minimum);
	public boolean canSetMinimum();


	/**
	 * Extends IHasAxisProperties.Single too, so both the range getters and the inherited common
	 * getters drop MultipleValueException. QHasValueAxisProperties.Single builds on this one.
	 */
	public interface Single extends QHasNumberAxisProperties, IHasAxisProperties.Single {
		@Override
		public boolean isMaximumDefault();

		@Override
		public double getMaximum();

		@Override
		public boolean isMinimumDefault();

		@Override
		public double getMinimum();
	}
}
