/*
 * Adds 2D-only axis settings on top of the common ones: axis colour and tick and grid spacing,
 * each spacing paired with a separate default flag. Every value follows the key, getter, canSet,
 * setter pattern, and the getters may throw MultipleValueException. A spacing value and its
 * default flag are independent properties here. Nothing in this interface links setting one to the
 * other, so implementations decide how they interact.
 */
package com.sytalin.chart.core.api.axis;

import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

import java.awt.Color;

public interface QHas2DAxisProperties extends IHasAxisProperties {
	public static final XProperty<QHas2DAxisProperties, Color> axisColor = XProperty.cFactory.create(QHas2DAxisProperties.class, "axisColor", Color.class);
	/**
	 * Spacing keys are typed Double while their getters return primitive double.
	 */
	public static final XProperty<QHas2DAxisProperties, Double> tickSpacing = XProperty.cFactory.create(QHas2DAxisProperties.class, "tickSpacing", Double.class);
	public static final XProperty<QHas2DAxisProperties, Boolean> tickSpacingDefault = XProperty.cFactory.create(QHas2DAxisProperties.class, "tickSpacingDefault", Boolean.class);
	public static final XProperty<QHas2DAxisProperties, Double> gridSpacing = XProperty.cFactory.create(QHas2DAxisProperties.class, "gridSpacing", Double.class);
	public static final XProperty<QHas2DAxisProperties, Boolean> gridSpacingDefault = XProperty.cFactory.create(QHas2DAxisProperties.class, "gridSpacingDefault", Boolean.class);

	public Color getAxisColor() throws MultipleValueException;
	public boolean canSetAxisColor();
	public void setAxisColor(Color color);

	public double getTickSpacing()
		throws MultipleValueException;

	public boolean canSetTickSpacing();
	public void setTickSpacing(double tickSpacing);

	public boolean isTickSpacingDefault()
		throws MultipleValueException;

	public boolean canSetTickSpacingDefault();
	public void setTickSpacingDefault(boolean tickSpacingDefault);

	public double getGridSpacing()
		throws MultipleValueException;

	public boolean canSetGridSpacing();
	public void setGridSpacing(double gridSpacing);

	public boolean isGridSpacingDefault()
		throws MultipleValueException;

	public boolean canSetGridSpacingDefault();
	public void setGridSpacingDefault(boolean gridSpacingDefault);


	/**
	 * Also extends IHasAxisProperties.Single, so inherited getters such as getLabelRotation lose
	 * the throws clause too. Dropping that parent would bring the exception back for them.
	 */
	public interface Single extends QHas2DAxisProperties, IHasAxisProperties.Single {
		@Override
		public Color getAxisColor();

		@Override
		public double getTickSpacing();

		@Override
		public boolean isTickSpacingDefault();

		@Override
		public double getGridSpacing();

		@Override
		public boolean isGridSpacingDefault();
	}
}
