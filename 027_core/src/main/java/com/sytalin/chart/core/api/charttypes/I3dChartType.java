/*
 * Defines the contract for three-dimensional chart types, which covers three rotation angles and
 * two cube colours. Each setting is declared twice: once as a static XProperty descriptor keyed by
 * owner interface, name and value class, and once as a getter, a canSet query and a setter.
 */
package com.sytalin.chart.core.api.charttypes;

import com.sytalin.chart.core.api.IChartType;
import com.dornelix.general.core.api.property.XProperty;

import java.awt.Color;

public interface I3dChartType extends IChartType {
	// property: xRotation
	public static final XProperty< I3dChartType, Double > xRotation =
			XProperty.cFactory.create ( I3dChartType.class, "xRotation", Double.class );

	/**
	 * The descriptor is typed with boxed Double while these accessors use primitive double, so
	 * null cannot pass through them.
	 */
	public double getXRotation ( );
	public boolean canSetXRotation ( );
	public void setXRotation ( double value );

	// property: yRotation
	public static final XProperty< I3dChartType, Double > yRotation =
			XProperty.cFactory.create ( I3dChartType.class, "yRotation", Double.class );

	public double getYRotation ( );
	public boolean canSetYRotation ( );
	public void setYRotation ( double value );

	// property: zRotation
	public static final XProperty< I3dChartType, Double > zRotation =
			XProperty.cFactory.create ( I3dChartType.class, "zRotation", Double.class );

	public double getZRotation ( );
	public boolean canSetZRotation ( );
	public void setZRotation ( double value );

	// property: cubeBackgroundColor
	public static final XProperty< I3dChartType, Color > cubeBackgroundColor =
		XProperty.cFactory.create ( I3dChartType.class, "cubeBackgroundColor", Color.class );

	/**
	 * Colours use java.awt.Color for both the descriptor type and the accessors.
	 */
	public Color getCubeBackgroundColor ( );
	public boolean canSetCubeBackgroundColor ( );
	public void setCubeBackgroundColor ( Color value );

	// property: cubeGridColor
	public static final XProperty< I3dChartType, Color > cubeGridColor =
		XProperty.cFactory.create ( I3dChartType.class, "cubeGridColor", Color.class );

	public Color getCubeGridColor ( );
	public boolean canSetCubeGridColor ( );
	public void setCubeGridColor ( Color value );
}
