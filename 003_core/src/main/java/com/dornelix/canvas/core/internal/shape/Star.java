/*
 * Builds a star outline as a polygon whose vertices alternate between an inner and an outer radius
 * around the origin, with the outer radius set to half the object width. The vertex count and the
 * inner radius ratio are read from properties stored on the canvas object, defaulting to 5 and
 * 0.4. Setters silently drop out-of-range values, and also drop any value when layout is not
 * allowed. getObjectOutline rebuilds the vertex arrays on every call, and getHandles derives the
 * resize handles from that outline's bounds.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.canvas.core.iapi.BoundedResizeHandle;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.core.iapi.shape.XStar;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;
import com.dornelix.general.core.api.property.XAnonymousProperty;

import java.awt.Polygon;
import java.util.List;

/**
 * Concrete implementation of a star shape.
 */
public class Star extends AbstractShapeType implements XStar {

  /**
   * Vertex coordinates are overwritten by refreshShape on each outline request; both arrays hold
   * twice the point count.
   */
  private int[] xPts;
  private int[] yPts;

  private static double sDefaultInnerRadiusRatio = 0.4;

  private void refreshShape() {
    int points = getPoints();

    // Only the width sets the radius; the object height is not used.
    double straightRadius = shape.getObjectWidth() / 2.0;
    double notchRadius = getInnerRadiusRatio() * straightRadius;
    double delta = Math.PI / points;

    // Start at zero radians for even points and at PI/2 for odd points
    double startAngle = (points % 2 == 0) ? 0 : Math.PI / 2;

    xPts = new int[points * 2];
    yPts = new int[points * 2];
    for (int ct = 0; ct < points * 2; ++ct) {
      // Even indices take the inner radius and odd ones the outer, so the polygon alternates notch
      // and tip.
      double radius = (ct % 2 == 0) ? notchRadius : straightRadius;

      // Alternate inner and outer radiuses with radial deltas for PI/points
      xPts[ct] = (int) Math.round(radius * Math.cos(startAngle));
      yPts[ct] = (int) Math.round(radius * Math.sin(startAngle));
      startAngle += delta;
    }
  }

  @Override
  public SubxDimension getDefaultSize() {
    return new SubxDimension(100, 100);
  }

  @Override
  public String getName() {
    return Messages.getString("Star_Label");
  }

  public ISubxShape getObjectOutline() {
    refreshShape();
    Polygon p = new Polygon(xPts, yPts, xPts.length);
    return SubxShape.convert(p);
  }

  public SubxRectangle getTextBounds() {
    return shape.getObjectBounds();
  }

  public boolean isAspectRatioConstrained() {
    return true;
  }

  public boolean canSetPoints() {
    if ((shape != null)
        && ((((XInternalCanvasObject) shape).getCanvas() == null) || ((XInternalCanvasObject) shape).getCanvas().canLayout())) {
      return true;
    }
    return false;
  }

  /*
   * -----------------------------------------------------------------------
   * --- View items stores on the canvas object -----------------------------
   * -----------------------------------------------------------------------
   */

  private static final XAnonymousProperty<Integer> sVerticesAnonymousProperty;

  static {
    sVerticesAnonymousProperty = XAnonymousProperty.cFactory.getAnalog(cVerticesProperty);
  }

  public int getPoints() {
    Integer points = shape.get(sVerticesAnonymousProperty);
    if (points == null) {
      return 5;
    }
    return points;
  }

  public void setPoints(int points) {
    if (!canSetPoints()) {
      return;
    }
    // Values outside 3 to 360 are ignored silently, as are calls when canSetPoints is false; the
    // caller gets no signal either way.
    if (points < 3 || points > 360) {
      return;
    }
    shape.set(sVerticesAnonymousProperty, points);
  }

  public boolean canSetInnerRadiusRatio() {
    if ((shape != null)
        && ((((XInternalCanvasObject) shape).getCanvas() == null) || ((XInternalCanvasObject) shape).getCanvas().canLayout())) {
      return true;
    }
    return false;
  }

  public double getInnerRadiusRatio() {
    Double d = shape.get(XAnonymousProperty.cFactory.getAnalog(cInnerRadiusRatioProperty));
    if (d != null) {
      return d;
    }
    return sDefaultInnerRadiusRatio;
  }

  public void setInnerRadiusRatio(double ratio) {
    if (!canSetInnerRadiusRatio()) {
      return;
    }
    // Written as a negated range test so that NaN is rejected along with values outside 0 to 1.
    if (!(ratio >= 0 && ratio <= 1)) {
      return;
    }
    shape.set(XAnonymousProperty.cFactory.getAnalog(cInnerRadiusRatioProperty), ratio);
  }

  public List<IHandle> getHandles() {
    // Handles are placed from the outline's bounds, so each call also triggers a fresh
    // refreshShape.
    return BoundedResizeHandle.createDefaultHandles(shape, getObjectOutline().getBounds2D());
  }
}
