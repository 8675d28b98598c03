/*
 * Rectangular border that paints a bevel as nested one-unit outlines, blending from the graphics
 * colour left by setup toward a fade colour, with the two ends swapped when inverted. The fade
 * colour is the shape's background when that is a Color, otherwise white. Thickness lives in a
 * shape property defaulting to 5, and the text area is inset inside the border.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.canvas.core.iapi.shape.IInvertableShape;
import com.dornelix.canvas.core.iapi.shape.XBorder;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;
import com.dornelix.general.core.api.property.XAnonymousProperty;

import java.awt.Color;
import java.awt.Graphics2D;

public class BevelBorder extends AbstractShapeType implements XBorder, IInvertableShape {

	public SubxDimension getDefaultSize() {
		return new SubxDimension(100, 100);
	}



	@Override
	public String getName() {
		return Messages.getString("BevelBorder_Label");
	}



	public ISubxShape getObjectOutline() {
		return SubxShape.convert(shape.getObjectBounds());
	}



	public SubxRectangle getTextBounds() {
		SubxRectangle rect = shape.getObjectBounds();
		// Shrinks the bounds by the border thickness plus a 2-unit gap, so text stays clear of the
		// painted rings.
		int thickness = getBorderThickness() + 2;
		rect.grow(-thickness, -thickness);
		return rect;
	}



	public boolean isAspectRatioConstrained() {
		return false;
	}



	public void paint(Graphics2D graphics) {
		setup(graphics);
		SubxRectangle bounds = shape.getObjectBounds();
		SubxRectangle rect = new SubxRectangle(bounds);
		int thickness = getBorderThickness();

		Color startColor = isInverted() ? getFadeColor() : graphics.getColor();
		int startG = startColor.getGreen(), startR = startColor.getRed(), startB = startColor.getBlue();
		Color endColor = isInverted() ? graphics.getColor() : getFadeColor();
		int endG = endColor.getGreen(), endR = endColor.getRed(), endB = endColor.getBlue();

		// Steps divide by thickness + 1, so the innermost ring stops one step short of the end
		// colour: with thickness 5 and red going from 0 to 255, the step is 42.5 and the rings get
		// 0, 42, 85, 127, 170.
		double dG = (endG - startG) / (thickness + 1.0);
		double dR = (endR - startR) / (thickness + 1.0);
		double dB = (endB - startB) / (thickness + 1.0);

		// Each pass strokes the rectangle and then pulls it in by one unit, so ring ct sits ct
		// units inside the outer edge.
		for (int ct = 0; ct < thickness; ct++) {
			graphics.setColor(new Color((int) (startR + (dR * ct)), (int) (startG + (dG * ct)),
				(int) (startB + (dB * ct))));
			graphics.draw(rect);
			rect.grow(-1, -1);
		}
	}



	public Color getFadeColor() {
		// A background that is not a Color, including null, falls back to white.
		return shape.getBackgroundColor() instanceof Color ? (Color) shape.getBackgroundColor() : Color.WHITE;
	}



	public boolean canSetBorderThickness() {
		return canSetProperties();
	}

	private static final XAnonymousProperty<Integer>	sBorderThicknessProperty	= XAnonymousProperty.cFactory
																					.getAnalog(cBorderThicknessProperty);



	public int getBorderThickness() {
		Integer t = shape != null ? shape.get(sBorderThicknessProperty) : null;
		if (t != null) {
			return t.intValue();
		}
		return 5;
	}



	public void setBorderThickness(int thickness) {
		if (canSetBorderThickness()) {
			// Zero and negative thicknesses are ignored.
			if (thickness > 0) {
				shape.set(sBorderThicknessProperty, thickness);
			}
		}
	}



	public boolean canSetInverted() {
		return canSetProperties();
	}



	public boolean isInverted() {
		return ShapeUtil.isInverted(shape);
	}



	public void setInverted(boolean inverted) {
		ShapeUtil.setInverted(shape, inverted);
	}
}
