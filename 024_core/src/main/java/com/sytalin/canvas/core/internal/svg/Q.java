/*
 * Draws a fixed vector figure, five polygonal faces plus a circle, into any target rectangle, and
 * reports the union of those shapes as one outline. The constructor builds each path once in a
 * design space 149.646 wide and 140.713 high and merges it into the shared area. draw fills the
 * paths and getArea transforms the merged area, both with the same translate-then-scale mapping
 * onto the given bounds.
 */
package com.sytalin.canvas.core.internal.svg;

import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.iapi.paint.XSVGInstance;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class Q implements XSVGInstance {
    /**
     * Union of every face and the dot, filled in by the constructor; field initializers run before
     * the constructor body, so it exists before the first add.
     */
    Area area = new Area();

    @Override
    public SubxDimension getNativeSize() {
        // Exactly twice the design extent used for scaling: 2 × 149.646 = 299.292 and 2 × 140.713
        // = 281.426.
        return new SubxDimension(299.292, 281.426);
    }

    @Override
    public Shape getArea(Rectangle2D bounds) {
        var transform = new AffineTransform();

        transform.translate(bounds.getX(), bounds.getY());
        // Scale is applied to a point first, then the translation, so a design point (x, y) lands
        // at (bx + x·w/149.646, by + y·h/140.713); bounds 299.292 wide give a horizontal factor of
        // 2.
        transform.scale(bounds.getWidth() / 149.646, bounds.getHeight() / 140.713);
        // Returns a new transformed shape, leaving the shared area in design coordinates for later
        // calls.
        return transform.createTransformedShape(area);
    }
    Color whiteColor = new Color(255, 255, 255, 255);
    Path2D.Double frontPath;
    Color lightColor = new Color(196, 194, 189, 255);
    Path2D.Double topPath;
    Color darkColor = new Color(60, 54, 35, 255);
    Path2D.Double leftPath;
    Color greyColor = new Color(157, 154, 145, 255);
    Path2D.Double rightPath;
    Path2D.Double bottomPath;
    Color purpleColor = new Color(106, 20, 98, 255);
    Ellipse2D.Double dot;

    public Q() {
        frontPath = new Path2D.Double();
        frontPath.moveTo(100.243, 45.008);
        frontPath.lineTo(100.243, 95.613);
        frontPath.lineTo(62.902, 114.115);
        frontPath.lineTo(25.561, 95.613);
        frontPath.lineTo(25.561, 45.008);
        frontPath.lineTo(62.902, 26.715);
        frontPath.closePath();
        area.add(new Area(frontPath));

        topPath = new Path2D.Double();
        topPath.moveTo(100.243, 45.008);
        topPath.lineTo(62.902, 26.715);
        topPath.lineTo(25.561, 45.008);
        topPath.lineTo(0.000, 30.487);
        topPath.lineTo(62.235, 0.000);
        topPath.lineTo(124.469, 30.487);
        topPath.closePath();
        area.add(new Area(topPath));

        leftPath = new Path2D.Double();
        leftPath.moveTo(62.902, 114.115);
        leftPath.lineTo(25.561, 95.613);
        leftPath.lineTo(25.561, 45.008);
        leftPath.lineTo(0.000, 30.487);
        leftPath.lineTo(0.000, 110.077);
        leftPath.lineTo(62.856, 140.662);
        leftPath.closePath();
        area.add(new Area(leftPath));

        rightPath = new Path2D.Double();
        rightPath.moveTo(100.243, 95.613);
        rightPath.lineTo(100.243, 45.008);
        rightPath.lineTo(124.469, 30.487);
        rightPath.lineTo(124.469, 83.616);
        rightPath.closePath();
        area.add(new Area(rightPath));

        bottomPath = new Path2D.Double();
        bottomPath.moveTo(100.110, 122.146);
        bottomPath.lineTo(62.805, 140.712);
        bottomPath.lineTo(62.902, 114.11399999999999);
        bottomPath.lineTo(100.243, 95.612);
        bottomPath.curveTo(100.818, 95.829, 149.646, 120.341, 149.646, 120.341);
        bottomPath.lineTo(124.34599999999999, 134.141);
        bottomPath.lineTo(100.110, 122.146);
        bottomPath.closePath();
        area.add(new Area(bottomPath));

        // Circle of diameter 29.294 centred near (62.957, 70.243), inside the front face's x range
        // 25.561 to 100.243.
        dot = new Ellipse2D.Double(48.310, 55.596, 29.294, 29.294);
        area.add(new Area(dot));

    }

    @Override
    public void draw(Graphics2D parent, Rectangle2D bounds) {
        // Works on a copy so the transform and paint changes stay out of the caller's context; the
        // copy is disposed at the end.
        var g = (Graphics2D) parent.create();
        g.translate(bounds.getX(), bounds.getY());
        // Same mapping as getArea, so the drawn faces line up with the returned outline.
        g.scale(bounds.getWidth() / 149.646, bounds.getHeight() / 140.713);

        // Order matters because later fills cover earlier ones where they overlap, so the dot,
        // filled last, sits on top of the front face.
        g.setPaint(whiteColor);
        g.fill(frontPath);
        g.setPaint(lightColor);
        g.fill(topPath);
        g.setPaint(darkColor);
        g.fill(leftPath);
        g.setPaint(greyColor);
        g.fill(rightPath);
        g.setPaint(greyColor);
        g.fill(bottomPath);
        g.setPaint(purpleColor);
        g.fill(dot);
        g.dispose();
    }

}
