/*
 * Extends the numeric-range settings with value-axis options: number spacing and origin, each with
 * a default flag, plus a logarithmic switch and a log-tick style. Each follows the key, throwing
 * getter, canSet, setter pattern. QNumberAxisFormat takes on this contract through the Single
 * variant, which adds exception-free getters.
 */
package com.sytalin.chart.core.api.axis;

import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface QHasValueAxisProperties extends QHasNumberAxisProperties {
	public static final XProperty<QHasValueAxisProperties, Double> numberSpacing = XProperty.cFactory.create(QHasValueAxisProperties.class, "numberSpacing", Double.class);
	public static final XProperty<QHasValueAxisProperties, Boolean> numberSpacingDefault = XProperty.cFactory.create(QHasValueAxisProperties.class, "numberSpacingDefault", Boolean.class);
	public static final XProperty<QHasValueAxisProperties, Double> origin = XProperty.cFactory.create(QHasValueAxisProperties.class, "origin", Double.class);
	public static final XProperty<QHasValueAxisProperties, Boolean> originDefault = XProperty.cFactory.create(QHasValueAxisProperties.class, "originDefault", Boolean.class);
	public static final XProperty<QHasValueAxisProperties, Boolean> logarithmic = XProperty.cFactory.create(QHasValueAxisProperties.class, "logarithmic", Boolean.class);
	/**
	 * The style type is nested in QNumberAxisFormat, which itself extends this interface's Single
	 * variant. Java accepts this mutual reference because only the nested enum type is used here.
	 */
	public static final XProperty<QHasValueAxisProperties, QNumberAxisFormat.LogTickStyle> logTickStyle = XProperty.cFactory.create(QHasValueAxisProperties.class, "logTickStyle", QNumberAxisFormat.LogTickStyle.class);

	public double getNumberSpacing() throws MultipleValueException;
	public boolean canSetNumberSpacing();
	public void setNumberSpacing(double spacing);

	public boolean isNumberSpacingDefault() throws MultipleValueException;
	public boolean canSetNumberSpacingDefault();
	public void setNumberSpacingDefault(boolean defaultNumber);

	public double getOrigin() throws MultipleValueException;
	public boolean canSetOrigin();
	public void setOrigin(double origin);

	public boolean isOriginDefault() throws MultipleValueException;
	public boolean canSetOriginDefault();
	public void setOriginDefault(boolean defaultValue);

	public boolean isLogarithmic() throws MultipleValueException;
	public boolean canSetLogarithmic();
	public void setLogarithmic(boolean logarithmic);

	public QNumberAxisFormat.LogTickStyle getLogTickStyle() throws MultipleValueException;
	public boolean canSetLogTickStyle();
	public void setLogTickStyle(QNumberAxisFormat.LogTickStyle logTickStyle);


	/**
	 * Builds on QHasNumberAxisProperties.Single, so its own getters, the range getters and the
	 * common axis getters all drop MultipleValueException.
	 */
	public interface Single extends QHasValueAxisProperties, QHasNumberAxisProperties.Single {
		@Override
		public double getNumberSpacing();

		@Override
		public boolean isNumberSpacingDefault();

		@Override
		public double getOrigin();

		@Override
		public boolean isOriginDefault();

		@Override
		public boolean isLogarithmic();

		@Override
		public QNumberAxisFormat.LogTickStyle getLogTickStyle();
	}
}
