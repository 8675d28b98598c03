/*
 * Draws a pair of curly braces facing each other across the object bounds, with the gap between
 * them set by a bracket-spacing percentage stored as a property on the shape. getShape builds the
 * path for both uses. paint asks for the open form, so only the two braces are stroked.
 * getObjectOutline asks for the closed form, which joins the brace ends along the top and bottom
 * into one region. getTextBounds reuses the same brace width, so text sits between the braces.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.canvas.core.iapi.shape.XDoubleBracket;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.math.Percentage;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class DoubleBraces extends AbstractShapeType implements XDoubleBracket {
	@Override
    public SubxDimension getDefaultSize() {
		return new SubxDimension(100.0, 100.0);
	}

	@Override
    public String getName() {return Messages.getString("DoubleBraces_Name");}

	@Override
	public ISubxShape getObjectOutline() {
		return getShape(true);
	}

	protected ISubxShape getShape(boolean close) {
		SubxRectangle bounds = shape.getObjectBounds();
		GeneralPath path;

		path = new GeneralPath();

	    final double width = bounds.width;
	    // Each brace is (1 - spacing) / 2 of the width, but never narrower than 4. With width 100
	    // and the default spacing 0.7 that is 15; with width 20 it would be 3, so 4 is used
	    // instead.
	    final double blen = Math.max((width * (1 - getBracketSpacing().doubleValue()))/2, 4);
	    final double height = bounds.height;
	    final double x = bounds.x;
	    final double y = bounds.y;

	    double midLine1 = x + blen/2;
	    double midLine2 = x + width - blen/2;
	    double startX2 = x + width - blen;

	    // Left brace
	    path.moveTo(x + blen, y);
        // Left brace: curve down along the half-brace line, out to the tip on the left edge at
        // mid-height, then back in and down to the bottom end.
        path.quadTo(midLine1, y, midLine1, y + height/4);
        path.quadTo(midLine1, y + height/2, x, y + height/2);
        path.quadTo(midLine1, y + height/2, midLine1, y + height*3/4);
        path.quadTo(midLine1, y + height    , x + blen, y + height);

        if(close) {
          path.lineTo(startX2, y + height);
        } else {
          path.moveTo(startX2, y + height);
        }

        // Right brace
        path.quadTo(midLine2, y + height    , midLine2, y + height*3/4);
        // The right brace's tip lands on startX2 + blen, which is the right edge x + width.
        path.quadTo(midLine2, y + height/2, startX2 + blen, y + height/2);
        path.quadTo(midLine2, y + height/2, midLine2, y + height/4);
        path.quadTo(midLine2, y, startX2, y);

        // Closing draws the top edge from the right brace's upper end back to the start point,
        // matching the bottom line added above.
        if(close) {
          path.closePath();
        }

		return SubxShape.convert(path);
	}

	@Override
    public void paint(Graphics2D graphics) {
        setup(graphics);
        graphics.draw(getShape(false));
	}

    @Override
    public SubxRectangle getTextBounds() {
      SubxRectangle rect = shape.getObjectBounds();
      double blen = Math.max((rect.width * (1 - getBracketSpacing().doubleValue()))/2, 4);
      // Shrinks the bounds by the brace width horizontally and by 2 vertically so text stays clear
      // of the braces.
      rect.grow(-blen, -2);

      return rect;
    }

    @Override
    public boolean isAspectRatioConstrained() {return false;}

    private static final XAnonymousProperty<Percentage> sBracketSpacingProperty =
    	XAnonymousProperty.cFactory.getAnalog(DoubleBraces.cSpacingProperty);

    @Override
    public boolean canSetBracketSpacing() {return canSetProperties();}

    @Override
    public Percentage getBracketSpacing() {
      // Falls back to the 0.7 default when there is no shape yet or the shape holds no spacing
      // value.
      if(shape != null && shape.get(sBracketSpacingProperty) != null) {
        return shape.get(sBracketSpacingProperty);
      }
      return sDefaultBracketSpacing;
    }

    @Override
    public void setBracketSpacing(Percentage spacing) {
      // Null values, values outside 0 to 1, and calls made when properties cannot be set are all
      // ignored without error.
      if(spacing != null && canSetBracketSpacing() &&
    		  spacing.doubleValue() >= 0 && spacing.doubleValue() <= 1.0) {
        shape.set(sBracketSpacingProperty, spacing);
      }
    }

    private static Percentage sDefaultBracketSpacing = new Percentage(0.7);
}
