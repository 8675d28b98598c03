/*
 * Describes a fixed vector picture built from Java2D shapes and paints in a native coordinate
 * space of 44.930 by 58.817 units. Each shape and paint is a field created once per instance. The
 * constructor fills in the path geometry and unites all twenty shapes into one Area. draw maps the
 * native space onto the caller's bounds and paints the shapes in a fixed back-to-front order, each
 * with its own fill or stroke, while getArea maps the same union onto the bounds as one outline.
 * Both methods depend on the constructor having already built the paths.
 */
package com.sytalin.canvas.ui.internal.widgets.svg;

import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.iapi.paint.XSVGInstance;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class ToggleSwitchOff implements XSVGInstance {

    /**
     * Union of every shape field, filled by the constructor. getArea only transforms it, and
     * createTransformedShape returns a new shape, so this field keeps its native coordinates.
     */
    Area area = new Area();

    @Override
    public SubxDimension getNativeSize() {
        // Native width and height of the picture. The same two numbers are repeated as divisors in
        // getArea and draw, so all three places must change together.
        return new SubxDimension(44.930, 58.817);
    }

    /**
     * Maps the native union into bounds by translating to the bounds origin and scaling each axis
     * separately. Example: bounds at (10, 20) sized 89.86 by 117.634 give a scale of 2 on both
     * axes, so the rectangle corner at native (0.243, 0.243) lands at (10.486, 20.486). A zero
     * width or height gives a zero scale and collapses the result, and an aspect ratio other than
     * the native one stretches it.
     */
    public Shape getArea(Rectangle2D bounds) {
        AffineTransform xf = new AffineTransform();
        xf.translate(bounds.getX(), bounds.getY());
        xf.scale(bounds.getWidth() / 44.930, bounds.getHeight() / 58.817);
        return xf.createTransformedShape(area);
    }

    /**
     * Dark grey used for the outline strokes of the background rectangle s1 and the ring s12.
     */
    Color c0      = new Color(51, 51, 51, 255);
    Rectangle2D.Double s1 = new Rectangle2D.Double(0.243, 0.243, 44.445, 58.332);
    /**
     * The gradient runs from y 72.48 to y 58.62, which are both below the rectangle's bottom edge
     * at 58.575. With NO_CYCLE, points past the end keep the end color, so the whole rectangle is
     * filled with the lighter end color.
     */
    Paint p1 = new LinearGradientPaint(22.4658f, 72.4819f, 22.4658f, 58.6169f,
        new float[]{0f, 1f}, new Color[]{new Color(95, 121, 135, 255), new Color(160, 183, 199, 255)},
        MultipleGradientPaint.CycleMethod.NO_CYCLE);
    /**
     * These field initializers only create empty paths; s2 to s20 receive their segments in the
     * constructor.
     */
    Path2D.Double s2 = new Path2D.Double();
    /**
     * p2 and p3 run horizontally across the narrow left and right strips (x 2.26 to 5.30 and 39.33
     * to 42.37). They mirror each other, with the darker color on each strip's inner side.
     */
    Paint p2 = new LinearGradientPaint(5.3042f, 29.2817f, 2.2607f, 29.2817f,
        new float[]{0f, 1f}, new Color[]{new Color(95, 121, 135, 255), new Color(160, 183, 199, 255)},
        MultipleGradientPaint.CycleMethod.NO_CYCLE);
    Color c8      = new Color(255, 255, 255, 255);
    Path2D.Double s3 = new Path2D.Double();
    Path2D.Double s4 = new Path2D.Double();
    Paint p3 = new LinearGradientPaint(39.3301f, 29.2822f, 42.3735f, 29.2822f,
        new float[]{0f, 1f}, new Color[]{new Color(95, 121, 135, 255), new Color(160, 183, 199, 255)},
        MultipleGradientPaint.CycleMethod.NO_CYCLE);
    Path2D.Double s5 = new Path2D.Double();
    /**
     * Circle of diameter 9 centred at (22.22, 29.138); the rings s9 and s12 share that centre.
     */
    Ellipse2D.Double s6 = new Ellipse2D.Double(17.720, 24.638, 9.000, 9.000);
    Paint p4 = new LinearGradientPaint(22.2202f, 28.3872f, 22.2202f, 22.4712f,
        new float[]{0f, 1f}, new Color[]{new Color(82, 102, 130, 255), new Color(160, 183, 194, 255)},
        MultipleGradientPaint.CycleMethod.NO_CYCLE);
    Path2D.Double s7 = new Path2D.Double();
    /**
     * Focus and centre coincide, so the color changes in circles of radius 4.13 around (20.05,
     * 30.01), from white at the centre to blue-grey at the rim, and the rim color continues beyond
     * it.
     */
    Paint p5 = new RadialGradientPaint(20.0537f, 30.0122f, 4.1313f, 20.0537f,
        30.0122f, new float[]{0f, 1f}, new Color[]{new Color(255, 255, 255, 255), new Color(95, 121, 135, 255)},
        MultipleGradientPaint.CycleMethod.NO_CYCLE);
    /**
     * Alpha 77 of 255 is about 30 percent opacity. c16 below is about 15 percent and c17 about 50
     * percent, so fills with these colors tint what lies under them rather than cover it.
     */
    Color c11     = new Color(0, 0, 0, 77);
    Path2D.Double s8 = new Path2D.Double();
    Path2D.Double s9 = new Path2D.Double();
    Paint p6 = new LinearGradientPaint(24.7144f, 26.8579f, 19.3813f, 31.7329f,
        new float[]{0f, 1f}, new Color[]{new Color(95, 121, 135, 255), new Color(160, 183, 199, 255)},
        MultipleGradientPaint.CycleMethod.NO_CYCLE);
    Path2D.Double s10 = new Path2D.Double();
    Path2D.Double s11 = new Path2D.Double();
    Path2D.Double s12 = new Path2D.Double();
    Paint p7 = new LinearGradientPaint(20.2231f, 40.5718f, 35.5351f, 49.821434f,
        new float[]{0f, 1f}, new Color[]{new Color(95, 121, 135, 255), new Color(255, 255, 255, 255)},
        MultipleGradientPaint.CycleMethod.NO_CYCLE);
    Path2D.Double s13 = new Path2D.Double();
    Paint p8 = new LinearGradientPaint(35.0737f, 52.8037f, 23.9487f, 52.8037f,
        new float[]{0f, 1f}, new Color[]{new Color(95, 121, 135, 255), new Color(255, 255, 255, 255)},
        MultipleGradientPaint.CycleMethod.NO_CYCLE);
    Path2D.Double s14 = new Path2D.Double();
    Paint p9 = new LinearGradientPaint(23.437f, 50.6187f, 20.4995f, 33.1812f,
        new float[]{0f, 1f}, new Color[]{new Color(95, 121, 135, 255), new Color(255, 255, 255, 255)},
        MultipleGradientPaint.CycleMethod.NO_CYCLE);
    Color c15     = new Color(0, 0, 0, 255);
    Path2D.Double s15 = new Path2D.Double();
    Color c16     = new Color(0, 0, 0, 38);
    Path2D.Double s16 = new Path2D.Double();
    Color c17     = new Color(0, 0, 0, 128);
    Path2D.Double s17 = new Path2D.Double();
    Path2D.Double s18 = new Path2D.Double();
    Path2D.Double s19 = new Path2D.Double();
    Path2D.Double s20 = new Path2D.Double();

    /**
     * Builds each path and adds it to area straight away. Area.add merges overlaps, so the final
     * union does not depend on the order of the adds.
     */
    public ToggleSwitchOff() {
        area.add(new Area(s1));
        s2.moveTo(2.376, 3.036); s2.lineTo(5.379, 7.029); s2.lineTo(5.379, 52.038); s2.lineTo(2.376, 55.528);
        s2.closePath();
        area.add(new Area(s2));
        // s3 repeats the points of s2 without closePath, because draw only strokes it as an open
        // line. Area treats the unclosed path as closed, so it adds the same region as s2.
        s3.moveTo(2.376, 3.036); s3.lineTo(5.379, 7.029); s3.lineTo(5.379, 52.038); s3.lineTo(2.376, 55.528);
        area.add(new Area(s3));
        s4.moveTo(42.257, 3.036); s4.lineTo(39.254, 7.029); s4.lineTo(39.254, 52.038); s4.lineTo(42.257, 55.528);
        s4.closePath();
        area.add(new Area(s4));
        s5.moveTo(42.257, 3.036); s5.lineTo(39.254, 7.029); s5.lineTo(39.254, 52.038); s5.lineTo(42.257, 55.528);
        area.add(new Area(s5));
        area.add(new Area(s6));
        s7.moveTo(26.72, 29.138); s7.curveTo(26.72, 29.394000000000002, 26.686, 29.640, 26.645, 29.884); s7.curveTo(25.834, 31.417, 24.242, 32.473, 22.387, 32.473); s7.curveTo(20.160, 32.473, 18.305, 30.959, 17.742, 28.910999999999998); s7.curveTo(17.863, 26.534, 19.812, 24.637999999999998, 22.220, 24.637999999999998); s7.curveTo(24.706, 24.638, 26.720, 26.653, 26.720, 29.138); s7.closePath();
        area.add(new Area(s7));
        s8.moveTo(23.343, 25.183); s8.curveTo(20.858, 25.183, 18.843, 27.198999999999998, 18.843, 29.683); s8.curveTo(18.843, 31.173, 19.576, 32.485, 20.692, 33.304); s8.curveTo(19.004, 32.656, 17.801000000000002, 31.031000000000002, 17.801000000000002, 29.113000000000003); s8.curveTo(17.801000000000002, 26.629000000000005, 19.816000000000003, 24.613000000000003, 22.301000000000002, 24.613000000000003); s8.curveTo(23.295, 24.613000000000003, 24.207, 24.947000000000003, 24.951, 25.494000000000003); s8.curveTo(24.452, 25.300, 23.913, 25.183, 23.343, 25.183); s8.closePath();
        area.add(new Area(s8));
        // Outer circle of radius 6.667 traced in one direction; the next line traces an inner
        // circle of radius 4.5 in the opposite direction. Under Path2D's default non-zero winding
        // rule the inner circle becomes a hole, so the shape is a ring.
        s9.moveTo(22.220, 35.805); s9.curveTo(18.537, 35.805, 15.552999999999999, 32.819, 15.552999999999999, 29.137999999999998); s9.curveTo(15.552999999999999, 25.456, 18.537, 22.471999999999998, 22.220, 22.471999999999998); s9.curveTo(25.901999999999997, 22.471999999999998, 28.887, 25.455999999999996, 28.887, 29.137999999999998); s9.curveTo(28.887, 32.819, 25.902, 35.805, 22.220, 35.805); s9.closePath();
        s9.moveTo(26.720, 29.138); s9.curveTo(26.720, 26.654000000000003, 24.705, 24.638, 22.220, 24.638); s9.curveTo(19.735, 24.638, 17.720, 26.654000000000003, 17.720, 29.138); s9.curveTo(17.720, 31.624000000000002, 19.735, 33.638000000000005, 22.220, 33.638000000000005); s9.curveTo(24.705, 33.638000000000005, 26.720, 31.624, 26.720, 29.138); s9.closePath();
        area.add(new Area(s9));
        // s10 and s11 are open arcs that draw strokes in white. Added to an Area, each counts as
        // closed by the chord between its ends.
        s10.moveTo(26.735, 33.981); s10.curveTo(25.589, 34.913000000000004, 24.125999999999998, 35.471000000000004, 22.533, 35.471000000000004); s10.curveTo(18.851000000000003, 35.471000000000004, 15.866000000000001, 32.487, 15.866000000000001, 28.804000000000002); s10.curveTo(15.866000000000001, 26.949, 16.624000000000002, 25.271, 17.846, 24.062);
        area.add(new Area(s10));
        s11.moveTo(25.467, 32.278); s11.curveTo(26.426, 31.451999999999998, 27.032, 30.229999999999997, 27.032, 28.866); s11.curveTo(27.032, 26.381999999999998, 25.017, 24.366, 22.532, 24.366); s11.curveTo(21.231, 24.366, 20.059, 24.919, 19.237000000000002, 25.802);
        area.add(new Area(s11));
        // Same ring geometry as s9. draw strokes this copy in dark grey after filling s9, which
        // gives the ring an edge.
        s12.moveTo(22.220, 35.805); s12.curveTo(18.537, 35.805, 15.552999999999999, 32.819, 15.552999999999999, 29.137999999999998); s12.curveTo(15.552999999999999, 25.456, 18.537, 22.471999999999998, 22.220, 22.471999999999998); s12.curveTo(25.901999999999997, 22.471999999999998, 28.887, 25.455999999999996, 28.887, 29.137999999999998); s12.curveTo(28.887, 32.819, 25.902, 35.805, 22.220, 35.805); s12.closePath();
        s12.moveTo(26.720, 29.138); s12.curveTo(26.720, 26.654000000000003, 24.705, 24.638, 22.220, 24.638); s12.curveTo(19.735, 24.638, 17.720, 26.654000000000003, 17.720, 29.138); s12.curveTo(17.720, 31.624000000000002, 19.735, 33.638000000000005, 22.220, 33.638000000000005); s12.curveTo(24.705, 33.638000000000005, 26.720, 31.624, 26.720, 29.138); s12.closePath();
        area.add(new Area(s12));
        // Region that joins the circle's lower rim near y 32.47 to a base edge along y 53.471,
        // which runs from x 23.22 to 35.68. s14 and s15 fill strips along its bottom and its left
        // side.
        s13.moveTo(22.387, 32.473); s13.curveTo(23.114, 32.473, 23.796, 32.301, 24.414, 32.013999999999996); s13.lineTo(37.135000000000005, 52.025999999999996); s13.lineTo(35.68000000000001, 53.471); s13.lineTo(23.221, 53.471); s13.lineTo(19.725, 31.670); s13.curveTo(20.490, 32.176, 21.403, 32.473, 22.387, 32.473); s13.closePath();
        area.add(new Area(s13));
        s14.moveTo(37.023, 52.137); s14.lineTo(35.680, 53.471); s14.lineTo(23.221, 53.471); s14.lineTo(24.388, 52.137); s14.closePath();
        area.add(new Area(s14));
        s15.moveTo(24.388, 52.137); s15.lineTo(21.042, 32.278); s15.curveTo(20.569000000000003, 32.138999999999996, 20.126, 31.936, 19.725, 31.671); s15.lineTo(23.217000000000002, 53.448); s15.lineTo(24.388, 52.137); s15.closePath();
        area.add(new Area(s15));
        // Follows the edges of s13 and part of the circle's rim from (26.645, 29.884) to (17.743,
        // 28.912). It is left open because draw only strokes it.
        s16.moveTo(26.645, 29.884); s16.curveTo(26.155, 30.811, 25.375, 31.559, 24.428, 32.009); s16.lineTo(37.135000000000005, 52.027); s16.lineTo(35.68000000000001, 53.472); s16.lineTo(23.221, 53.472); s16.lineTo(19.725, 31.650000000000002); s16.curveTo(18.774, 31.009, 18.055, 30.049000000000003, 17.743000000000002, 28.912000000000003);
        area.add(new Area(s16));
        // Four-sided region, one side curved, reaching from the circle out to x 44.72 near the
        // right edge. draw fills it with 15 percent black.
        s17.moveTo(26.554, 27.315); s17.lineTo(44.554, 33.990); s17.lineTo(44.720, 48.240); s17.lineTo(24.406, 32.002); s17.curveTo(24.406, 32.002, 27.510, 30.868, 26.554, 27.315); s17.closePath();
        area.add(new Area(s17));
        // Uses the same opposite-winding pattern as s9: an outer rounded outline here and an inner
        // one on the next line, so the inner one becomes a hole.
        s18.moveTo(19.310, 11.837); s18.curveTo(19.310, 11.269, 19.525, 10.861, 20.235999999999997, 10.861); s18.curveTo(20.948999999999998, 10.861, 21.163999999999998, 11.269, 21.163999999999998, 11.837); s18.lineTo(21.163999999999998, 15.754); s18.curveTo(21.163999999999998, 16.322, 20.948999999999998, 16.730, 20.235999999999997, 16.730); s18.curveTo(19.525, 16.730, 19.310, 16.323, 19.310, 15.754000000000001); s18.lineTo(19.310, 11.837); s18.closePath();
        s18.moveTo(19.837, 15.739); s18.curveTo(19.837, 16.058, 19.899, 16.283, 20.235, 16.283); s18.curveTo(20.570999999999998, 16.283, 20.634999999999998, 16.058, 20.634999999999998, 15.739); s18.lineTo(20.634999999999998, 11.853000000000002); s18.curveTo(20.634999999999998, 11.533000000000001, 20.570999999999998, 11.309000000000001, 20.235, 11.309000000000001); s18.curveTo(19.899, 11.309000000000001, 19.837, 11.533000000000001, 19.837, 11.853000000000002); s18.lineTo(19.837, 15.739); s18.closePath();
        area.add(new Area(s18));
        // s19 and s20 are nearly the same polygon, with s20 shifted about 2.23 units to the right
        // (x 22.142 versus 24.373).
        s19.moveTo(22.142, 10.910); s19.lineTo(23.540, 10.910); s19.lineTo(23.540, 11.358); s19.lineTo(22.669, 11.358); s19.lineTo(22.669, 13.461); s19.lineTo(23.499, 13.461); s19.lineTo(23.499, 13.909); s19.lineTo(22.669, 13.909); s19.lineTo(22.669, 16.683); s19.lineTo(22.142, 16.683); s19.lineTo(22.142, 10.910); s19.closePath();
        area.add(new Area(s19));
        s20.moveTo(24.373, 10.910); s20.lineTo(25.771, 10.910); s20.lineTo(25.771, 11.358); s20.lineTo(24.900, 11.358); s20.lineTo(24.900, 13.461); s20.lineTo(25.732, 13.461); s20.lineTo(25.732, 13.909); s20.lineTo(24.900, 13.909); s20.lineTo(24.900, 16.683); s20.lineTo(24.372999999999998, 16.683); s20.lineTo(24.372999999999998, 10.910); s20.closePath();
        area.add(new Area(s20));
    }

    @Override
    public void draw(Graphics2D g2, Rectangle2D bounds) {
        // Works on a copy, so the translate, scale and paints set here never change the caller's
        // Graphics2D.
        Graphics2D g = (Graphics2D) g2.create();
        g.translate(bounds.getX(), bounds.getY());
        // Everything after this line is in native units, so gradient end points and stroke widths
        // scale with the shapes. For example, a 0.4 stroke drawn into bounds twice the native size
        // is 0.8 pixels wide, and a non-uniform scale makes it thicker along one axis.
        g.scale(bounds.getWidth() / 44.930, bounds.getHeight() / 58.817);
        // Each stroke is set on a short-lived child copy (g0, g3 to g8) and disposed with it, so g
        // keeps its original stroke for the fills issued on it.
        Graphics2D g0 = (Graphics2D) g.create();
        g0.setPaint(c0); g0.setStroke(new BasicStroke(0.485f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        // The rectangle is filled first and then outlined, so the outline lies over the fill edge,
        // and every later shape is painted over both.
        g0.setPaint(p1); g0.fill(s1);
        g0.setPaint(c0); g0.draw(s1);
        g0.dispose();
        // From here, shapes are painted back to front: each fill or stroke covers what came
        // before, so reordering these lines changes which shape shows on top.
        g.setPaint(p2); g.fill(s2);
        Graphics2D g3 = (Graphics2D) g.create();
        g3.setPaint(c8); g3.setStroke(new BasicStroke(0.400f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        g3.setPaint(c8); g3.draw(s3);
        g3.dispose();
        g.setPaint(p3); g.fill(s4);
        Graphics2D g4 = (Graphics2D) g.create();
        g4.setPaint(c8); g4.setStroke(new BasicStroke(0.400f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        g4.setPaint(c8); g4.draw(s5);
        g4.dispose();
        g.setPaint(p4); g.fill(s6);
        g.setPaint(p5); g.fill(s7);
        // The 30 percent black fill of s8 darkens the part of the circle painted just before it.
        g.setPaint(c11); g.fill(s8);
        g.setPaint(p6); g.fill(s9);
        Graphics2D g5 = (Graphics2D) g.create();
        g5.setPaint(c8); g5.setStroke(new BasicStroke(0.400f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g5.setPaint(c8); g5.draw(s10);
        g5.dispose();
        Graphics2D g6 = (Graphics2D) g.create();
        g6.setPaint(c8); g6.setStroke(new BasicStroke(0.400f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g6.setPaint(c8); g6.draw(s11);
        g6.dispose();
        Graphics2D g7 = (Graphics2D) g.create();
        g7.setPaint(c0); g7.setStroke(new BasicStroke(0.485f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g7.setPaint(c0); g7.draw(s12);
        g7.dispose();
        // s13 to s15 are filled after the ring, so they cover its lower part where the shapes
        // overlap.
        g.setPaint(p7); g.fill(s13);
        g.setPaint(p8); g.fill(s14);
        g.setPaint(p9); g.fill(s15);
        Graphics2D g8 = (Graphics2D) g.create();
        g8.setPaint(c15); g8.setStroke(new BasicStroke(0.500f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        // The black stroke of s16 comes after the fills of s13 to s15, so it lies on top of their
        // edges.
        g8.setPaint(c15); g8.draw(s16);
        g8.dispose();
        // The translucent fills come last, so they tint everything already painted under them.
        g.setPaint(c16); g.fill(s17);
        g.setPaint(c17); g.fill(s18);
        g.setPaint(c17); g.fill(s19);
        g.setPaint(c17); g.fill(s20);
        // Disposes only the copy; the caller's g2 keeps its original transform and paint.
        g.dispose();
    }
}
