/*
 * Draws a fixed vector symbol, a rounded box with a shaded left panel holding a four-by-four grid
 * of small square cells, and reports its outline. Instance initializers build the geometry once
 * per object and run in declaration order. Each one defines a shape field and also adds it to the
 * shared area union. getNativeSize gives the 141.928 by 70.508 design box. getArea and draw both
 * map that box onto caller-supplied bounds with the same translate-then-scale step, so the
 * returned outline matches what is painted.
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

public class CategorySymbol implements XSVGInstance {

    /**
     * Union of every geometry field, grown by the initializer blocks below and kept in design
     * coordinates; getArea returns transformed copies and does not change it. Area treats unclosed
     * subpaths such as the highlight as closed.
     */
    Area area = new Area();

    /**
     * Rounded body spanning x 1.0 to about 140.93 and y 1.0 to 69.508; each corner is a single
     * cubic curve of radius 14.4 (15.4 − 1.0).
     */
    Path2D.Double bodyPath;
    {
        bodyPath = new Path2D.Double();
        bodyPath.moveTo(140.928, 55.108);
        bodyPath.curveTo(140.928, 63.061, 134.481, 69.508, 126.52799999999999, 69.508);
        bodyPath.lineTo(15.4, 69.508);
        bodyPath.curveTo(7.447, 69.508, 1.0, 63.06099999999999, 1.0, 55.108);
        bodyPath.lineTo(1.0, 15.4);
        bodyPath.curveTo(1.0, 7.447, 7.447, 1.0, 15.4, 1.0);
        bodyPath.lineTo(126.527, 1.0);
        bodyPath.curveTo(134.48, 1.0, 140.927, 7.447, 140.927, 15.4);
        bodyPath.lineTo(140.927, 55.108);
        bodyPath.closePath();
        area.add(new Area(bodyPath));
    }

    /**
     * Vertical gradient in design units from white at y 47.814 up to grey 179 at y 0.7124;
     * NO_CYCLE keeps the body below y 47.814 plain white. Because draw scales the graphics before
     * filling, the gradient stretches with the bounds.
     */
    Paint bodyPaint = new LinearGradientPaint(
        70.9639f, 47.814f, 70.9639f, 0.7124f,
        new float[]{0.0f,1.0f},
        new Color[]{new Color(255, 255, 255, 255),new Color(179, 179, 179, 255),},
        MultipleGradientPaint.CycleMethod.NO_CYCLE);

    /**
     * Left panel over the body's left end, from x 1.0 to about 60.1, sharing the body's left
     * corners; its top and bottom edges are cubics whose control points sit on their end points,
     * so they render as straight lines.
     */
    Path2D.Double sidePanelPath;
    {
        sidePanelPath = new Path2D.Double();
        sidePanelPath.moveTo(60.107, 69.508);
        sidePanelPath.curveTo(60.107, 69.508, 15.399999999999999, 69.508, 15.399999999999999, 69.508);
        sidePanelPath.curveTo(7.446999999999998, 69.508, 0.9999999999999982, 63.06099999999999, 0.9999999999999982, 55.108);
        sidePanelPath.lineTo(0.9999999999999982, 15.4);
        sidePanelPath.curveTo(1.0, 7.447, 7.447, 1.0, 15.4, 1.0);
        sidePanelPath.curveTo(15.4, 1.0, 60.102, 1.0, 60.102, 1.0);
        sidePanelPath.lineTo(60.107, 69.508);
        sidePanelPath.closePath();
        area.add(new Area(sidePanelPath));
    }

    /**
     * Vertical gradient that runs from grey 102 at y 4.1343 to grey 204 at fraction 0.5275 and
     * back to 102 at y 67.4937, so the panel is lightest near mid-height.
     */
    Paint sidePanelPaint = new LinearGradientPaint(
        30.5532f, 4.1343f, 30.5532f, 67.4937f,
            new float[]{0.0f,0.0867f,0.2074f,0.3238f,0.433f,0.5275f,0.6219f,0.7153f,0.8085f,0.9014f,0.9935f,1.0f},
            new Color[]{new Color(102, 102, 102, 255),new Color(130, 130, 130, 255),new Color(162, 162, 162, 255),new Color(185, 185, 185, 255),new Color(199, 199, 199, 255),new Color(204, 204, 204, 255),new Color(200, 200, 200, 255),new Color(188, 188, 188, 255),new Color(168, 168, 168, 255),new Color(140, 140, 140, 255),new Color(105, 105, 105, 255),new Color(102, 102, 102, 255),},
            MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Color highlightColor = new Color(255, 255, 255, 255);

    /**
     * Open stroke up the left inside edge from (2.767, 61.486), round the top-left corner and
     * across the top to x 132.765; draw strokes it in white at width 3.
     */
    Path2D.Double highlightPath;
    {
        highlightPath = new Path2D.Double();
        highlightPath.moveTo(2.767, 61.486);
        highlightPath.lineTo(2.767, 16.266);
        highlightPath.curveTo(2.767, 8.883, 8.752, 2.897999999999998, 16.135, 2.897999999999998);
        highlightPath.lineTo(132.765, 2.897999999999998);
        area.add(new Area(highlightPath));
    }

    /**
     * Black at alpha 51 of 255, about 20% opacity, so shadow cells darken whatever lies beneath
     * them.
     */
    Color shadowColor = new Color(0, 0, 0, 51);

    /**
     * The sixteen shadow cells form a four-by-four grid: columns start at x 11.886 and step by
     * 10.916 (22.802 − 11.886), rows start at y 16.499 and step by about 10.38, and each side is
     * about 5.37.
     */
    Rectangle2D.Double shadowCellR0C0;
    {
        shadowCellR0C0 = new Rectangle2D.Double(11.886, 16.499, 5.368, 5.368);
        area.add(new Area(shadowCellR0C0));
    }

    Rectangle2D.Double shadowCellR0C1;
    {
        shadowCellR0C1 = new Rectangle2D.Double(22.802, 16.499, 5.368, 5.368);
        area.add(new Area(shadowCellR0C1));
    }

    Rectangle2D.Double shadowCellR0C2;
    {
        shadowCellR0C2 = new Rectangle2D.Double(33.718, 16.499, 5.369, 5.368);
        area.add(new Area(shadowCellR0C2));
    }

    Rectangle2D.Double shadowCellR0C3;
    {
        shadowCellR0C3 = new Rectangle2D.Double(44.634, 16.499, 5.368, 5.368);
        area.add(new Area(shadowCellR0C3));
    }

    Rectangle2D.Double shadowCellR1C0;
    {
        shadowCellR1C0 = new Rectangle2D.Double(11.886, 26.878, 5.368, 5.368);
        area.add(new Area(shadowCellR1C0));
    }

    Rectangle2D.Double shadowCellR1C1;
    {
        shadowCellR1C1 = new Rectangle2D.Double(22.802, 26.878, 5.368, 5.368);
        area.add(new Area(shadowCellR1C1));
    }

    Rectangle2D.Double shadowCellR1C2;
    {
        shadowCellR1C2 = new Rectangle2D.Double(33.718, 26.878, 5.369, 5.368);
        area.add(new Area(shadowCellR1C2));
    }

    Rectangle2D.Double shadowCellR1C3;
    {
        shadowCellR1C3 = new Rectangle2D.Double(44.634, 26.878, 5.368, 5.368);
        area.add(new Area(shadowCellR1C3));
    }

    Rectangle2D.Double shadowCellR2C0;
    {
        shadowCellR2C0 = new Rectangle2D.Double(11.886, 37.257, 5.368, 5.368);
        area.add(new Area(shadowCellR2C0));
    }

    Rectangle2D.Double shadowCellR2C1;
    {
        shadowCellR2C1 = new Rectangle2D.Double(22.802, 37.257, 5.368, 5.368);
        area.add(new Area(shadowCellR2C1));
    }

    Rectangle2D.Double shadowCellR2C2;
    {
        shadowCellR2C2 = new Rectangle2D.Double(33.718, 37.257, 5.369, 5.368);
        area.add(new Area(shadowCellR2C2));
    }

    Rectangle2D.Double shadowCellR2C3;
    {
        shadowCellR2C3 = new Rectangle2D.Double(44.634, 37.257, 5.368, 5.368);
        area.add(new Area(shadowCellR2C3));
    }

    Rectangle2D.Double shadowCellR3C0;
    {
        shadowCellR3C0 = new Rectangle2D.Double(11.886, 47.635, 5.368, 5.369);
        area.add(new Area(shadowCellR3C0));
    }

    Rectangle2D.Double shadowCellR3C1;
    {
        shadowCellR3C1 = new Rectangle2D.Double(22.802, 47.635, 5.368, 5.369);
        area.add(new Area(shadowCellR3C1));
    }

    Rectangle2D.Double shadowCellR3C2;
    {
        shadowCellR3C2 = new Rectangle2D.Double(33.718, 47.635, 5.369, 5.369);
        area.add(new Area(shadowCellR3C2));
    }

    Rectangle2D.Double shadowCellR3C3;
    {
        shadowCellR3C3 = new Rectangle2D.Double(44.634, 47.635, 5.368, 5.369);
        area.add(new Area(shadowCellR3C3));
    }

    Color lightCellColor = new Color(230, 230, 230, 255);

    /**
     * Light cells repeat the shadow grid shifted by about (1.01, 1.149), e.g. 12.896 − 11.886 and
     * 17.648 − 16.499. Painted after the shadows, they leave a thin shadow strip showing along
     * each cell's top and left edges.
     */
    Rectangle2D.Double lightCellR0C0;
    {
        lightCellR0C0 = new Rectangle2D.Double(12.896, 17.648, 5.368, 5.368);
        area.add(new Area(lightCellR0C0));
    }

    Rectangle2D.Double lightCellR0C1;
    {
        lightCellR0C1 = new Rectangle2D.Double(23.812, 17.648, 5.369, 5.368);
        area.add(new Area(lightCellR0C1));
    }

    Rectangle2D.Double lightCellR0C2;
    {
        lightCellR0C2 = new Rectangle2D.Double(34.728, 17.648, 5.368, 5.368);
        area.add(new Area(lightCellR0C2));
    }

    Rectangle2D.Double lightCellR0C3;
    {
        lightCellR0C3 = new Rectangle2D.Double(45.644, 17.648, 5.368, 5.368);
        area.add(new Area(lightCellR0C3));
    }

    Rectangle2D.Double lightCellR1C0;
    {
        lightCellR1C0 = new Rectangle2D.Double(12.896, 28.027, 5.368, 5.368);
        area.add(new Area(lightCellR1C0));
    }

    Rectangle2D.Double lightCellR1C1;
    {
        lightCellR1C1 = new Rectangle2D.Double(23.812, 28.027, 5.369, 5.368);
        area.add(new Area(lightCellR1C1));
    }

    Rectangle2D.Double lightCellR1C2;
    {
        lightCellR1C2 = new Rectangle2D.Double(34.728, 28.027, 5.368, 5.368);
        area.add(new Area(lightCellR1C2));
    }

    Rectangle2D.Double lightCellR1C3;
    {
        lightCellR1C3 = new Rectangle2D.Double(45.644, 28.027, 5.368, 5.368);
        area.add(new Area(lightCellR1C3));
    }

    Rectangle2D.Double lightCellR2C0;
    {
        lightCellR2C0 = new Rectangle2D.Double(12.896, 38.407, 5.368, 5.369);
        area.add(new Area(lightCellR2C0));
    }

    Rectangle2D.Double lightCellR2C1;
    {
        lightCellR2C1 = new Rectangle2D.Double(23.812, 38.407, 5.369, 5.369);
        area.add(new Area(lightCellR2C1));
    }

    Rectangle2D.Double lightCellR2C2;
    {
        lightCellR2C2 = new Rectangle2D.Double(34.728, 38.407, 5.368, 5.369);
        area.add(new Area(lightCellR2C2));
    }

    Rectangle2D.Double lightCellR2C3;
    {
        lightCellR2C3 = new Rectangle2D.Double(45.644, 38.407, 5.368, 5.369);
        area.add(new Area(lightCellR2C3));
    }

    Rectangle2D.Double lightCellR3C0;
    {
        lightCellR3C0 = new Rectangle2D.Double(12.896, 48.785, 5.368, 5.37);
        area.add(new Area(lightCellR3C0));
    }

    Rectangle2D.Double lightCellR3C1;
    {
        lightCellR3C1 = new Rectangle2D.Double(23.812, 48.785, 5.369, 5.37);
        area.add(new Area(lightCellR3C1));
    }

    Rectangle2D.Double lightCellR3C2;
    {
        lightCellR3C2 = new Rectangle2D.Double(34.728, 48.785, 5.368, 5.37);
        area.add(new Area(lightCellR3C2));
    }

    Rectangle2D.Double lightCellR3C3;
    {
        lightCellR3C3 = new Rectangle2D.Double(45.644, 48.785, 5.368, 5.37);
        area.add(new Area(lightCellR3C3));
    }

    /**
     * Dark grey shared by the divider line and the outline stroke.
     */
    Color strokeColor = new Color(51, 51, 51, 255);

    /**
     * Vertical line at x 59.658, just inside the panel's right edge at about 60.1.
     */
    Path2D.Double dividerPath;
    {
        dividerPath = new Path2D.Double();
        dividerPath.moveTo(59.658, 1.672);
        dividerPath.lineTo(59.658, 69.061);
        area.add(new Area(dividerPath));
    }

    /**
     * Same coordinates as bodyPath, held separately so draw can stroke it last, over every fill.
     */
    Path2D.Double outlinePath;
    {
        outlinePath = new Path2D.Double();
        outlinePath.moveTo(140.928, 55.108);
        outlinePath.curveTo(140.928, 63.061, 134.481, 69.508, 126.52799999999999, 69.508);
        outlinePath.lineTo(15.4, 69.508);
        outlinePath.curveTo(7.447, 69.508, 1.0, 63.06099999999999, 1.0, 55.108);
        outlinePath.lineTo(1.0, 15.4);
        outlinePath.curveTo(1.0, 7.447, 7.447, 1.0, 15.4, 1.0);
        outlinePath.lineTo(126.527, 1.0);
        outlinePath.curveTo(134.48, 1.0, 140.927, 7.447, 140.927, 15.4);
        outlinePath.lineTo(140.927, 55.108);
        outlinePath.closePath();
        area.add(new Area(outlinePath));
    }


    /**
     * The design box is one unit larger than the shapes on each side (140.928 + 1.0 = 141.928,
     * 69.508 + 1.0 = 70.508). That unit is half the width-2 outline stroke, so the stroke stays
     * inside the box.
     */
    public SubxDimension getNativeSize() {
        return new SubxDimension(141.928, 70.508);
    }

    /**
     * Maps a design point (px, py) to (x + px·w/141.928, y + py·h/70.508). For example, bounds
     * (10, 20, 283.856, 141.016) give scale 2 and send (1, 1) to (12, 22). Width and height scale
     * independently, so bounds with another aspect ratio stretch the shape, and a zero width or
     * height flattens it.
     */
    public Shape getArea(Rectangle2D aBounds) {
        AffineTransform at = new AffineTransform();
        at.translate(aBounds.getX(), aBounds.getY());
        at.scale(aBounds.getWidth()/141.928, aBounds.getHeight()/70.508);
        return at.createTransformedShape(area);
    }

    public void draw(Graphics2D g, Rectangle2D aBounds) {
        // Drawing on a copy leaves the caller's transform, paint and stroke unchanged; the copy is
        // disposed at the end.
        Graphics2D g2 = (Graphics2D)g.create();
        // Same translate-then-scale as getArea, so the painting lines up with the reported
        // outline; every fill and stroke below is in design units and scales with the bounds.
        g2.translate(aBounds.getX(), aBounds.getY());
        g2.scale(aBounds.getWidth()/141.928, aBounds.getHeight()/70.508);
        // Order matters because later fills cover earlier ones: the panel goes over the body's
        // left part, and the cells go over the panel.
        g2.setPaint(bodyPaint);
        g2.fill(bodyPath);
        g2.setPaint(sidePanelPaint);
        g2.fill(sidePanelPath);
        // A child context confines the width-3 round-cap stroke to the highlight, so later draws
        // on g2 keep its default stroke.
        Graphics2D g3 = (Graphics2D)g2.create();
        g3.setPaint(highlightColor);
        g3.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        g3.setPaint(highlightColor);
        g3.draw(highlightPath);
        g3.dispose();
        // Every shadow cell is filled before any light cell, so each light cell lies on top of its
        // offset shadow.
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR0C0);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR0C1);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR0C2);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR0C3);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR1C0);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR1C1);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR1C2);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR1C3);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR2C0);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR2C1);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR2C2);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR2C3);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR3C0);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR3C1);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR3C2);
        g2.setPaint(shadowColor);
        g2.fill(shadowCellR3C3);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR0C0);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR0C1);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR0C2);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR0C3);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR1C0);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR1C1);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR1C2);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR1C3);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR2C0);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR2C1);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR2C2);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR2C3);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR3C0);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR3C1);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR3C2);
        g2.setPaint(lightCellColor);
        g2.fill(lightCellR3C3);
        // The divider uses g2's default stroke, whose width also scales with the bounds.
        g2.setPaint(strokeColor);
        g2.draw(dividerPath);
        // A separate child context holds the width-2 square-cap stroke for the outline, drawn last
        // so it stays above every fill.
        Graphics2D g4 = (Graphics2D)g2.create();
        g4.setPaint(strokeColor);
        g4.setStroke(new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g4.setPaint(strokeColor);
        g4.draw(outlinePath);
        g4.dispose();
        g2.dispose();
    }

}
