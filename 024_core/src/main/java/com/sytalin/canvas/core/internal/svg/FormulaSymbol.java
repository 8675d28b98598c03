/*
 * Draws a fixed icon of two shaded bars on a framed panel, in a native space of 81.25 by 86.25
 * units that is stretched to a bounding rectangle. The constructor builds each shape once and
 * unions it into area. getArea transforms that union into the caller's box, and draw fills and
 * strokes the shapes in order under the same translate-then-scale mapping. The divisors in getArea
 * and draw must stay equal to getNativeSize.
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

public class FormulaSymbol implements XSVGInstance {
  
  /**
   * Union of shape interiors only. Area closes the open three-point frame and line paths
   * implicitly, so each of them adds the triangle its points span.
   */
  Area area = new Area();

  Rectangle2D.Double background; 
  Paint backgroundPaint = new LinearGradientPaint(40.625f, 24.5f, 40.625f, 67.25f, new float[] { 0.0f, 1.0f }, new Color[] { new Color(255, 255, 255, 255), new Color(204, 204, 204, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
  
  /**
   * Used for the frame and for the two paths named with Shadow, which run along the top and left
   * of a bar. The translucent shadowColor goes on the bottom and right paths. lineTop and its
   * partner surround bottomBar, and lineBottom and its partner surround topBar.
   */
  Color whiteColor = new Color(255, 255, 255, 255);

  Path2D.Double frameStroke;

  Color shadowColor = new Color(0, 0, 0, 51);
  Path2D.Double lineTop;
  Path2D.Double lineTopShadow;
  Path2D.Double lineBottom;
  Path2D.Double lineBottomShadow;
  Color borderColor = new Color(153, 153, 204, 255);

  /**
   * Same rectangle as background: background is filled and border is stroked 3 units wide, so half
   * the stroke lies outside it. That gives 1.5 - 1.5 = 0 on the left and 1.5 + 78.25 + 1.5 = 81.25
   * on the right, exactly the native width, and likewise 86.25 in height.
   */
  Rectangle2D.Double border;
  
  Rectangle2D.Double topBar;
  /**
   * The gradient runs upward from y 33.75 to 18.25, so the first colour sits near the bar's lower
   * edge (34.5) and the second lies above its top (22.25).
   */
  Paint topBarPaint = new LinearGradientPaint(40.5f, 33.75f, 40.5f, 18.25f, new float[] { 0.0f, 1.0f }, new Color[] { new Color(204, 204, 255, 255), new Color(91, 91, 142, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

  Rectangle2D.Double bottomBar;
  Paint bottomBarPaint = new LinearGradientPaint(40.5f, 63.5f, 40.5f, 49.5f, new float[] { 0.0f, 1.0f }, new Color[] { new Color(204, 204, 255, 255), new Color(91, 91, 142, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

  public FormulaSymbol() {

    background = new Rectangle2D.Double(1.500, 1.500, 78.250, 83.250);
    area.add(new Area(background));

    frameStroke = new Path2D.Double();
    frameStroke.moveTo(5.258, 81.750);
    frameStroke.lineTo(5.258, 5.258);
    frameStroke.lineTo(78.000, 5.258);
    area.add(new Area(frameStroke));

    lineTop = new Path2D.Double();
    lineTop.moveTo(22.465, 65.787);
    lineTop.lineTo(59.296, 65.787);
    lineTop.lineTo(59.296, 52.462);
    area.add(new Area(lineTop));

    lineTopShadow = new Path2D.Double();
    lineTopShadow.moveTo(59.347, 51.466);
    lineTopShadow.lineTo(21.740, 51.466);
    lineTopShadow.lineTo(21.740, 65.759);
    area.add(new Area(lineTopShadow));

    lineBottom = new Path2D.Double();
    lineBottom.moveTo(22.465, 35.557);
    lineBottom.lineTo(59.296, 35.557);
    lineBottom.lineTo(59.296, 22.231);
    area.add(new Area(lineBottom));

    lineBottomShadow = new Path2D.Double();
    lineBottomShadow.moveTo(59.347, 21.235);
    lineBottomShadow.lineTo(21.740, 21.235);
    lineBottomShadow.lineTo(21.740, 35.528);
    area.add(new Area(lineBottomShadow));

    border = new Rectangle2D.Double(1.500, 1.500, 78.250, 83.250);
    area.add(new Area(border));
    
    topBar = new Rectangle2D.Double(22.750, 22.250, 35.500, 12.250);
    area.add(new Area(topBar));

    bottomBar = new Rectangle2D.Double(22.750, 52.500, 35.500, 12.250);
    area.add(new Area(bottomBar));
    
  }

  /**
   * These are the same 81.25 and 86.25 used as divisors below.
   */
  @Override
  public SubxDimension getNativeSize() {
    return new SubxDimension (81.250, 86.250);
  }

  @Override
  public Shape getArea(Rectangle2D bounding) {
    // A native point p maps to (x + p.x * width / 81.25, y + p.y * height / 86.25). In a box 162.5
    // wide, the border's outer edge at 81.25 lands at x + 162.5.
    AffineTransform transform = new AffineTransform();
    transform.translate(bounding.getX(), bounding.getY());
    transform.scale(bounding.getWidth() / 81.250, bounding.getHeight() / 86.250);
    return transform.createTransformedShape(area);
  }


  @Override
  public void draw(Graphics2D graphics2D, Rectangle2D bounding) {

    // The copy keeps the transform and the stroke changes off the caller's graphics.
    Graphics2D g2d = (Graphics2D) graphics2D.create();
    g2d.translate(bounding.getX(), bounding.getY());
    g2d.scale(bounding.getWidth() / 81.250, bounding.getHeight() / 86.250);

    g2d.setPaint(backgroundPaint);
    g2d.fill(background);

    Graphics2D g2d_frameStroke = (Graphics2D) g2d.create();
    g2d_frameStroke.setPaint(whiteColor);
    // The 5-unit width is in native units and scales with the icon.
    g2d_frameStroke.setStroke(new BasicStroke(5.000f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
    g2d_frameStroke.setPaint(whiteColor);
    g2d_frameStroke.draw(frameStroke);
    g2d_frameStroke.dispose();

    // Each line gets its own copy, so its 2-unit round-capped stroke does not carry over into
    // later drawing.
    Graphics2D g2d_lineTop = (Graphics2D) g2d.create();
    g2d_lineTop.setPaint(shadowColor);
    g2d_lineTop.setStroke(new BasicStroke(2.000f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
    g2d_lineTop.setPaint(shadowColor);
    g2d_lineTop.draw(lineTop);
    g2d_lineTop.dispose();

    Graphics2D g2d_lineTopShadow = (Graphics2D) g2d.create();
    g2d_lineTopShadow.setPaint(whiteColor);
    g2d_lineTopShadow.setStroke(new BasicStroke(2.000f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
    g2d_lineTopShadow.setPaint(whiteColor);
    g2d_lineTopShadow.draw(lineTopShadow);
    g2d_lineTopShadow.dispose();

    Graphics2D g2d_lineBottom = (Graphics2D) g2d.create();
    g2d_lineBottom.setPaint(shadowColor);
    g2d_lineBottom.setStroke(new BasicStroke(2.000f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
    g2d_lineBottom.setPaint(shadowColor);
    g2d_lineBottom.draw(lineBottom);
    g2d_lineBottom.dispose();

    Graphics2D g2d_lineBottomShadow = (Graphics2D) g2d.create();
    g2d_lineBottomShadow.setPaint(whiteColor);
    g2d_lineBottomShadow.setStroke(new BasicStroke(2.000f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
    g2d_lineBottomShadow.setPaint(whiteColor);
    g2d_lineBottomShadow.draw(lineBottomShadow);
    g2d_lineBottomShadow.dispose();

    Graphics2D g2d_border = (Graphics2D) g2d.create();
    g2d_border.setPaint(borderColor);
    // The border is stroked after the frame and lines, so it lies over them where they meet the
    // edge.
    g2d_border.setStroke(new BasicStroke(3.000f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
    g2d_border.setPaint(borderColor);
    g2d_border.draw(border);
    g2d_border.dispose();

    // The bars are filled last, so they lie above everything else. The 2-unit lines end just short
    // of them: for example, lineTopShadow at y 51.466 reaches down to 52.466, while bottomBar's
    // top edge is at 52.5.
    g2d.setPaint(topBarPaint);
    g2d.fill(topBar);

    g2d.setPaint(bottomBarPaint);
    g2d.fill(bottomBar);

    g2d.dispose();

  }

}
