/*
 * Paints a round, layered vector picture built from ellipses, Bézier paths and gradients laid out
 * in a 32.627 by 33.063 native coordinate space. Instance initializer blocks run in source order
 * at construction, so each shape is built once and merged straight into the shared area field.
 * draw maps the native space onto the caller's bounds and paints the shapes back to front, so
 * later fills cover earlier ones. getArea applies the same translate-and-scale mapping to the
 * merged outline, so both line up for the same bounds.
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
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class PushButtonOff implements XSVGInstance
{
    @Override
    public SubxDimension getNativeSize()
    {
        // The same two numbers are the divisors in getArea and draw, so all three must stay in
        // step.
        return new SubxDimension(32.627, 33.063);
    }

    /**
     * Must be declared above every initializer block that calls area.add, because Java runs field
     * initializers and instance blocks in source order; placed lower, it would still be null when
     * the first block runs. It holds filled geometry only: Area implicitly closes open paths, and
     * a straight two-point line encloses no region, so the tick lines add nothing.
     */
    Area area = new Area();

    /**
     * Translates to the bounds corner and then scales each axis by bounds size over native size.
     * Example: bounds (10, 20, 65.254, 66.126) give factors 2 and 2, so the native centre (15.375,
     * 15.375) lands at (40.75, 50.75). createTransformedShape returns a new shape, so area stays
     * in native units across calls; a zero width or height flattens the result.
     */
    public Shape getArea(Rectangle2D bounds)
    {
        AffineTransform tx = new AffineTransform();
        tx.translate(bounds.getX(), bounds.getY());
        tx.scale(bounds.getWidth() / 32.627, bounds.getHeight() / 33.063);
        return tx.createTransformedShape(area);
    }

    /**
     * Alpha 38 of 255 is about 15% opacity; draw reuses it for the rotated ellipse as well.
     */
    Color shadowColor = new Color(0, 0, 0, 38);

    Ellipse2D.Double shadowEllipse;
    {
        // Centre (17.105, 17.805) sits about 1.7 right of and 2.4 below the rim centre (15.375,
        // 15.375), so this fill shows down and to the right. Its far edges reach 32.23, inside the
        // native size.
        shadowEllipse = new Ellipse2D.Double(1.9800000000000004, 2.6799999999999997, 30.25, 30.25);
        area.add(new Area(shadowEllipse));
    }

    Ellipse2D.Double rimEllipse;
    {
        rimEllipse = new Ellipse2D.Double(1.75, 1.75, 27.25, 27.25);
        area.add(new Area(rimEllipse));
    }

    /**
     * Vertical gradient in native units from y 19.75 to 28.375. With NO_CYCLE, everything above
     * 19.75 gets the first colour, so the rim ellipse (which starts at y 1.75) is flat over its
     * upper part and shades only across its lower third.
     */
    Paint rimPaint = new LinearGradientPaint(15.3745f, 19.75f, 15.3745f, 28.375f, new float[]{0.00f, 1.00f}, new Color[]
    {
        new Color(82, 102, 130, 255), new Color(160, 183, 194, 255)
    }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Path2D.Double ringPath;
    {
        // Two circles around (15.375, 15.375), with outer radius 15.125 and inner radius 12.75,
        // traced in opposite directions. Under Path2D's default non-zero winding rule the inner
        // one cuts a hole, so filling gives a band 2.375 wide rather than a disk.
        ringPath = new Path2D.Double();
        ringPath.moveTo(30.5, 15.375);
        ringPath.curveTo(30.5, 23.729, 23.729, 30.5, 15.375, 30.5);
        ringPath.curveTo(7.021000000000001, 30.5, 0.25, 23.729, 0.25, 15.375);
        ringPath.curveTo(0.25, 7.021000000000001, 7.021, 0.25, 15.375, 0.25);
        ringPath.curveTo(23.729, 0.25, 30.5, 7.021, 30.5, 15.375);
        ringPath.closePath();
        ringPath.moveTo(15.375, 2.625);
        ringPath.curveTo(8.333, 2.625, 2.625, 8.333, 2.625, 15.375);
        ringPath.curveTo(2.625, 22.417, 8.333, 28.125, 15.375, 28.125);
        ringPath.curveTo(22.417, 28.125, 28.125, 22.417, 28.125, 15.375);
        ringPath.curveTo(28.125, 8.333, 22.417, 2.625, 15.375, 2.625);
        ringPath.closePath();
        area.add(new Area(ringPath));
    }

    /**
     * Runs from lower right (24.88, 24.01) to upper left (5.75, 6.63), so the ring goes from the
     * darker first colour at the lower right to the lighter second colour at the upper left.
     */
    Paint ringPaint = new LinearGradientPaint(24.8789f, 24.0098f, 5.7539f, 6.6347f, new float[]{0.00f, 1.00f},
      new Color[]
    {
        new Color(95, 121, 135, 255), new Color(169, 184, 210, 255)
    }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Color white = new Color(255, 255, 255, 255);

    Path2D.Double highlightPath1;
    {
        // Open arc along the ring's upper-left side, from (7.834, 28.475) to (23.47, 2.582), drawn
        // as a 0.5-wide white stroke. Area closes it with a straight chord, so area gains the
        // region between the chord and the arc.
        highlightPath1 = new Path2D.Double();
        highlightPath1.moveTo(7.834, 28.475);
        highlightPath1.curveTo(3.5989999999999993, 25.795, 0.7869999999999999, 21.069000000000003, 0.7869999999999999, 15.686000000000002);
        highlightPath1.curveTo(0.7869999999999999, 7.3320000000000025, 7.558, 0.5610000000000017, 15.911000000000001, 0.5610000000000017);
        highlightPath1.curveTo(18.664, 0.5610000000000017, 21.246000000000002, 1.2960000000000016, 23.470000000000002, 2.5820000000000016);
        area.add(new Area(highlightPath1));
    }

    Path2D.Double highlightPath2;
    {
        // Matching open arc on the lower-right side, stroked the same way and merged into area the
        // same way.
        highlightPath2 = new Path2D.Double();
        highlightPath2.moveTo(7.585, 25.5);
        highlightPath2.curveTo(9.808, 27.385, 12.684999999999999, 28.521, 15.827000000000002, 28.521);
        highlightPath2.curveTo(22.869, 28.521, 28.577, 22.813000000000002, 28.577, 15.771);
        highlightPath2.curveTo(28.577, 11.975000000000001, 26.918000000000003, 8.567, 24.286, 6.231000000000002);
        area.add(new Area(highlightPath2));
    }

    Color darkGray = new Color(51, 51, 51, 255);

    Path2D.Double outlinePath;
    {
        // Same geometry as ringPath, but draw strokes this object in dark grey, while ringPath is
        // filled. Editing one without the other separates the edge lines from the band.
        outlinePath = new Path2D.Double();
        outlinePath.moveTo(30.5, 15.375);
        outlinePath.curveTo(30.5, 23.729, 23.729, 30.5, 15.375, 30.5);
        outlinePath.curveTo(7.021000000000001, 30.5, 0.25, 23.729, 0.25, 15.375);
        outlinePath.curveTo(0.25, 7.021000000000001, 7.021, 0.25, 15.375, 0.25);
        outlinePath.curveTo(23.729, 0.25, 30.5, 7.021, 30.5, 15.375);
        outlinePath.closePath();
        outlinePath.moveTo(15.375, 2.625);
        outlinePath.curveTo(8.333, 2.625, 2.625, 8.333, 2.625, 15.375);
        outlinePath.curveTo(2.625, 22.417, 8.333, 28.125, 15.375, 28.125);
        outlinePath.curveTo(22.417, 28.125, 28.125, 22.417, 28.125, 15.375);
        outlinePath.curveTo(28.125, 8.333, 22.417, 2.625, 15.375, 2.625);
        outlinePath.closePath();
        area.add(new Area(outlinePath));
    }

    Ellipse2D.Double glossEllipse;
    {
        // area receives this ellipse unrotated; only draw applies the rotation. The ellipse's
        // centre (18.272, 18.709) is a fixed point of that rotation, so the ellipse turns in
        // place.
        glossEllipse = new Ellipse2D.Double(6.639999999999999, 2.073999999999998, 23.264, 33.27);
        area.add(new Area(glossEllipse));
    }

    Color black = new Color(0, 0, 0, 255);

    Ellipse2D.Double innerEllipse;
    {
        // Disk of radius 11.632 centred near (15.4, 15.42), which leaves a gap of about 1.1 inside
        // the ring's 12.75 hole radius.
        innerEllipse = new Ellipse2D.Double(3.7680000000000007, 3.7880000000000003, 23.264, 23.264);
        area.add(new Area(innerEllipse));
    }

    /**
     * Runs from the darker colour at the lower right (20.67, 21.87) to white at the upper left
     * (10.28, 9.15), clamped at both ends by NO_CYCLE.
     */
    Paint innerPaint = new LinearGradientPaint(20.6719f, 21.8721f, 10.2802f, 9.1524f, new float[]{0.00f, 1.00f},
      new Color[]
    {
        new Color(95, 121, 135, 255), new Color(255, 255, 255, 255)
    }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Path2D.Double arcPath;
    {
        arcPath = new Path2D.Double();
        // Open arc over the inner disk's lower-right edge, stroked white with round caps; as with
        // the highlights, area receives it closed by a chord.
        arcPath.moveTo(22.79, 7.217);
        arcPath.curveTo(25.049999999999997, 9.241999999999999, 26.473, 12.184999999999999, 26.473, 15.46);
        arcPath.curveTo(26.473, 21.568, 21.529, 26.520000000000003, 15.428999999999998, 26.520000000000003);
        arcPath.curveTo(12.415, 26.520000000000003, 9.683999999999997, 25.312000000000005, 7.691999999999998, 23.353);
        area.add(new Area(arcPath));
    }

    Path2D.Double visorPath;
    {
        // Closed band across the upper part of the inner disk: a curved top edge from x 8.444 to
        // 22.408, short straight joins, rounded lower corners and a straight bottom edge at y
        // 10.875.
        visorPath = new Path2D.Double();
        visorPath.moveTo(8.444, 9.149);
        visorPath.curveTo(10.16, 7.241, 12.648, 6.041999999999999, 15.417000000000002, 6.041999999999999);
        visorPath.curveTo(18.195, 6.041999999999999, 20.691000000000003, 7.249999999999999, 22.408, 9.171);
        visorPath.lineTo(22.556, 9.334);
        visorPath.curveTo(22.684, 9.496, 22.76, 9.7, 22.76, 9.922);
        visorPath.curveTo(22.760, 10.448, 22.333000000000002, 10.875, 21.807000000000002, 10.875);
        visorPath.lineTo(9.025, 10.875);
        visorPath.curveTo(8.5, 10.875, 8.073, 10.448, 8.073, 9.922);
        visorPath.curveTo(8.073, 9.68, 8.163, 9.46, 8.311, 9.293000000000001);
        visorPath.lineTo(8.444, 9.149);
        visorPath.closePath();
        area.add(new Area(visorPath));
    }

    /**
     * Seven stops span the band's height (y 6.1562 to 10.6562). The first and last colours match
     * and the lightest stop sits near the middle (0.489), so the band is lighter in its middle
     * rows. Stop fractions must rise and match the colour count, or the LinearGradientPaint
     * constructor throws.
     */
    Paint visorPaint = new LinearGradientPaint(15.4165f, 6.1562f, 15.4165f, 10.6562f, new float[]
    {
        0.0000f, 0.2091f, 0.3870f, 0.4890f, 0.5975f, 0.7898f, 1.0000f
    }, new Color[]
    {
        new Color(82, 102, 130, 255), new Color(122, 144, 163, 255), new Color(150, 172, 186, 255),
        new Color(160, 183, 194, 255), new Color(149, 172, 185, 255), new Color(120, 142, 161, 255),
        new Color(82, 102, 130, 255)
    }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Path2D.Double visorOutline;
    {
        // Repeats visorPath point for point so that draw can stroke it black after the gradient
        // fill; the two must change together.
        visorOutline = new Path2D.Double();
        visorOutline.moveTo(8.444, 9.149);
        visorOutline.curveTo(10.16, 7.241, 12.648, 6.041999999999999, 15.417000000000002, 6.041999999999999);
        visorOutline.curveTo(18.195, 6.041999999999999, 20.691000000000003, 7.249999999999999, 22.408, 9.171);
        visorOutline.lineTo(22.556, 9.334);
        visorOutline.curveTo(22.684, 9.496, 22.76, 9.7, 22.760, 9.922);
        visorOutline.curveTo(22.760, 10.448, 22.333000000000002, 10.875, 21.807000000000002, 10.875);
        visorOutline.lineTo(9.025, 10.875);
        visorOutline.curveTo(8.5, 10.875, 8.073, 10.448, 8.073, 9.922);
        visorOutline.curveTo(8.073, 9.68, 8.163, 9.46, 8.311, 9.293000000000001);
        visorOutline.lineTo(8.444, 9.149);
        visorOutline.closePath();
        area.add(new Area(visorOutline));
    }

    Path2D.Double tickLine1;
    {
        // The five tick segments are vertical and all end on the band's bottom edge at y 10.875.
        // Their tops follow the curved top edge, from 6.042 near the middle to 7.406 at x 10.604.
        tickLine1 = new Path2D.Double();
        tickLine1.moveTo(15.438, 6.042);
        tickLine1.lineTo(15.438, 10.875);
        area.add(new Area(tickLine1));
    }

    Path2D.Double tickLine2;
    {
        tickLine2 = new Path2D.Double();
        tickLine2.moveTo(17.854, 6.344);
        tickLine2.lineTo(17.854, 10.875);
        area.add(new Area(tickLine2));
    }

    Path2D.Double tickLine3;
    {
        tickLine3 = new Path2D.Double();
        tickLine3.moveTo(20.271, 7.344);
        tickLine3.lineTo(20.271, 10.875);
        area.add(new Area(tickLine3));
    }

    Path2D.Double tickLine4;
    {
        tickLine4 = new Path2D.Double();
        tickLine4.moveTo(13.021, 6.375);
        tickLine4.lineTo(13.021, 10.875);
        area.add(new Area(tickLine4));
    }

    Path2D.Double tickLine5;
    {
        tickLine5 = new Path2D.Double();
        tickLine5.moveTo(10.604, 7.406);
        tickLine5.lineTo(10.604, 10.875);
        area.add(new Area(tickLine5));
    }

    Color translucentBlack = new Color(0, 0, 0, 128);

    Path2D.Double symbolPath1;
    {
        // Rounded outline plus an inner subpath traced in the opposite direction, so non-zero
        // filling leaves a slot about 0.6 wide inside a shape 1.39 wide.
        symbolPath1 = new Path2D.Double();
        symbolPath1.moveTo(13.08, 14.507);
        symbolPath1.curveTo(13.08, 14.081, 13.242, 13.775, 13.775, 13.775);
        symbolPath1.curveTo(14.309000000000001, 13.775, 14.471, 14.081, 14.471, 14.507);
        symbolPath1.lineTo(14.471, 17.445);
        symbolPath1.curveTo(14.471, 17.871, 14.309, 18.176000000000002, 13.775, 18.176000000000002);
        symbolPath1.curveTo(13.242, 18.176000000000002, 13.08, 17.87, 13.08, 17.445);
        symbolPath1.lineTo(13.08, 14.507);
        symbolPath1.closePath();
        symbolPath1.moveTo(13.476, 17.433);
        symbolPath1.curveTo(13.476, 17.673, 13.525, 17.841, 13.776000000000002, 17.841);
        symbolPath1.curveTo(14.028000000000002, 17.841, 14.077000000000002, 17.673000000000002, 14.077000000000002, 17.433);
        symbolPath1.lineTo(14.077000000000002, 14.519);
        symbolPath1.curveTo(14.077000000000002, 14.279, 14.028000000000002, 14.111, 13.776000000000002, 14.111);
        symbolPath1.curveTo(13.525000000000002, 14.111, 13.476, 14.279, 13.476, 14.519);
        symbolPath1.lineTo(13.476, 17.433);
        symbolPath1.closePath();
        area.add(new Area(symbolPath1));
    }

    Path2D.Double symbolPath2;
    {
        symbolPath2 = new Path2D.Double();
        // Closed polygon: a vertical bar 0.396 wide running from y 13.811 to 18.14, with two arms
        // to the right, one at the top and one near the middle.
        symbolPath2.moveTo(15.204, 13.811);
        symbolPath2.lineTo(16.254, 13.811);
        symbolPath2.lineTo(16.254, 14.146);
        symbolPath2.lineTo(15.6, 14.146);
        symbolPath2.lineTo(15.6, 15.723);
        symbolPath2.lineTo(16.224, 15.723);
        symbolPath2.lineTo(16.224, 16.059);
        symbolPath2.lineTo(15.6, 16.059);
        symbolPath2.lineTo(15.6, 18.14);
        symbolPath2.lineTo(15.203999999999999, 18.14);
        symbolPath2.lineTo(15.203999999999999, 13.811);
        symbolPath2.closePath();
        area.add(new Area(symbolPath2));
    }

    Path2D.Double symbolPath3;
    {
        symbolPath3 = new Path2D.Double();
        // Same polygon as symbolPath2, shifted right by 1.674 in x.
        symbolPath3.moveTo(16.878, 13.811);
        symbolPath3.lineTo(17.928, 13.811);
        symbolPath3.lineTo(17.928, 14.146);
        symbolPath3.lineTo(17.274, 14.146);
        symbolPath3.lineTo(17.274, 15.723);
        symbolPath3.lineTo(17.898, 15.723);
        symbolPath3.lineTo(17.898, 16.059);
        symbolPath3.lineTo(17.274, 16.059);
        symbolPath3.lineTo(17.274, 18.14);
        symbolPath3.lineTo(16.878, 18.14);
        symbolPath3.lineTo(16.878, 13.811);
        symbolPath3.closePath();
        area.add(new Area(symbolPath3));
    }

    /**
     * Layer order is shadow, rim, ring, edge strokes, rotated ellipse, inner disk, arc, band,
     * ticks, and then the small shapes on top; reordering changes which layer covers which.
     */
    @Override
    public void draw(Graphics2D ag2, Rectangle2D bounds)
    {

        // Works on a copy, so the caller's transform, paint and stroke are left as they were.
        // Because the scale is applied here, every stroke width below is in native units: at a
        // factor of 2, a 0.5 stroke is one device unit wide, and unequal factors stretch strokes
        // unevenly.
        Graphics2D g2 = (Graphics2D) ag2.create();
        g2.translate(bounds.getX(), bounds.getY());
        g2.scale(bounds.getWidth() / 32.627, bounds.getHeight() / 33.063);

        g2.setPaint(shadowColor);
        g2.fill(shadowEllipse);

        g2.setPaint(rimPaint);
        g2.fill(rimEllipse);

        g2.setPaint(ringPaint);
        g2.fill(ringPath);

        // Each stroked layer gets a child of g2, so its stroke setting stays local. A child
        // inherits g2's current transform, and each one is disposed before the next is created.
        Graphics2D g2highlightPath1 = (Graphics2D) g2.create();
        g2highlightPath1.setPaint(white);
        g2highlightPath1.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g2highlightPath1.setPaint(white);
        g2highlightPath1.draw(highlightPath1);
        g2highlightPath1.dispose();

        Graphics2D g2highlightPath2 = (Graphics2D) g2.create();
        g2highlightPath2.setPaint(white);
        g2highlightPath2.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g2highlightPath2.setPaint(white);
        g2highlightPath2.draw(highlightPath2);
        g2highlightPath2.dispose();

        Graphics2D g2outlinePath = (Graphics2D) g2.create();
        g2outlinePath.setPaint(darkGray);
        g2outlinePath.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g2outlinePath.setPaint(darkGray);
        g2outlinePath.draw(outlinePath);
        g2outlinePath.dispose();

        // rotated soft shadow
        Graphics2D g2glossEllipse = (Graphics2D) g2.create();
        // The 0.7071 entries (cos 45°) rotate by −45 degrees, and the result is then translated by
        // (−7.8777, 18.4012), all in native units after g2's scale. Trace: the centre (18.272,
        // 18.709) maps to about (18.27, 18.71). The transform is concatenated onto this child
        // only, so later layers are not rotated.
        g2glossEllipse.transform(new AffineTransform(0.7071, -0.7071, 0.7071, 0.7071, -7.8777, 18.4012));
        g2glossEllipse.setPaint(shadowColor);
        g2glossEllipse.fill(glossEllipse);
        g2glossEllipse.dispose();

        // Fills with the gradient first and then strokes the same ellipse in black, so the edge
        // line sits over the fill.
        Graphics2D g2innerEllipse = (Graphics2D) g2.create();
        g2innerEllipse.setPaint(black);
        g2innerEllipse.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g2innerEllipse.setPaint(innerPaint);
        g2innerEllipse.fill(innerEllipse);
        g2innerEllipse.setPaint(black);
        g2innerEllipse.draw(innerEllipse);
        g2innerEllipse.dispose();

        Graphics2D g2arcPath = (Graphics2D) g2.create();
        g2arcPath.setPaint(white);
        g2arcPath.setStroke(new BasicStroke(0.4751f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        g2arcPath.setPaint(white);
        g2arcPath.draw(arcPath);
        g2arcPath.dispose();

        // The band is filled on g2 before its outline is created, so the black stroke lands on
        // top.
        g2.setPaint(visorPaint);
        g2.fill(visorPath);

        Graphics2D g2visorOutline = (Graphics2D) g2.create();
        g2visorOutline.setPaint(black);
        g2visorOutline.setStroke(new BasicStroke(0.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        g2visorOutline.setPaint(black);
        g2visorOutline.draw(visorOutline);
        g2visorOutline.dispose();

        // A square-capped 0.1 stroke extends each end by 0.05, so each tick reaches slightly past
        // its endpoints.
        Graphics2D g2tickLine1 = (Graphics2D) g2.create();
        g2tickLine1.setPaint(black);
        g2tickLine1.setStroke(new BasicStroke(0.1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g2tickLine1.setPaint(black);
        g2tickLine1.draw(tickLine1);
        g2tickLine1.dispose();

        Graphics2D g2tickLine2 = (Graphics2D) g2.create();
        g2tickLine2.setPaint(black);
        g2tickLine2.setStroke(new BasicStroke(0.1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g2tickLine2.setPaint(black);
        g2tickLine2.draw(tickLine2);
        g2tickLine2.dispose();

        Graphics2D g2tickLine3 = (Graphics2D) g2.create();
        g2tickLine3.setPaint(black);
        g2tickLine3.setStroke(new BasicStroke(0.1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g2tickLine3.setPaint(black);
        g2tickLine3.draw(tickLine3);
        g2tickLine3.dispose();

        Graphics2D g2tickLine4 = (Graphics2D) g2.create();
        g2tickLine4.setPaint(black);
        g2tickLine4.setStroke(new BasicStroke(0.1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g2tickLine4.setPaint(black);
        g2tickLine4.draw(tickLine4);
        g2tickLine4.dispose();

        Graphics2D g2tickLine5 = (Graphics2D) g2.create();
        g2tickLine5.setPaint(black);
        g2tickLine5.setStroke(new BasicStroke(0.1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g2tickLine5.setPaint(black);
        g2tickLine5.draw(tickLine5);
        g2tickLine5.dispose();

        // Alpha 128 lets these three shapes blend with the inner disk beneath them.
        g2.setPaint(translucentBlack);
        g2.fill(symbolPath1);

        g2.setPaint(translucentBlack);
        g2.fill(symbolPath2);

        g2.setPaint(translucentBlack);
        g2.fill(symbolPath3);

        // Releases the copy made at the start; every child context has already been disposed.
        g2.dispose();
    }
}
