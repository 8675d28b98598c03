/*
 * Arrow shape type that keeps two percentages on its shape, shaft thickness and arrow length. Each
 * is read from an anonymous property and falls back to a class default when the shape or the
 * property is missing. Both setters store a value only when it is non-null and not negative, and
 * only when canSetProperties allows it. Direction comes from the superclass and defaults to right.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.iapi.shape.XArrow;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.math.Percentage;

public abstract class AbstractArrow extends AbstractDirectionalShape implements XArrow {

	private static final Percentage	sDefaultShaftPercentage		= new Percentage(0.34);
	/**
	 * Unlike the shaft default, this one is not final; subclasses change the fallback by
	 * overriding getDefaultArrowLength.
	 */
	private static Percentage		sDefaultArrowPercentage		= new Percentage(0.25);



	@Override
	protected Direction getDefaultDirection() {
		return Direction.cRight;
	}



	public boolean canSetShaftThickness() {
		return canSetProperties();
	}



	public Percentage getShaftThickness() {
		if (shape != null && shape.get(sShaftThicknessProperty) != null) { return shape
			.get(sShaftThicknessProperty); }
		return sDefaultShaftPercentage;
	}



	@Override
	public void setShaftThickness(Percentage thickness) {
		if (thickness != null && canSetShaftThickness()) {
			// Negative values are dropped silently, while zero is stored; no upper bound is
			// checked.
			if (thickness.doubleValue() >= 0) {
				shape.set(sShaftThicknessProperty, thickness);
			}
		}
	}



	public boolean canSetArrowLength() {
		return canSetProperties();
	}



	public Percentage getArrowLength() {
		if (shape != null && shape.get(sArrowLengthProperty) != null) { return shape
			.get(sArrowLengthProperty); }
		return getDefaultArrowLength();
	}



	protected Percentage getDefaultArrowLength() {
		return sDefaultArrowPercentage;
	}



	@Override
	public void setArrowLength(Percentage length) {
		if (length != null && canSetArrowLength()) {
			if (length.doubleValue() >= 0) {
				shape.set(sArrowLengthProperty, length);
			}
		}
	}



	public SubxDimension getDefaultSize() {
		return new SubxDimension(100, 60);
	}



	public boolean isAspectRatioConstrained() {
		return false;
	}

	/**
	 * Property keys are built once from the interface-level keys through the factory, so every
	 * read and write in this class uses the same key object.
	 */
	private static final XAnonymousProperty<Percentage>	sArrowLengthProperty	= XAnonymousProperty.cFactory
														.getAnalog(cArrowLengthProperty);
	private static final XAnonymousProperty<Percentage>	sShaftThicknessProperty	= XAnonymousProperty.cFactory
														.getAnalog(cShaftThicknessProperty);
}
