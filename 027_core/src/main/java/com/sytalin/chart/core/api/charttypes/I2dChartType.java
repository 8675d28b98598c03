/*
 * Defines the contract for two-dimensional chart types. It adds an orientation that can be reached
 * through the typed orientation descriptor or through a getter, a canSet query and a setter.
 */
package com.sytalin.chart.core.api.charttypes;

import com.sytalin.chart.core.api.IChartType;
import com.dornelix.general.core.api.property.XProperty;

public interface I2dChartType extends IChartType {
	public enum Orientation {
		Vertical ( Messages.getString("I2dChartType_VerticalOrientation") ),
		Horizontal ( Messages.getString("I2dChartType_HorizontalOrientation") );
		
		private String name;
		
		private Orientation ( String name ) {
			this.name = name;
		}

		/**
		 * Returns the label fetched from Messages when the enum is initialised, not the constant
		 * name.
		 */
		public String toString ( ) {
			return this.name;
		}
	}

	// property: orientation
	public static final XProperty< I2dChartType, Orientation > orientation =
			XProperty.cFactory.create ( I2dChartType.class, "orientation", Orientation.class );

	public Orientation getOrientation ( );
	public boolean canSetOrientation ( );
	public void setOrientation ( Orientation value );
}
