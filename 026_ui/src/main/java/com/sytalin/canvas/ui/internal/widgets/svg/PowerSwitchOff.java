/*
 * Holds one fixed vector drawing, laid out in a native coordinate box 44.93 wide and 58.818 high,
 * and maps it onto any rectangle a caller gives. Field initializers create every shape, paint and
 * an empty Area. The constructor then supplies the path coordinates and unions each shape into
 * that Area, so the object is complete once construction returns. draw paints the shapes in a
 * fixed back-to-front order through a translate-then-scale transform, and getArea returns the
 * unioned outline under the same transform. Neither method changes the fields, so one instance can
 * be drawn any number of times.
 */
package com.sytalin.canvas.ui.internal.widgets.svg;

import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.iapi.paint.XSVGInstance;

public class PowerSwitchOff implements XSVGInstance
{

  /**
   * Reports the native box that every coordinate in this class uses; draw and getArea divide the
   * target size by these same two numbers, so the three places must stay equal.
   */
  @Override
  public SubxDimension getNativeSize() 
  {
    return new SubxDimension(44.9300, 58.8180);
  }
    
  /**
   * Builds the transform as translate then scale, so a native point (x, y) lands at (r.x + x*sx,
   * r.y + y*sy). Example: r = (10, 20, 89.86, 117.636) gives sx = sy = 2, and the native point
   * (2.376, 3.036) maps to (14.752, 26.072). A rectangle with another aspect ratio stretches the
   * outline unevenly. The stored area is not changed; each call returns a newly transformed shape.
   */
  public java.awt.Shape getArea(java.awt.geom.Rectangle2D r) 
  {
    java.awt.geom.AffineTransform tx = new java.awt.geom.AffineTransform();
    tx.translate(r.getX(), r.getY());
    tx.scale(r.getWidth()/44.9300, r.getHeight()/58.8180);
    return tx.createTransformedShape(area);
  }
  
  /**
   * Union of the shapes added in the constructor; it holds nothing until the constructor body
   * runs, and getArea reads it afterwards.
   */
  java.awt.geom.Area area = new java.awt.geom.Area();
  /**
   * Opaque dark grey used only for the outline stroke of shape1.
   */
  java.awt.Color color0 = new java.awt.Color(51, 51, 51, 255);
  /**
   * Background rectangle. Its 0.243 inset is about half the 0.485 stroke that outlines it, so the
   * stroke's outer edge meets the native box: 0.243 + 44.445 + 0.2425 ≈ 44.93 and 0.243 + 58.333 +
   * 0.2425 ≈ 58.818.
   */
  java.awt.geom.Rectangle2D.Double shape1 = new java.awt.geom.Rectangle2D.Double(0.243, 0.243, 44.445, 58.333);
  /**
   * Gradient points are in native units, so the gradient scales with the drawing. It runs upward
   * from y 72.48 to y 58.62, and with NO_CYCLE every point above 58.62 takes the end colour;
   * shape1's bottom is at 58.576, so its whole fill gets the lighter colour.
   */
  java.awt.Paint paint1 = new java.awt.LinearGradientPaint(22.4658f, 72.4829f, 22.4658f, 58.6177f, new float[] { 0.0f, 1.0f }, new java.awt.Color[] { new java.awt.Color(95, 121, 135, 255), new java.awt.Color(160, 183, 199, 255) }, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
  /**
   * Left side strip, a closed four-point outline filled with paint2.
   */
  java.awt.geom.Path2D.Double shape2 = new java.awt.geom.Path2D.Double();
  /**
   * Horizontal gradient running right to left, from x 5.30 to 2.26, across the width of shape2
   * (2.376 to 5.379).
   */
  java.awt.Paint paint2 = new java.awt.LinearGradientPaint(5.3037f, 29.2817f, 2.2602f, 29.2817f, new float[] { 0.0f, 1.0f }, new java.awt.Color[] { new java.awt.Color(95, 121, 135, 255), new java.awt.Color(160, 183, 199, 255) }, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
  /**
   * Opaque white for the thin lines stroked over the two side strips.
   */
  java.awt.Color color3 = new java.awt.Color(255, 255, 255, 255);
  /**
   * Same points as shape2 but never closed, so when stroked the line covers three edges and leaves
   * out the left edge between the first and last points.
   */
  java.awt.geom.Path2D.Double shape4 = new java.awt.geom.Path2D.Double();
  /**
   * Mirror image of shape2: each x pairs with one in shape2 to sum to about 44.63, for example
   * 42.256 + 2.376 = 44.632.
   */
  java.awt.geom.Path2D.Double shape5 = new java.awt.geom.Path2D.Double();
  /**
   * Mirror of paint2, running left to right from x 39.33 to 42.37 across shape5.
   */
  java.awt.Paint paint3 = new java.awt.LinearGradientPaint(39.3301f, 29.2822f, 42.3725f, 29.2822f, new float[] { 0.0f, 1.0f }, new java.awt.Color[] { new java.awt.Color(95, 121, 135, 255), new java.awt.Color(160, 183, 199, 255) }, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
  /**
   * Open copy of shape5, stroked in white the same way shape4 is.
   */
  java.awt.geom.Path2D.Double shape6 = new java.awt.geom.Path2D.Double();
  /**
   * Black at alpha 128, about 50 percent opacity, used for shape7 to shape9.
   */
  java.awt.Color color4 = new java.awt.Color(0, 0, 0, 128);
  java.awt.geom.Path2D.Double shape7 = new java.awt.geom.Path2D.Double();
  java.awt.geom.Path2D.Double shape8 = new java.awt.geom.Path2D.Double();
  java.awt.geom.Path2D.Double shape9 = new java.awt.geom.Path2D.Double();
  /**
   * Black at alpha 38, about 15 percent opacity, for shape10 to shape12, which draw paints before
   * the parts that overlap them.
   */
  java.awt.Color color5 = new java.awt.Color(0, 0, 0, 38);
  java.awt.geom.Path2D.Double shape10 = new java.awt.geom.Path2D.Double();
  java.awt.geom.Path2D.Double shape11 = new java.awt.geom.Path2D.Double();
  java.awt.geom.Path2D.Double shape12 = new java.awt.geom.Path2D.Double();
  java.awt.geom.Path2D.Double shape13 = new java.awt.geom.Path2D.Double();
  /**
   * Vertical gradient from y 39.18 at the bottom to 35.43 at the top, spanning the height of
   * shape13 (35.359 to 39.295).
   */
  java.awt.Paint paint4 = new java.awt.LinearGradientPaint(10.4307f, 39.1802f, 10.4307f, 35.433f, new float[] { 0.0f, 1.0f }, new java.awt.Color[] { new java.awt.Color(82, 102, 130, 255), new java.awt.Color(160, 183, 194, 255) }, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
  java.awt.geom.Path2D.Double shape14 = new java.awt.geom.Path2D.Double();
  /**
   * Narrow rectangle from x 11.946 to 14.149 and y 26.915 to 31.481, the same spot as the notch
   * that shape26 traces on the left bar.
   */
  java.awt.geom.Rectangle2D.Double shape15 = new java.awt.geom.Rectangle2D.Double(11.946, 26.915, 2.203, 4.566);
  /**
   * Three stops put the lighter colour at fraction 0.478 along the gradient: 27.6343 + 0.478 ×
   * 2.9915 ≈ 29.06, near the middle of shape15, with the darker colour at both ends.
   */
  java.awt.Paint paint5 = new java.awt.LinearGradientPaint(13.0479f, 27.6343f, 13.0479f, 30.6258f, new float[] { 0.0f, 0.478f, 1.0f }, new java.awt.Color[] { new java.awt.Color(95, 121, 135, 255), new java.awt.Color(160, 183, 199, 255), new java.awt.Color(95, 121, 135, 255) }, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
  /**
   * Right-hand partner of shape15, 2.312 wide rather than 2.203, at the notch on the right bar.
   */
  java.awt.geom.Rectangle2D.Double shape16 = new java.awt.geom.Rectangle2D.Double(30.401, 26.915, 2.312, 4.566);
  java.awt.Paint paint6 = new java.awt.LinearGradientPaint(31.5576f, 27.6348f, 31.5576f, 30.6253f, new float[] { 0.0f, 0.478f, 1.0f }, new java.awt.Color[] { new java.awt.Color(95, 121, 135, 255), new java.awt.Color(160, 183, 199, 255), new java.awt.Color(95, 121, 135, 255) }, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
  /**
   * Right vertical bar, 3.002 by 16.646, from y 15.835 to 32.481; shape18 is its left partner of
   * the same size.
   */
  java.awt.geom.Rectangle2D.Double shape17 = new java.awt.geom.Rectangle2D.Double(32.717, 15.835, 3.002, 16.646);
  /**
   * Runs across the bar from its left edge (32.717) to its right edge (35.719), dark to white.
   */
  java.awt.Paint paint7 = new java.awt.LinearGradientPaint(32.7173f, 24.1587f, 35.7192f, 24.1587f, new float[] { 0.0f, 1.0f }, new java.awt.Color[] { new java.awt.Color(95, 121, 135, 255), new java.awt.Color(255, 255, 255, 255) }, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
  java.awt.geom.Rectangle2D.Double shape18 = new java.awt.geom.Rectangle2D.Double(8.931, 15.835, 3.002, 16.646);
  /**
   * Runs right to left, from x 11.94 to 8.58, so the left bar shades in the opposite direction to
   * the right one.
   */
  java.awt.Paint paint8 = new java.awt.LinearGradientPaint(11.9409f, 24.1582f, 8.5791f, 24.1582f, new float[] { 0.0f, 1.0f }, new java.awt.Color[] { new java.awt.Color(95, 121, 135, 255), new java.awt.Color(255, 255, 255, 255) }, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
  /**
   * Horizontal bar joining the two vertical bars: it spans x 7.012 to 37.637 and ends at y 15.836,
   * where shape17 and shape18 begin.
   */
  java.awt.geom.Rectangle2D.Double shape19 = new java.awt.geom.Rectangle2D.Double(7.012, 12.117, 30.625, 3.719);
  /**
   * Vertical gradient, dark at the bar's bottom (15.60) and white at its top (12.24).
   */
  java.awt.Paint paint9 = new java.awt.LinearGradientPaint(22.3247f, 15.5991f, 22.3247f, 12.2373f, new float[] { 0.0f, 1.0f }, new java.awt.Color[] { new java.awt.Color(95, 121, 135, 255), new java.awt.Color(255, 255, 255, 255) }, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
  /**
   * Small block from y 10.585 to 12.085 resting on shape19, centred at x 22.324, the x that both
   * paint9 and paint10 use.
   */
  java.awt.geom.Rectangle2D.Double shape20 = new java.awt.geom.Rectangle2D.Double(19.949, 10.585, 4.75, 1.5);
  java.awt.Paint paint10 = new java.awt.LinearGradientPaint(22.3247f, 11.979f, 22.3247f, 10.5996f, new float[] { 0.0f, 1.0f }, new java.awt.Color[] { new java.awt.Color(95, 121, 135, 255), new java.awt.Color(255, 255, 255, 255) }, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
  java.awt.geom.Path2D.Double shape21 = new java.awt.geom.Path2D.Double();
  /**
   * Radial gradient centred at (21.34, 4.81) with radius 5.54: white at the centre, reaching the
   * grey-blue at that radius, which NO_CYCLE keeps for any point further out.
   */
  java.awt.Paint paint11 = new java.awt.RadialGradientPaint(21.3374f, 4.8066f, 5.5375f, 21.3374f, 4.8066f, new float[] { 0.0f, 1.0f }, new java.awt.Color[] { new java.awt.Color(255, 255, 255, 255), new java.awt.Color(95, 121, 135, 255) }, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
  /**
   * Block 3.002 by 3.634 inside the rectangle of shape13, directly below shape18 with the same x
   * and width.
   */
  java.awt.geom.Rectangle2D.Double shape22 = new java.awt.geom.Rectangle2D.Double(8.931, 35.51, 3.002, 3.634);
  /**
   * Diagonal gradient from lower right (11.59, 38.51) to upper left (7.97, 34.82), going from
   * light to black.
   */
  java.awt.Paint paint12 = new java.awt.LinearGradientPaint(11.5918f, 38.5093f, 7.9739f, 34.8249f, new float[] { 0.0f, 1.0f }, new java.awt.Color[] { new java.awt.Color(160, 183, 199, 255), new java.awt.Color(0, 0, 0, 255) }, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
  java.awt.geom.Path2D.Double shape23 = new java.awt.geom.Path2D.Double();
  /**
   * Same colours and vertical run as paint4, placed over shape23 on the right.
   */
  java.awt.Paint paint13 = new java.awt.LinearGradientPaint(34.2134f, 39.1782f, 34.2134f, 35.4339f, new float[] { 0.0f, 1.0f }, new java.awt.Color[] { new java.awt.Color(82, 102, 130, 255), new java.awt.Color(160, 183, 194, 255) }, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
  java.awt.geom.Path2D.Double shape24 = new java.awt.geom.Path2D.Double();
  /**
   * Right partner of shape22, inside the rectangle of shape23.
   */
  java.awt.geom.Rectangle2D.Double shape25 = new java.awt.geom.Rectangle2D.Double(32.711, 35.51, 3.002, 3.634);
  /**
   * Diagonal gradient that mirrors paint12, from lower left to upper right.
   */
  java.awt.Paint paint14 = new java.awt.LinearGradientPaint(33.0527f, 38.5083f, 36.6691f, 34.8255f, new float[] { 0.0f, 1.0f }, new java.awt.Color[] { new java.awt.Color(160, 183, 199, 255), new java.awt.Color(0, 0, 0, 255) }, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
  java.awt.geom.Path2D.Double shape26 = new java.awt.geom.Path2D.Double();

  /**
   * Supplies the path coordinates and adds each shape to area in turn. It depends on the field
   * initializers having already created every shape and the empty Area, which Java runs before
   * this body. Area.add merges overlapping regions, so area ends as one outline of the whole
   * drawing, and the order of the adds does not change the covered region.
   */
  public PowerSwitchOff()
  {
    // Each Area is built from its shape as it stands at that moment, so every path is finished
    // before it is wrapped and added.
    area.add(new java.awt.geom.Area(shape1));
    shape2.moveTo(2.376, 3.036);
    shape2.lineTo(5.379, 7.029);
    shape2.lineTo(5.379, 52.038);
    shape2.lineTo(2.376, 55.528);
    shape2.closePath();
    area.add(new java.awt.geom.Area(shape2));
    // shape4 is never closed, but an Area treats open subpaths as implicitly closed, so in area it
    // covers the same region as shape2.
    shape4.moveTo(2.376, 3.036);
    shape4.lineTo(5.379, 7.029);
    shape4.lineTo(5.379, 52.038);
    shape4.lineTo(2.376, 55.528);
    area.add(new java.awt.geom.Area(shape4));
    shape5.moveTo(42.256, 3.036);
    shape5.lineTo(39.254, 7.029);
    shape5.lineTo(39.254, 52.038);
    shape5.lineTo(42.256, 55.528);
    shape5.closePath();
    area.add(new java.awt.geom.Area(shape5));
    shape6.moveTo(42.256, 3.036);
    shape6.lineTo(39.254, 7.029);
    shape6.lineTo(39.254, 52.038);
    shape6.lineTo(42.256, 55.528);
    area.add(new java.awt.geom.Area(shape6));
    // Two subpaths: an outer rounded outline and an inner one about 0.5 to 0.6 smaller on each
    // side (18.602 against 19.196 on the left). The inner one is traced in the opposite direction,
    // so under Path2D's default non-zero winding rule it cuts a hole and leaves a ring.
    shape7.moveTo(18.602, 45.473);
    shape7.curveTo(18.602, 44.833999999999996, 18.845, 44.375, 19.647, 44.375);
    shape7.curveTo(20.447999999999997, 44.375, 20.691, 44.834, 20.691, 45.473);
    shape7.lineTo(20.691, 49.885);
    shape7.curveTo(20.691, 50.524, 20.448, 50.983, 19.647, 50.983);
    shape7.curveTo(18.845, 50.983, 18.601999999999997, 50.523999999999994, 18.601999999999997, 49.885);
    shape7.lineTo(18.601999999999997, 45.473);
    shape7.closePath();
    shape7.moveTo(19.196, 49.867);
    shape7.curveTo(19.196, 50.227, 19.267000000000003, 50.479, 19.646, 50.479);
    shape7.curveTo(20.024, 50.479, 20.095000000000002, 50.227, 20.095000000000002, 49.867);
    shape7.lineTo(20.095000000000002, 45.492);
    shape7.curveTo(20.095000000000002, 45.132, 20.024, 44.879999999999995, 19.646, 44.879999999999995);
    shape7.curveTo(19.267, 44.879999999999995, 19.196, 45.132, 19.196, 45.492);
    shape7.lineTo(19.196, 49.867);
    shape7.closePath();
    area.add(new java.awt.geom.Area(shape7));
    // Outline of straight segments only, with a vertical stroke 0.595 wide (21.968 to 22.563) and
    // two arms reaching right at y 44.429 and 47.301.
    shape8.moveTo(21.968, 44.429);
    shape8.lineTo(23.543, 44.429);
    shape8.lineTo(23.543, 44.933);
    shape8.lineTo(22.563, 44.933);
    shape8.lineTo(22.563, 47.301);
    shape8.lineTo(23.497999999999998, 47.301);
    shape8.lineTo(23.497999999999998, 47.805);
    shape8.lineTo(22.563, 47.805);
    shape8.lineTo(22.563, 50.929);
    shape8.lineTo(21.968, 50.929);
    shape8.lineTo(21.968, 44.429);
    shape8.closePath();
    area.add(new java.awt.geom.Area(shape8));
    // The outline of shape8 moved right by 2.69 (24.658 − 21.968).
    shape9.moveTo(24.658, 44.429);
    shape9.lineTo(26.233, 44.429);
    shape9.lineTo(26.233, 44.933);
    shape9.lineTo(25.253, 44.933);
    shape9.lineTo(25.253, 47.301);
    shape9.lineTo(26.189, 47.301);
    shape9.lineTo(26.189, 47.805);
    shape9.lineTo(25.253, 47.805);
    shape9.lineTo(25.253, 50.929);
    shape9.lineTo(24.658, 50.929);
    shape9.lineTo(24.658, 44.429);
    shape9.closePath();
    area.add(new java.awt.geom.Area(shape9));
    // Six-point outline over the same spot as shape13 but reaching further right and down, to x
    // 16.148 and y 41.53; it is filled in translucent black before shape13.
    shape10.moveTo(16.148, 41.53);
    shape10.lineTo(11.145, 41.53);
    shape10.lineTo(7.733, 39.19);
    shape10.lineTo(7.733, 35.416);
    shape10.lineTo(12.977, 35.416);
    shape10.lineTo(16.148, 37.896);
    shape10.closePath();
    area.add(new java.awt.geom.Area(shape10));
    // shape10 moved right by about 23.77 (39.922 − 16.148), lying under shape23 in the same way.
    shape11.moveTo(39.922, 41.53);
    shape11.lineTo(34.918, 41.53);
    shape11.lineTo(31.506, 39.19);
    shape11.lineTo(31.506, 35.416);
    shape11.lineTo(36.75, 35.416);
    shape11.lineTo(39.922, 37.896);
    shape11.closePath();
    area.add(new java.awt.geom.Area(shape11));
    // Translucent outline painted before the bars and stem. Its upper edges follow shape26's outer
    // outline moved about 4.3 right and 2.73 down, for example 11.308 − 7.012 = 4.296 and 14.848 −
    // 12.117 = 2.731.
    shape12.moveTo(16.229, 18.567);
    shape12.lineTo(37.015, 18.567);
    shape12.lineTo(37.015, 29.646);
    shape12.lineTo(33.62, 29.646);
    shape12.lineTo(30.519999999999996, 31.603);
    shape12.lineTo(34.791, 34.212);
    shape12.lineTo(37.013999999999996, 34.212);
    shape12.lineTo(37.013999999999996, 35.213);
    shape12.lineTo(40.016, 35.213);
    shape12.lineTo(40.016, 18.567);
    shape12.lineTo(41.931999999999995, 18.567);
    shape12.lineTo(41.931999999999995, 14.848);
    shape12.lineTo(28.995, 14.848);
    shape12.lineTo(28.995, 13.317);
    shape12.lineTo(28.282, 13.317);
    shape12.lineTo(28.901, 6.6290000000000004);
    // These two curves form the rounded top between x 24.277 and 28.901, peaking at y 5.285.
    shape12.curveTo(28.901, 5.8870000000000005, 27.866, 5.285, 26.589, 5.285);
    shape12.curveTo(25.311999999999998, 5.285, 24.276999999999997, 5.8870000000000005, 24.276999999999997, 6.6290000000000004);
    shape12.lineTo(24.961, 13.317);
    shape12.lineTo(24.246, 13.317);
    shape12.lineTo(24.246, 14.848);
    shape12.lineTo(11.308, 14.848);
    shape12.lineTo(11.308, 18.567);
    shape12.lineTo(13.227, 18.567);
    shape12.lineTo(13.227, 26.767);
    shape12.lineTo(12.224, 26.695999999999998);
    shape12.lineTo(12.154, 31.674);
    shape12.lineTo(13.227, 32.305);
    shape12.lineTo(13.227, 35.214);
    shape12.lineTo(16.229, 35.214);
    shape12.lineTo(16.229, 34.213);
    shape12.lineTo(18.445999999999998, 34.213);
    shape12.lineTo(18.445999999999998, 29.647000000000002);
    shape12.lineTo(16.29, 27.988000000000003);
    shape12.lineTo(16.229, 18.567);
    shape12.closePath();
    area.add(new java.awt.geom.Area(shape12));
    // Rectangle from x 7.778 to 13.083 and y 35.359 to 39.295; each corner is traced as points
    // 0.15 apart on one straight edge, so the outline stays a plain rectangle.
    shape13.moveTo(13.083, 39.295);
    shape13.lineTo(12.933, 39.295);
    shape13.lineTo(7.929, 39.295);
    shape13.lineTo(7.778, 39.295);
    shape13.lineTo(7.778, 39.145);
    shape13.lineTo(7.778, 35.509);
    shape13.lineTo(7.778, 35.359);
    shape13.lineTo(7.929, 35.359);
    shape13.lineTo(12.933, 35.359);
    shape13.lineTo(13.083, 35.359);
    shape13.lineTo(13.083, 35.509);
    shape13.lineTo(13.083, 39.145);
    shape13.lineTo(13.083, 39.295);
    shape13.closePath();
    area.add(new java.awt.geom.Area(shape13));
    // Two subpaths in opposite directions: the rectangle x 7.93 to 12.934 and one 0.3 larger on
    // each side, so under the non-zero rule the region is a frame 0.3 wide (13.234 − 12.934). The
    // first subpath ends where it began, so moving to the second needs no closePath.
    shape14.moveTo(12.934, 35.51);
    shape14.lineTo(12.934, 39.144);
    shape14.lineTo(7.93, 39.144);
    shape14.lineTo(7.93, 35.51);
    shape14.lineTo(12.934, 35.51);
    shape14.moveTo(13.234, 35.21);
    shape14.lineTo(12.934, 35.21);
    shape14.lineTo(7.93, 35.21);
    shape14.lineTo(7.63, 35.21);
    shape14.lineTo(7.63, 35.51);
    shape14.lineTo(7.63, 39.144);
    shape14.lineTo(7.63, 39.443999999999996);
    shape14.lineTo(7.93, 39.443999999999996);
    shape14.lineTo(12.934, 39.443999999999996);
    shape14.lineTo(13.234, 39.443999999999996);
    shape14.lineTo(13.234, 39.144);
    shape14.lineTo(13.234, 35.51);
    shape14.lineTo(13.234, 35.21);
    shape14.lineTo(13.234, 35.21);
    shape14.closePath();
    area.add(new java.awt.geom.Area(shape14));
    // These rectangles need no path building and go straight into area.
    area.add(new java.awt.geom.Area(shape15));
    area.add(new java.awt.geom.Area(shape16));
    area.add(new java.awt.geom.Area(shape17));
    area.add(new java.awt.geom.Area(shape18));
    area.add(new java.awt.geom.Area(shape19));
    area.add(new java.awt.geom.Area(shape20));
    // Tapered outline from y 10.585, where shape20 starts, up to a rounded top at y 2.554; its top
    // curve is the same one shape26 begins with.
    shape21.moveTo(20.67, 10.585);
    shape21.lineTo(19.98, 3.898);
    shape21.curveTo(19.98, 3.156, 21.015, 2.5540000000000003, 22.292, 2.5540000000000003);
    shape21.curveTo(23.57, 2.5540000000000003, 24.605, 3.156, 24.605, 3.8980000000000006);
    shape21.lineTo(23.98, 10.586);
    shape21.lineTo(20.67, 10.586);
    shape21.closePath();
    area.add(new java.awt.geom.Area(shape21));
    area.add(new java.awt.geom.Area(shape22));
    // Built like shape13, moved right by about 23.78 (31.561 − 7.778).
    shape23.moveTo(36.866, 39.293);
    shape23.lineTo(36.715, 39.293);
    shape23.lineTo(31.709, 39.293);
    shape23.lineTo(31.561, 39.293);
    shape23.lineTo(31.561, 39.143);
    shape23.lineTo(31.561, 35.51);
    shape23.lineTo(31.561, 35.36);
    shape23.lineTo(31.709, 35.36);
    shape23.lineTo(36.715, 35.36);
    shape23.lineTo(36.866, 35.36);
    shape23.lineTo(36.866, 35.51);
    shape23.lineTo(36.866, 39.143);
    shape23.lineTo(36.866, 39.293);
    shape23.closePath();
    area.add(new java.awt.geom.Area(shape23));
    // Built like shape14: a frame 0.3 wide around the rectangle x 31.711 to 36.715.
    shape24.moveTo(36.715, 35.51);
    shape24.lineTo(36.715, 39.144);
    shape24.lineTo(31.711000000000006, 39.144);
    shape24.lineTo(31.711000000000006, 35.51);
    shape24.lineTo(36.715, 35.51);
    shape24.moveTo(37.014, 35.21);
    shape24.lineTo(36.715, 35.21);
    shape24.lineTo(31.711000000000006, 35.21);
    shape24.lineTo(31.410000000000007, 35.21);
    shape24.lineTo(31.410000000000007, 35.51);
    shape24.lineTo(31.410000000000007, 39.144);
    shape24.lineTo(31.410000000000007, 39.443999999999996);
    shape24.lineTo(31.711000000000006, 39.443999999999996);
    shape24.lineTo(36.715, 39.443999999999996);
    shape24.lineTo(37.014, 39.443999999999996);
    shape24.lineTo(37.014, 39.144);
    shape24.lineTo(37.014, 35.51);
    shape24.lineTo(37.014, 35.21);
    shape24.lineTo(37.014, 35.21);
    shape24.closePath();
    area.add(new java.awt.geom.Area(shape24));
    area.add(new java.awt.geom.Area(shape25));
    // Two subpaths: the first traces the combined outline of shape21, shape20, shape19 and the two
    // vertical bars, including the notches near shape15 and shape16; the second runs about 0.3
    // outside it in the opposite direction, so the non-zero fill is a band about 0.3 wide around
    // that outline.
    shape26.moveTo(22.293, 2.554);
    shape26.curveTo(23.570999999999998, 2.554, 24.605999999999998, 3.1559999999999997, 24.605999999999998, 3.8979999999999997);
    shape26.lineTo(23.987, 10.585999999999999);
    shape26.lineTo(24.7, 10.585999999999999);
    shape26.lineTo(24.7, 12.116999999999999);
    shape26.lineTo(37.638, 12.116999999999999);
    shape26.lineTo(37.638, 15.835999999999999);
    shape26.lineTo(35.72, 15.835999999999999);
    shape26.lineTo(35.72, 32.482);
    shape26.lineTo(32.717999999999996, 32.482);
    shape26.lineTo(32.717999999999996, 31.480999999999998);
    shape26.lineTo(30.494999999999997, 31.480999999999998);
    shape26.lineTo(30.494999999999997, 26.915);
    shape26.lineTo(32.717999999999996, 26.915);
    shape26.lineTo(32.717999999999996, 15.835);
    shape26.lineTo(11.933, 15.835);
    shape26.lineTo(11.933, 26.914);
    shape26.lineTo(14.15, 26.914);
    shape26.lineTo(14.15, 31.48);
    shape26.lineTo(11.933, 31.48);
    shape26.lineTo(11.933, 32.481);
    shape26.lineTo(8.931, 32.481);
    shape26.lineTo(8.931, 15.835);
    shape26.lineTo(7.012, 15.835);
    shape26.lineTo(7.012, 12.116000000000001);
    shape26.lineTo(19.95, 12.116000000000001);
    shape26.lineTo(19.95, 10.585);
    shape26.lineTo(20.663999999999998, 10.585);
    shape26.lineTo(19.98, 3.898);
    shape26.curveTo(19.98, 3.156, 21.016, 2.554, 22.293, 2.554);
    // The second subpath starts 0.3 above the first, at y 2.254, and is traced the other way
    // round.
    shape26.moveTo(22.293, 2.254);
    shape26.curveTo(20.828, 2.254, 19.680999999999997, 2.976, 19.680999999999997, 3.8979999999999997);
    shape26.lineTo(20.330999999999996, 10.286);
    shape26.lineTo(19.948999999999995, 10.286);
    shape26.lineTo(19.648999999999994, 10.286);
    shape26.lineTo(19.648999999999994, 10.586);
    shape26.lineTo(19.648999999999994, 11.817);
    shape26.lineTo(7.012, 11.817);
    shape26.lineTo(6.712, 11.817);
    shape26.lineTo(6.712, 12.117);
    shape26.lineTo(6.712, 15.836);
    shape26.lineTo(6.712, 16.136);
    shape26.lineTo(7.012, 16.136);
    shape26.lineTo(8.631, 16.136);
    shape26.lineTo(8.631, 32.483000000000004);
    shape26.lineTo(8.631, 32.783);
    shape26.lineTo(8.931000000000001, 32.783);
    shape26.lineTo(11.933, 32.783);
    shape26.lineTo(12.233, 32.783);
    shape26.lineTo(12.233, 32.483000000000004);
    shape26.lineTo(12.233, 31.782000000000004);
    shape26.lineTo(14.15, 31.782000000000004);
    shape26.lineTo(14.450000000000001, 31.782000000000004);
    shape26.lineTo(14.450000000000001, 31.482000000000003);
    shape26.lineTo(14.450000000000001, 26.916000000000004);
    shape26.lineTo(14.450000000000001, 26.616000000000003);
    shape26.lineTo(14.15, 26.616000000000003);
    shape26.lineTo(12.233, 26.616000000000003);
    shape26.lineTo(12.233, 16.135);
    shape26.lineTo(32.419, 16.135);
    shape26.lineTo(32.419, 26.614);
    shape26.lineTo(30.494999999999997, 26.614);
    shape26.lineTo(30.195999999999998, 26.614);
    shape26.lineTo(30.195999999999998, 26.914);
    shape26.lineTo(30.195999999999998, 31.48);
    shape26.lineTo(30.195999999999998, 31.78);
    shape26.lineTo(30.494999999999997, 31.78);
    shape26.lineTo(32.419, 31.78);
    shape26.lineTo(32.419, 32.481);
    shape26.lineTo(32.419, 32.781);
    shape26.lineTo(32.717999999999996, 32.781);
    shape26.lineTo(35.72, 32.781);
    shape26.lineTo(36.021, 32.781);
    shape26.lineTo(36.021, 32.481);
    shape26.lineTo(36.021, 16.135);
    shape26.lineTo(37.638, 16.135);
    shape26.lineTo(37.937, 16.135);
    shape26.lineTo(37.937, 15.835);
    shape26.lineTo(37.937, 12.116000000000001);
    shape26.lineTo(37.937, 11.816);
    shape26.lineTo(37.638, 11.816);
    shape26.lineTo(24.999, 11.816);
    shape26.lineTo(24.999, 10.585);
    shape26.lineTo(24.999, 10.285);
    shape26.lineTo(24.7, 10.285);
    shape26.lineTo(24.314999999999998, 10.285);
    shape26.lineTo(24.904999999999998, 3.925);
    shape26.curveTo(24.905, 2.976, 23.758, 2.254, 22.293, 2.254);
    shape26.lineTo(22.293, 2.254);
    shape26.closePath();
    // After this add, area is complete and getArea can use it.
    area.add(new java.awt.geom.Area(shape26));
  }

  /**
   * Paints on a child context from g.create(), so the translate, scale, paints and strokes set
   * here are not left on g. Stroke widths and gradient points are native units and scale with the
   * drawing: at scale 2 the 0.485 outline becomes 0.97 wide on the device. Shapes are painted in
   * order, so each later fill covers the earlier ones where they overlap.
   */
  @Override
  public void draw(java.awt.Graphics2D g, java.awt.geom.Rectangle2D r)
  {
    java.awt.Graphics2D g2 = (java.awt.Graphics2D)g.create();
    g2.translate(r.getX(), r.getY());
    // Same translate-then-scale order as getArea, so for one rectangle the painted drawing and the
    // returned outline line up.
    g2.scale(r.getWidth()/44.9300, r.getHeight()/58.8180);
    // A second child context holds the outline stroke, and disposing it keeps that stroke off the
    // later fills on g2.
    java.awt.Graphics2D g20 = (java.awt.Graphics2D)g2.create();
    g20.setPaint(color0);
    g20.setStroke(new java.awt.BasicStroke(0.485f, java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_MITER));
    // Fill before stroke, so the outline is painted over the fill, half inside and half outside
    // the edge of shape1.
    g20.setPaint(paint1);
    g20.fill(shape1);
    g20.setPaint(color0);
    g20.draw(shape1);
    g20.dispose();
    // shape2 and shape5 are filled on g2 directly; their white strokes each get their own child
    // context.
    g2.setPaint(paint2);
    g2.fill(shape2);
    java.awt.Graphics2D g22 = (java.awt.Graphics2D)g2.create();
    g22.setPaint(color3);
    // CAP_ROUND rounds the ends of this open line.
    g22.setStroke(new java.awt.BasicStroke(0.4f, java.awt.BasicStroke.CAP_ROUND, java.awt.BasicStroke.JOIN_MITER));
    g22.setPaint(color3);
    // White 0.4-wide stroke along the three open edges of shape4, painted over the fill of shape2.
    g22.draw(shape4);
    g22.dispose();
    g2.setPaint(paint3);
    g2.fill(shape5);
    java.awt.Graphics2D g24 = (java.awt.Graphics2D)g2.create();
    g24.setPaint(color3);
    g24.setStroke(new java.awt.BasicStroke(0.4f, java.awt.BasicStroke.CAP_ROUND, java.awt.BasicStroke.JOIN_MITER));
    g24.setPaint(color3);
    // Same white stroke for the right strip, painted over the fill of shape5.
    g24.draw(shape6);
    g24.dispose();
    // The half-opaque fills for shape7 to shape9 let the fill of shape1 beneath them show through.
    g2.setPaint(color4);
    g2.fill(shape7);
    g2.setPaint(color4);
    g2.fill(shape8);
    g2.setPaint(color4);
    g2.fill(shape9);
    // These translucent layers are painted before shape13, shape15 to shape23 and shape25, so
    // those parts, filled with opaque colours, lie over them.
    g2.setPaint(color5);
    g2.fill(shape10);
    g2.setPaint(color5);
    g2.fill(shape11);
    g2.setPaint(color5);
    g2.fill(shape12);
    // From here each part gets its own gradient; shape22 is painted after shape13 and shape25
    // after shape23, so each block sits on top of the rectangle around it.
    g2.setPaint(paint4);
    g2.fill(shape13);
    g2.setPaint(paint5);
    g2.fill(shape15);
    g2.setPaint(paint6);
    g2.fill(shape16);
    g2.setPaint(paint7);
    g2.fill(shape17);
    g2.setPaint(paint8);
    g2.fill(shape18);
    g2.setPaint(paint9);
    g2.fill(shape19);
    g2.setPaint(paint10);
    g2.fill(shape20);
    g2.setPaint(paint11);
    g2.fill(shape21);
    g2.setPaint(paint12);
    g2.fill(shape22);
    g2.setPaint(paint13);
    g2.fill(shape23);
    g2.setPaint(paint14);
    g2.fill(shape25);
    // Releases the child context made at the start; g keeps the transform and paint it had before
    // the call.
    g2.dispose();
  }
}
