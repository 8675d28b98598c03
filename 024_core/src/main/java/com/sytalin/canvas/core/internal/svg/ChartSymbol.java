/*
 * Draws a fixed three-bar chart icon with Java2D, using a native coordinate space of 83.291 by
 * 86.696 units that is stretched to any bounding rectangle. The constructor builds each face and
 * edge shape once and adds it to a shared Area. getArea maps that union into the caller's
 * rectangle, and draw fills and strokes the same shapes in back-to-front order under the same
 * mapping. getArea and draw only read the fields, so one instance can be drawn many times. The
 * divisors in getArea and draw must match getNativeSize, or the drawing and its area stop lining
 * up with the bounding box.
 */
package com.sytalin.canvas.core.internal.svg;

import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.iapi.paint.XSVGInstance;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class ChartSymbol implements XSVGInstance {
  
  /**
   * Union of the interiors of every shape built in the constructor, in native units. It holds
   * outlines' interiors only, not stroke widths, so the 1.5-unit edges stroked in draw can reach
   * slightly past it. getArea returns a transformed copy and leaves this one unchanged.
   */
  Area area = new Area();
  
  Path2D.Double leftFace;
  /**
   * Gradient endpoints are in native units because draw sets each paint after scaling the
   * graphics, so every gradient stretches with the icon. NO_CYCLE extends the end colours beyond
   * the two points rather than repeating them.
   */
  Paint leftFacePaint = new LinearGradientPaint(17.6885f, 61.6226f, 3.5218f, 24.1216f, new float[] { 0.0f, 1.0f }, new Color[] { new Color(255, 255, 255, 255), new Color(179, 179, 179, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
  
  Path2D.Double bottomFace;
  Paint bottomFacePaint = new LinearGradientPaint(67.4365f, 75.6958f, 14.9365f, 75.6958f, new float[] { 0.0f, 1.0f }, new Color[] { new Color(255, 255, 255, 255), new Color(179, 179, 179, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
  
  /**
   * One colour serves the two frame lines and all nine bar edges.
   */
  Color outlineColor = new Color(51, 51, 51, 255);
  
  /**
   * Closed six-point outline around the floor and the left wall. draw only strokes it, and it gets
   * whatever stroke the caller's Graphics2D carries, because only the per-edge copies set a stroke
   * of their own.
   */
  Path2D.Double frameOutline;
  
  /**
   * An open path of one segment, from the inner floor corner down to the bottom-left corner. Area
   * closes it implicitly, which leaves a line with no interior.
   */
  Path2D.Double frontEdge;
  
  /**
   * Front face of the shortest bar. It spans x from 13.268 to 24.101 and y from 47.363 down to
   * 80.322 (47.363 + 32.959). All three bars share the 10.833 width.
   */
  Rectangle2D.Double bar1;
  Paint bar1Paint = new LinearGradientPaint(18.6851f, 51.1128f, 18.6851f, 79.3628f, new float[] { 0.0f, 1.0f }, new Color[] { new Color(204, 204, 255, 255), new Color(102, 102, 153, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
  
  Path2D.Double bar1Top;
  Paint bar1TopPaint = new LinearGradientPaint(25.4683f, 44.7964f, 23.5204f, 37.7535f, new float[] { 0.0f, 1.0f }, new Color[] { new Color(204, 204, 255, 255), new Color(102, 102, 153, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
  
  Path2D.Double bar1Side;
  Paint bar1SidePaint = new LinearGradientPaint(33.4346f, 58.2593f, 25.6016f, 58.2593f, new float[] { 0.0f, 1.0f }, new Color[] { new Color(204, 204, 255, 255), new Color(102, 102, 153, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
  
  /**
   * Outlines stroked over the bar's faces. A rings the side face. B traces the top and left edges,
   * and its curveTo calls have control points on the same straight line, so they draw straight
   * segments. C is the seam between the front face and the top face.
   */
  Path2D.Double bar1EdgeA;
  Path2D.Double bar1EdgeB;
  Path2D.Double bar1EdgeC;
  
  /**
   * Tallest bar, 63.666 high, from y 16.696 to 80.362. Its front face starts at x 29.102, inside
   * bar1's side face, which ends at 35.769, so the two overlap on screen.
   */
  Rectangle2D.Double bar2;
  Paint bar2Paint = new LinearGradientPaint(34.5181f, 26.8628f, 34.5181f, 76.8628f, new float[] { 0.0f, 1.0f }, new Color[] { new Color(153, 204, 153, 255), new Color(0, 146, 69, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
  
  Path2D.Double bar2Top;
  Paint bar2TopPaint = new LinearGradientPaint(41.3018f, 14.1299f, 39.3539f, 7.087f, new float[] { 0.0f, 1.0f }, new Color[] { new Color(153, 204, 153, 255), new Color(0, 146, 69, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
  
  Path2D.Double bar2Side;
  Paint bar2SidePaint = new LinearGradientPaint(49.2686f, 42.9453f, 41.4349f, 42.9453f, new float[] { 0.0f, 1.0f }, new Color[] { new Color(153, 204, 153, 255), new Color(0, 146, 69, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
  
  Path2D.Double bar2EdgeA;
  Path2D.Double bar2EdgeB;
  Path2D.Double bar2EdgeC;
  
  /**
   * Middle-height bar, 47.471 high. Its front face starts at x 46.269, inside bar2's side face
   * (40.435 to 51.603).
   */
  Rectangle2D.Double bar3;
  Paint bar3Paint = new LinearGradientPaint(51.6846f, 38.3628f, 51.6846f, 77.3628f, new float[] { 0.0f, 1.0f }, new Color[] { new Color(204, 153, 204, 255), new Color(153, 102, 153, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
  
  Path2D.Double bar3Top;
  Paint bar3TopPaint = new LinearGradientPaint(58.4678f, 30.2949f, 56.5198f, 23.2514f, new float[] { 0.0f, 1.0f }, new Color[] { new Color(204, 153, 204, 255), new Color(153, 102, 153, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
  
  Path2D.Double bar3Side;
  Paint bar3SidePaint = new LinearGradientPaint(66.4346f, 51.0151f, 58.6016f, 51.0151f, new float[] { 0.0f, 1.0f }, new Color[] { new Color(204, 153, 204, 255), new Color(153, 102, 153, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
  
  Path2D.Double bar3EdgeA;
  Path2D.Double bar3EdgeB;
  Path2D.Double bar3EdgeC;

  /**
   * Builds each shape in native units and adds it to area straight away. The union does not depend
   * on the order of these steps, but draw paints these same field values, so area and the drawing
   * stay matched.
   */
  public ChartSymbol() {

    leftFace = new Path2D.Double();
    leftFace.moveTo(21.270, 1.363);
    leftFace.lineTo(0.437, 21.696);  
    leftFace.lineTo(0.437, 85.696);  
    leftFace.lineTo(21.104, 65.196);
    leftFace.closePath();
    area.add(new Area(leftFace));

    bottomFace = new Path2D.Double();
    bottomFace.moveTo(21.104, 65.196);
    bottomFace.lineTo(82.104, 65.196);
    bottomFace.lineTo(66.104, 86.196);
    bottomFace.lineTo(0.437, 86.196);
    bottomFace.closePath();
    area.add(new Area(bottomFace));

    frameOutline = new Path2D.Double();
    frameOutline.moveTo(21.104, 1.196);
    frameOutline.lineTo(0.604, 21.363);
    frameOutline.lineTo(0.604, 86.196);
    frameOutline.lineTo(66.104, 86.196);
    frameOutline.lineTo(82.271, 65.363);
    frameOutline.lineTo(20.937, 65.363);
    frameOutline.closePath();
    area.add(new Area(frameOutline));

    frontEdge = new Path2D.Double();
    frontEdge.moveTo(20.937, 65.363);
    frontEdge.lineTo(0.354, 85.946);
    area.add(new Area(frontEdge));

    bar1 = new Rectangle2D.Double(13.268, 47.363, 10.833, 32.959);
    area.add(new Area(bar1));

    bar1Top = new Path2D.Double();
    bar1Top.moveTo(24.102, 47.029);
    bar1Top.lineTo(13.268, 47.029);
    bar1Top.lineTo(24.935, 35.696);
    bar1Top.lineTo(35.769, 35.696);
    bar1Top.closePath();
    area.add(new Area(bar1Top));

    bar1Side = new Path2D.Double();
    bar1Side.moveTo(35.769, 69.156);
    bar1Side.lineTo(24.602, 80.322);
    bar1Side.lineTo(24.602, 47.363);
    bar1Side.lineTo(35.769, 36.196);
    bar1Side.closePath();
    area.add(new Area(bar1Side));

    bar1EdgeA = new Path2D.Double();
    bar1EdgeA.moveTo(35.749, 69.175);
    bar1EdgeA.lineTo(35.916, 35.716);
    bar1EdgeA.lineTo(24.318, 47.072);
    bar1EdgeA.lineTo(24.318, 81.199);
    bar1EdgeA.closePath();
    area.add(new Area(bar1EdgeA));

    bar1EdgeB = new Path2D.Double();
    bar1EdgeB.moveTo(35.758, 35.727);
    bar1EdgeB.curveTo(35.758, 35.727, 27.748000000000005, 35.727, 24.581000000000003, 35.727);
    bar1EdgeB.lineTo(13.318, 47.072);
    bar1EdgeB.lineTo(13.318, 81.19900000000001);
    bar1EdgeB.curveTo(18.317, 81.19900000000001, 24.317999999999998, 81.19900000000001, 24.317999999999998, 81.19900000000001);
    area.add(new Area(bar1EdgeB));

    bar1EdgeC = new Path2D.Double();
    bar1EdgeC.moveTo(13.318, 47.072);
    bar1EdgeC.lineTo(24.318, 47.072);
    area.add(new Area(bar1EdgeC));

    bar2 = new Rectangle2D.Double(29.102, 16.696, 10.833, 63.666);
    area.add(new Area(bar2));

    bar2Top = new Path2D.Double();
    bar2Top.moveTo(39.935, 16.362);
    bar2Top.lineTo(29.102, 16.362);
    bar2Top.lineTo(40.769, 5.029);
    bar2Top.lineTo(51.603, 5.029);
    bar2Top.closePath();
    area.add(new Area(bar2Top));

    bar2Side = new Path2D.Double();
    bar2Side.moveTo(51.603, 69.196);
    bar2Side.lineTo(40.435, 80.362);
    bar2Side.lineTo(40.435, 16.696);
    bar2Side.lineTo(51.603, 5.53);
    bar2Side.closePath();
    area.add(new Area(bar2Side));

    bar2EdgeA = new Path2D.Double();
    bar2EdgeA.moveTo(51.583, 69.215);
    bar2EdgeA.lineTo(51.749, 5.05);
    bar2EdgeA.lineTo(40.152, 16.405);
    bar2EdgeA.lineTo(40.152, 81.239);
    bar2EdgeA.closePath();
    area.add(new Area(bar2EdgeA));

    bar2EdgeB = new Path2D.Double();
    bar2EdgeB.moveTo(51.592, 5.06);
    bar2EdgeB.curveTo(51.592, 5.06, 43.581, 5.06, 40.415, 5.06);
    bar2EdgeB.lineTo(29.152, 16.405);
    bar2EdgeB.lineTo(29.152, 81.238);
    bar2EdgeB.curveTo(34.151, 81.238, 40.152, 81.238, 40.152, 81.238);
    area.add(new Area(bar2EdgeB));

    bar2EdgeC = new Path2D.Double();
    bar2EdgeC.moveTo(29.152, 16.405);
    bar2EdgeC.lineTo(40.152, 16.405);
    area.add(new Area(bar2EdgeC));

    bar3 = new Rectangle2D.Double(46.269, 32.863, 10.833, 47.471);
    area.add(new Area(bar3));

    bar3Top = new Path2D.Double();
    bar3Top.moveTo(57.102, 32.529);
    bar3Top.lineTo(46.269, 32.529);
    bar3Top.lineTo(57.935, 21.196);
    bar3Top.lineTo(68.769, 21.196);
    bar3Top.closePath();
    area.add(new Area(bar3Top));

    bar3Side = new Path2D.Double();
    bar3Side.moveTo(68.769, 69.167);
    bar3Side.lineTo(57.602, 80.333);
    bar3Side.lineTo(57.602, 32.863);
    bar3Side.lineTo(68.769, 21.696);
    bar3Side.closePath();
    area.add(new Area(bar3Side));

    bar3EdgeA = new Path2D.Double();
    bar3EdgeA.moveTo(68.749, 69.187);
    bar3EdgeA.lineTo(68.915, 21.216);
    bar3EdgeA.lineTo(57.318, 32.572);
    bar3EdgeA.lineTo(57.318, 81.21);
    bar3EdgeA.closePath();
    area.add(new Area(bar3EdgeA));

    bar3EdgeB = new Path2D.Double();
    bar3EdgeB.moveTo(68.759, 21.227);
    bar3EdgeB.curveTo(68.759, 21.227, 60.747, 21.227, 57.581, 21.227);
    bar3EdgeB.lineTo(46.318, 32.572);
    bar3EdgeB.lineTo(46.318, 81.21);
    bar3EdgeB.curveTo(51.317, 81.21, 57.318, 81.21, 57.318, 81.21);
    area.add(new Area(bar3EdgeB));

    bar3EdgeC = new Path2D.Double();
    bar3EdgeC.moveTo(46.318, 32.572);
    bar3EdgeC.lineTo(57.318, 32.572);
    area.add(new Area(bar3EdgeC));

  }

  /**
   * The width and height here are the divisors used in getArea and draw, so all three must change
   * together.
   */
  @Override
  public SubxDimension getNativeSize() {
    return new SubxDimension (83.291, 86.696);
  }

  @Override
  public Shape getArea(Rectangle2D bounding) {
    // Translate is applied before scale, so a native point p maps to (x + p.x * width / 83.291, y
    // + p.y * height / 86.696). For a 166.582 by 86.696 box at (10, 0), the native point (83.291,
    // 0) lands at (176.582, 0). A zero width or height collapses the shape onto a line.
    AffineTransform transform = new AffineTransform();
    transform.translate(bounding.getX(), bounding.getY());
    transform.scale(bounding.getWidth() / 83.291, bounding.getHeight() / 86.696);
    return transform.createTransformedShape(area);
  }


  @Override
  public void draw(Graphics2D graphics2D, Rectangle2D bounding) {

    // Works on a copy, so the translate, the scale and the paint changes do not leak into the
    // caller's graphics.
    Graphics2D g2d = (Graphics2D) graphics2D.create();
    g2d.translate(bounding.getX(), bounding.getY());
    g2d.scale(bounding.getWidth() / 83.291, bounding.getHeight() / 86.696);

    // Painting runs back to front: the floor and wall first, then each bar's front, top and side,
    // followed by its edges. Because of this order, the next bar to the right covers the part of
    // the previous bar's side and edges that it overlaps.
    g2d.setPaint(leftFacePaint);
    g2d.fill(leftFace);

    g2d.setPaint(bottomFacePaint);
    g2d.fill(bottomFace);

    g2d.setPaint(outlineColor);
    // Uses the stroke inherited from the caller, scaled by the transform above.
    g2d.draw(frameOutline);

    g2d.setPaint(outlineColor);
    g2d.draw(frontEdge);

    g2d.setPaint(bar1Paint);
    g2d.fill(bar1);

    g2d.setPaint(bar1TopPaint);
    g2d.fill(bar1Top);

    g2d.setPaint(bar1SidePaint);
    g2d.fill(bar1Side);

    // A separate copy confines the stroke change to this one edge. The 1.5 width is in native
    // units, so it scales with the bounding rectangle and becomes uneven when the two axes scale differently.
    Graphics2D g2d_bar1EdgeA = (Graphics2D) g2d.create();
    g2d_bar1EdgeA.setPaint(outlineColor);
    g2d_bar1EdgeA.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
    g2d_bar1EdgeA.setPaint(outlineColor);
    g2d_bar1EdgeA.draw(bar1EdgeA);
    g2d_bar1EdgeA.dispose();

    Graphics2D g2d_bar1EdgeB = (Graphics2D) g2d.create();
    g2d_bar1EdgeB.setPaint(outlineColor);
    g2d_bar1EdgeB.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
    g2d_bar1EdgeB.setPaint(outlineColor);
    g2d_bar1EdgeB.draw(bar1EdgeB);
    g2d_bar1EdgeB.dispose();

    Graphics2D g2d_bar1EdgeC = (Graphics2D) g2d.create();
    g2d_bar1EdgeC.setPaint(outlineColor);
    g2d_bar1EdgeC.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
    g2d_bar1EdgeC.setPaint(outlineColor);
    g2d_bar1EdgeC.draw(bar1EdgeC);
    g2d_bar1EdgeC.dispose();

    // bar2 is filled after all of bar1's edges, so it hides bar1's side face between x 29.102 and
    // 35.769.
    g2d.setPaint(bar2Paint);
    g2d.fill(bar2);

    g2d.setPaint(bar2TopPaint);
    g2d.fill(bar2Top);

    g2d.setPaint(bar2SidePaint);
    g2d.fill(bar2Side);

    Graphics2D g2d_bar2EdgeA = (Graphics2D) g2d.create();
    g2d_bar2EdgeA.setPaint(outlineColor);
    g2d_bar2EdgeA.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
    g2d_bar2EdgeA.setPaint(outlineColor);
    g2d_bar2EdgeA.draw(bar2EdgeA);
    g2d_bar2EdgeA.dispose();

    Graphics2D g2d_bar2EdgeB = (Graphics2D) g2d.create();
    g2d_bar2EdgeB.setPaint(outlineColor);
    g2d_bar2EdgeB.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
    g2d_bar2EdgeB.setPaint(outlineColor);
    g2d_bar2EdgeB.draw(bar2EdgeB);
    g2d_bar2EdgeB.dispose();

    Graphics2D g2d_bar2EdgeC = (Graphics2D) g2d.create();
    g2d_bar2EdgeC.setPaint(outlineColor);
    g2d_bar2EdgeC.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
    g2d_bar2EdgeC.setPaint(outlineColor);
    g2d_bar2EdgeC.draw(bar2EdgeC);
    g2d_bar2EdgeC.dispose();

    // As with bar2, this fill goes over bar2's side face and edges where the x ranges overlap.
    g2d.setPaint(bar3Paint);
    g2d.fill(bar3);

    g2d.setPaint(bar3TopPaint);
    g2d.fill(bar3Top);

    g2d.setPaint(bar3SidePaint);
    g2d.fill(bar3Side);

    Graphics2D g2d_bar3EdgeA = (Graphics2D) g2d.create();
    g2d_bar3EdgeA.setPaint(outlineColor);
    g2d_bar3EdgeA.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
    g2d_bar3EdgeA.setPaint(outlineColor);
    g2d_bar3EdgeA.draw(bar3EdgeA);
    g2d_bar3EdgeA.dispose();

    Graphics2D g2d_bar3EdgeB = (Graphics2D) g2d.create();
    g2d_bar3EdgeB.setPaint(outlineColor);
    g2d_bar3EdgeB.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
    g2d_bar3EdgeB.setPaint(outlineColor);
    g2d_bar3EdgeB.draw(bar3EdgeB);
    g2d_bar3EdgeB.dispose();

    Graphics2D g2d_bar3EdgeC = (Graphics2D) g2d.create();
    g2d_bar3EdgeC.setPaint(outlineColor);
    g2d_bar3EdgeC.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
    g2d_bar3EdgeC.setPaint(outlineColor);
    g2d_bar3EdgeC.draw(bar3EdgeC);
    g2d_bar3EdgeC.dispose();

    // Releases the scaled copy. Each per-edge copy was disposed straight after use, and the
    // caller's graphics keeps its original state.
    g2d.dispose();

  }

}
