/*
 * Adds 3D-only axis settings: secondary-grid visibility and an axis scale. Each has a key, a
 * getter that may throw MultipleValueException, a canSet query and a setter.
 */
package com.sytalin.chart.core.api.axis;

import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface QHas3DAxisProperties extends IHasAxisProperties {
	public static final XProperty<QHas3DAxisProperties, Boolean> showSecondaryGrid = XProperty.cFactory.create(QHas3DAxisProperties.class, "showSecondaryGrid", Boolean.class);
	public static final XProperty<QHas3DAxisProperties, Double> axisScale = XProperty.cFactory.create(QHas3DAxisProperties.class, "axisScale", Double.class);

	public boolean isShowSecondaryGrid()
		throws MultipleValueException;

	public boolean canSetShowSecondaryGrid();
	public void setShowSecondaryGrid(boolean showSecondaryGrid);

	public double getAxisScale()
		throws MultipleValueException;

	public boolean canSetAxisScale();
	public void setAxisScale(double axisScale);


	/**
	 * Combined with IHasAxisProperties.Single, so every getter, whether declared here or
	 * inherited, is free of MultipleValueException.
	 */
	public interface Single extends QHas3DAxisProperties, IHasAxisProperties.Single {

		@Override
		public double getAxisScale();

		@Override
		public boolean isShowSecondaryGrid();
	}
}
