package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.core.iapi.shape.XTrapezoid;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.math.Percentage;

import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Concrete implementation of a trapezoid shape.
 */
public class Trapezoid extends AbstractShapeType implements XTrapezoid {

  public SubxDimension getDefaultSize() {
    return new SubxDimension(100, 60);
  }

  public String getName() {
    return Messages.getString("Trapezoid_Label");
  }

  /**
   * The short side is the top edge, centred over the full-width bottom edge. Inversion is applied
   * only after all four points are built.
   */
  private Polygon refreshShape() {
    Rectangle bounds = shape.getObjectBounds().getBounds();
    double smallSize = getShortSideLength().doubleValue() * bounds.width;
    int[] x = new int[4];
    int[] y = new int[4];

    // Construct polygon points representing a trapezoid object
    // Start with the lower left point, then the upper left
    // Then the upper right and finally the lower right.
    // scale the width based on the rate.
    x[0] = bounds.x;
    y[0] = bounds.y + bounds.height;

    // The cast applies before the division by 2, so the offset is truncated to an int. Width 100
    // at ratio 0.5 gives a short side of 50 with corners at x + 25 and x + 75.
    x[1] = bounds.x + (int) (bounds.width - smallSize) / 2;
    y[1] = bounds.y;

    x[2] = (int) (x[1] + smallSize);
    y[2] = bounds.y;

    x[3] = bounds.x + bounds.width;
    y[3] = bounds.y + bounds.height;

    if (isInverted()) {
      ShapeUtil.invert(x, y, bounds, true);
    }

    return new Polygon(x, y, 4);
  }

  public ISubxShape getObjectOutline() {
    return SubxShape.convert(refreshShape());
  }

  public SubxRectangle getTextBounds() {
    // Text keeps the middle half of the width and is inset by 2 at top and bottom. For width 100
    // at x 0 the text runs from 25 to 75.
    SubxRectangle bounds = shape.getObjectBounds();

    // Shrink the bounds of the text accordingly to fit inside the box
    // Scale the x position to account for the change in width
    // And then shrink the width,height by the inset amount
    bounds.x += bounds.width / 4;
    bounds.width /= 2;

    bounds.y += 2;
    bounds.height -= 2 * 2;

    return bounds;
  }

  public boolean isAspectRatioConstrained() {
    return false;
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

  /*
   * -----------------------------------------------------------------------
   * --- View items stores on the canvas object -----------------------------
   * -----------------------------------------------------------------------
   */

  private static final XAnonymousProperty<Percentage> sRatioAnonymousProperty;

  static {
    sRatioAnonymousProperty = XAnonymousProperty.cFactory.getAnalog(cShortSideLengthProperty);
  }

  public boolean canSetShortSideLength() {
    if ((shape != null)
        && ((((XInternalCanvasObject) shape).getCanvas() == null) || ((XInternalCanvasObject) shape).getCanvas().canLayout())) {
      return true;
    }
    return false;
  }

  public Percentage getShortSideLength() {
    // Defaults to 0.5 both when the property is unset and when no shape is attached.
    Percentage ratio = (shape != null) ? shape.get(sRatioAnonymousProperty) : null;
    if (ratio == null) {
      return new Percentage(0.5);
    }
    return ratio;
  }

  public void setShortSideLength(Percentage ratio) {
    if (!canSetShortSideLength()) {
      return;
    }
    // Null, out-of-range and NaN ratios are ignored without any change.
    if (ratio == null || !(ratio.doubleValue() >= 0 && ratio.doubleValue() <= 1)) {
      return;
    }
    shape.set(sRatioAnonymousProperty, ratio);
  }
}
