/*
 * Declares gradient settings for chart types: whether gradient paint is used and the gradient
 * angle, each as a descriptor plus getter, canSet query and setter. The outer getters declare
 * MultipleValueException, and the nested SingleMutable subtype redeclares them without it.
 */
package com.sytalin.chart.core.api.charttypes;

import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface IHasAutoGradient extends IPropertyObject.Mutable {
	/**
	 * Each constant's toString returns a label looked up through Messages, fixed when the enum is
	 * initialised.
	 */
	@Deprecated
	public enum GradientDirection {
		LeftToRight ( Messages.getString("IHasAutoGradient_LeftToRightGradientLabel") ),
		TopToBottom ( Messages.getString("IHasAutoGradient_TopToBottomGradientLabel") ),
		RightToLeft ( Messages.getString("IHasAutoGradient_RightToLeftGradientLabel") ),
		BottomToTop ( Messages.getString("IHasAutoGradient_BottomToTopGradientLabel") );
		
		private String stringRepresentation;
		
		private GradientDirection (final String stringRepresentation) {
			this.stringRepresentation = stringRepresentation;
		}
		
		@Override
		public String toString() {
			return this.stringRepresentation;
		}
	}
	
	// property: useGradientPaint
	public static final XProperty< IHasAutoGradient, Boolean > useGradientPaint =
			XProperty.cFactory.create ( IHasAutoGradient.class, "useGradientPaint", Boolean.class );

	public boolean isUseGradientPaint ( ) throws MultipleValueException;
	public boolean canSetUseGradientPaint ( );
	public void setUseGradientPaint ( boolean value );
	
	// property: gradientAngle
	public static final XProperty< IHasAutoGradient, Angle > gradientAngle =
		XProperty.cFactory.create ( IHasAutoGradient.class, "gradientAngle", Angle.class );
	
	public Angle getGradientAngle ( ) throws MultipleValueException;
	public boolean canSetGradientAngle ( );
	public void setGradientAngle ( Angle value );

	/**
	 * An overriding method may narrow a throws clause, so callers holding this subtype can read
	 * both values without handling MultipleValueException.
	 */
	public interface SingleMutable extends IHasAutoGradient {
		@Override
		public boolean isUseGradientPaint ( );

		@Override
		public Angle getGradientAngle ( );
	}
}
