/*
 * Outlines a pair of facing brackets in one of three styles chosen by the inherited getStyle.
 * Angle gives pointed sides meeting at mid-height. Rounded gives straight sides with curved
 * corners sized by the inherited getCurvature. Square gives three-sided brackets. getShape draws
 * the bottom joining line and closes the path only when close is true, and the spacing property on
 * the shape sets each bracket's width for both the outline and the text bounds. Any other style
 * value makes getShape throw.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.iapi.shape.XDoubleBracket;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.math.Percentage;

import java.awt.geom.GeneralPath;

public class DoubleBracket extends Bracket implements XDoubleBracket {
	@Override
    public SubxDimension getDefaultSize() {
		return new SubxDimension(100.0, 100.0);
	}

	@Override
    public String getName() {return Messages.getString("DoubleBracket_Name");}

	@Override
	protected ISubxShape getShape(boolean close) {
		SubxRectangle bounds = shape.getObjectBounds();
		GeneralPath path;

		path = new GeneralPath();

	    // Bracket width is (1 - spacing) / 2 of the bounds width with a floor of 5. Width 100 at
	    // the default 0.7 gives 15; width 20 gives 3, so 5 is used.
	    final double blen = Math.max((bounds.width *
	    		(1 - getBracketSpacing().doubleValue())) / 2, 5);

	    switch(getStyle()) {
	      case Angle:
    		  // Left bracket: from the top end in to the left edge at mid-height, then out to the
    		  // bottom end.
    		  path.moveTo(bounds.x + blen, bounds.y);
    		  path.lineTo(bounds.x,
    				  bounds.y + bounds.height / 2.0);
    		  path.lineTo(bounds.x + blen,
    				  bounds.y + bounds.height);

    		  if(close) {
    		    path.lineTo(bounds.x + bounds.width - blen,
    		        bounds.y + bounds.height);
    		  } else {
    		    // Simulate drawing a line to the endpoint of the
    		    // first line.  This avoids drawing the last side
    		    // of the shape.
    		    path.moveTo(bounds.x + bounds.width - blen,
    		      bounds.y + bounds.height);
    		  }

    		  // Right bracket is drawn from its bottom end, out to the right edge at mid-height,
    		  // and back to its top end.
    		  path.lineTo(bounds.x + bounds.width,
    		      bounds.y + bounds.height / 2.0);
    		  path.lineTo(bounds.x + bounds.width - blen,
    		      bounds.y);
	        break;
	      case Rounded:
	        // The corner curves span this many units vertically at each end. Height 100 with
	        // curvature 0.4 gives 20; curvature 1 makes the two corners meet at mid-height,
	        // leaving no straight part.
	        final double offset = bounds.height * getCurvature().doubleValue() / 2.0;

	        path.moveTo(bounds.x + blen, bounds.y);

	        // Curved top-left corner, with the bounds corner as control point, ending on the left
	        // edge offset below the top.
	        path.quadTo(bounds.x, bounds.y,
	        		bounds.x, bounds.y + offset);

	        path.lineTo(bounds.x,
	        		bounds.y + bounds.height - offset);

	        path.quadTo(bounds.x,
	        		bounds.y + bounds.height,
	        		bounds.x + blen,
	        		bounds.y + bounds.height);

	        if(close) {
	          path.lineTo(bounds.x + bounds.width - blen,
	        		  bounds.y + bounds.height);
	        } else {
	          // Simulate drawing a line to the endpoint of the
	          // first line.  This avoids drawing the last side
	          // of the shape.
	          path.moveTo(bounds.x + bounds.width - blen,
	              bounds.y + bounds.height);
	        }

	        // The right side mirrors the left but starts at the bottom, because the path continues
	        // from the bottom joining point.
	        path.quadTo(bounds.x + bounds.width,
	        		bounds.y + bounds.height,
	        		bounds.x + bounds.width,
	        		bounds.y + bounds.height - offset);
	        path.lineTo(bounds.x + bounds.width,
	        		bounds.y + offset);

	        path.quadTo(bounds.x + bounds.width,
	        		bounds.y,
	        		bounds.x + bounds.width - blen,
	        		bounds.y);
	        break;
	      case Square:
	        // Square style traces the full left side through both bounds corners; the right side
	        // is traced the same way below.
	        path.moveTo(bounds.x + blen, bounds.y);
	        path.lineTo(bounds.x,
	        		bounds.y);
	        path.lineTo(bounds.x,
	        		bounds.y + bounds.height);
	        path.lineTo(bounds.x + blen,
	        		bounds.y + bounds.height);

	        if(close) {
	          path.lineTo(bounds.x + bounds.width - blen,
	        		  bounds.y + bounds.height);
	        } else {
	          // Simulate drawing a line to the endpoint of the
	          // first line.  This avoids drawing the last side
	          // of the shape.
	          path.moveTo(bounds.x + bounds.width - blen,
	              bounds.y + bounds.height);
	        }

	        path.lineTo(bounds.x + bounds.width,
	            bounds.y + bounds.height);
	        path.lineTo(bounds.x + bounds.width,
	            bounds.y);
	        path.lineTo(bounds.x + bounds.width - blen,
	            bounds.y);
	        break;
	      default:
	        throw new RuntimeException("Undefined Bracket Style");
	    }

	    // Closing adds the top line from the right bracket's top end back to the start point.
	    if(close) {
	      path.closePath();
	    }

		return SubxShape.convert(path);
	}

    @Override
    public SubxRectangle getTextBounds() {
	    SubxRectangle rect = shape.getObjectBounds();
	    // Uses the same width formula and floor of 5 as getShape so the text fits between the
	    // brackets, then trims 2 from top and bottom.
	    double blen = Math.max((rect.width * (1 - getBracketSpacing().doubleValue()))/2, 5);
	    rect.grow(-blen, -2);

	    return rect;
	}

    private static final XAnonymousProperty<Percentage> sBracketSpacingProperty =
        XAnonymousProperty.cFactory.getAnalog(DoubleBracket.cSpacingProperty);

    @Override
    public boolean canSetBracketSpacing() {return canSetProperties();}

    @Override
    public Percentage getBracketSpacing() {
      // The 0.7 default is returned when there is no shape or the shape holds no spacing value.
      if(shape != null && shape.get(sBracketSpacingProperty) != null) {
        return shape.get(sBracketSpacingProperty);
      }
      return sDefaultBracketSpacing;
    }

    @Override
    public void setBracketSpacing(Percentage spacing) {
      // Null spacing, values outside 0 to 1, and calls when properties cannot be set are silently
      // ignored.
      if(spacing != null && canSetBracketSpacing() &&
          spacing.doubleValue() >= 0 && spacing.doubleValue() <= 1.0) {
        shape.set(sBracketSpacingProperty, spacing);
      }
    }

    private static Percentage sDefaultBracketSpacing = new Percentage(0.7);
}
