/*
 * Builds a fixed vector icon once and paints it at any requested size. The constructor creates
 * every shape and paint in one drawing space and unions all shapes into a single Area, so the
 * outline and the painted picture come from the same geometry. draw and getArea both map that
 * space onto the target rectangle with the same translate-then-scale, using 44.929 by 58.818 as
 * the reference extent. draw paints the parts in a fixed back-to-front order on copies of the
 * caller's Graphics2D, so the caller's own state is left as it was.
 */
package com.sytalin.canvas.render.internal;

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

/**
 * The geometry and paints are set in the constructor and only read by the methods shown, so one
 * instance can be drawn repeatedly.
 */
public class svg implements XSVGInstance {
    /**
     * Union of every part shape; getArea returns a transformed copy, so the outline covers every
     * drawn part, translucent ones included.
     */
    Area area;

    Rectangle2D.Double bodyRect;
    Paint bodyPaint;
    Rectangle2D.Double innerRect;
    Paint innerPaint;
    Path2D.Double leftEdge;
    Paint leftEdgePaint;
    Path2D.Double leftEdgeLine;
    Path2D.Double rightEdge;
    Paint rightEdgePaint;
    Path2D.Double rightEdgeLine;
    Path2D.Double shadowShape;
    Rectangle2D.Double centerRect;
    Paint centerRectPaint;
    Path2D.Double frameOutline;
    Paint framePaint;
    Path2D.Double frameLeftLine;
    Path2D.Double frameInnerLine;
    Path2D.Double highlightPath;
    Path2D.Double glossPath;
    Paint glossPaint;
    Path2D.Double topCapPath;
    Path2D.Double foldPath;
    Paint foldPaint;
    Path2D.Double curlPath;
    Paint curlPaint;
    Path2D.Double outlineStrokePath;
    Path2D.Double clipTabOne;
    Path2D.Double clipTabTwo;

    public svg() {
        area = new Area();

        outlineColor = new Color(0, 0, 0, 255);
        bodyBorderColor = new Color(51, 51, 51, 255);

        // The 0.243 inset is half the 0.485 border stroke used in draw: 0.243 + 44.444 + 0.2425 ≈
        // 44.929 and 0.243 + 58.333 + 0.2425 ≈ 58.818, exactly the reference extents used for
        // scaling, so the stroked border ends at the edges of the target rectangle.
        bodyRect = new Rectangle2D.Double(0.243, 0.243, 44.444, 58.333);
        // The gradient runs upward from y 72.48 to y 58.62, below the rectangle's bottom at
        // 58.576, so with NO_CYCLE every filled pixel lies past the end point and takes the second
        // color.
        bodyPaint = new LinearGradientPaint(
            22.4648f, 72.4829f, 22.4648f, 58.6177f,
            new float[] { 0f, 1f },
            new Color[] { new Color(95, 121, 135, 255), new Color(160, 183, 199, 255) },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);
        area.add(new Area(bodyRect));

        innerRect = new Rectangle2D.Double(0.493, 0.493, 43.911, 44.667);
        // White at y 2.56 fading to blue-grey at y 42.23; the rectangle spans y 0.493 to 45.16, so
        // the thin strips beyond those points are clamped to the end colors.
        innerPaint = new LinearGradientPaint(
            22.4482f, 2.5645f, 22.4482f, 42.231f,
            new float[] { 0f, 1f },
            new Color[] { new Color(255, 255, 255, 255), new Color(160, 183, 199, 255) },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);
        area.add(new Area(innerRect));

        // Closed quadrilateral about 3 units wide along the left side; its gradient runs from x
        // 5.30 back to x 2.26, putting the dark stop on the inner edge.
        leftEdge = new Path2D.Double();
        leftEdge.moveTo(2.375, 3.036);
        leftEdge.lineTo(5.378, 7.029);
        leftEdge.lineTo(5.378, 52.038);
        leftEdge.lineTo(2.375, 55.528);
        leftEdge.closePath();
        leftEdgePaint = new LinearGradientPaint(
            5.3032f, 29.2817f, 2.2598f, 29.2817f,
            new float[] { 0f, 1f },
            new Color[] { new Color(95, 121, 135, 255), new Color(160, 183, 199, 255) },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);
        area.add(new Area(leftEdge));

        paint = new Color(255, 255, 255, 255);

        // Same points as leftEdge without closePath, so draw strokes only three segments; Area
        // treats the open path as closed, giving the same region as leftEdge in the union.
        leftEdgeLine = new Path2D.Double();
        leftEdgeLine.moveTo(2.375, 3.036);
        leftEdgeLine.lineTo(5.378, 7.029);
        leftEdgeLine.lineTo(5.378, 52.038);
        leftEdgeLine.lineTo(2.375, 55.528);
        area.add(new Area(leftEdgeLine));

        // Mirror of leftEdge about x 22.32 (2.375 + 42.256 = 44.631), with its gradient likewise
        // running outward from the inner edge.
        rightEdge = new Path2D.Double();
        rightEdge.moveTo(42.256, 3.036);
        rightEdge.lineTo(39.253, 7.029);
        rightEdge.lineTo(39.253, 52.038);
        rightEdge.lineTo(42.256, 55.528);
        rightEdge.closePath();
        rightEdgePaint = new LinearGradientPaint(
            39.3291f, 29.2822f, 42.3725f, 29.2822f,
            new float[] { 0f, 1f },
            new Color[] { new Color(95, 121, 135, 255), new Color(160, 183, 199, 255) },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);
        area.add(new Area(rightEdge));

        rightEdgeLine = new Path2D.Double();
        rightEdgeLine.moveTo(42.256, 3.036);
        rightEdgeLine.lineTo(39.253, 7.029);
        rightEdgeLine.lineTo(39.253, 52.038);
        rightEdgeLine.lineTo(42.256, 55.528);
        area.add(new Area(rightEdgeLine));

        // Black at alpha 38 of 255, about 15 percent opacity; draw uses it for both shadowShape
        // and highlightPath.
        shadowColor = new Color(0, 0, 0, 38);

        shadowShape = new Path2D.Double();
        shadowShape.moveTo(16.011, 46.460);
        shadowShape.lineTo(28.574, 12.085);
        shadowShape.lineTo(30.530, 14.123);
        shadowShape.lineTo(30.530, 48.382);
        shadowShape.lineTo(17.868, 48.382);
        shadowShape.closePath();
        area.add(new Area(shadowShape));

        centerRect = new Rectangle2D.Double(17.045, 13.507, 10.560, 31.678);
        centerRectPaint = new LinearGradientPaint(
            22.3252f, 32.8081f, 22.3252f, 44.7523f,
            new float[] { 0f, 1f },
            new Color[] { new Color(82, 102, 130, 255), new Color(160, 183, 194, 255) },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);
        area.add(new Area(centerRect));

        // Two subpaths traced in opposite directions, outer right-down-left-up and inner
        // right-up-left-down, so under Path2D's default non-zero winding rule the inner one cuts a
        // hole and the fill forms a hollow frame; centerRect covers that hole in the union.
        frameOutline = new Path2D.Double();
        frameOutline.moveTo(15.974, 12.189);
        frameOutline.lineTo(28.636000000000003, 12.189);
        frameOutline.lineTo(28.636000000000003, 46.448);
        frameOutline.lineTo(15.974, 46.448);
        frameOutline.lineTo(15.974, 12.189);
        frameOutline.closePath();
        frameOutline.moveTo(17.849, 44.213);
        frameOutline.lineTo(26.511000000000003, 44.213);
        frameOutline.lineTo(26.511000000000003, 14.189);
        frameOutline.lineTo(17.849000000000004, 14.189);
        frameOutline.lineTo(17.849000000000004, 44.213);
        frameOutline.closePath();
        framePaint = new LinearGradientPaint(
            22.3057f, 41.7603f, 22.3057f, 14.6475f,
            new float[] { 0f, 1f },
            new Color[] { new Color(95, 121, 135, 255), new Color(160, 183, 199, 255) },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);
        area.add(new Area(frameOutline));

        // Open polyline along the frame's left and top inside edges, drawn only as a 0.3 white
        // stroke.
        frameLeftLine = new Path2D.Double();
        frameLeftLine.moveTo(16.352, 46.226);
        frameLeftLine.lineTo(16.352, 12.573);
        frameLeftLine.lineTo(28.402, 12.573);
        area.add(new Area(frameLeftLine));

        // Open polyline along the bottom and right inside edges, stroked the same way as
        // frameLeftLine.
        frameInnerLine = new Path2D.Double();
        frameInnerLine.moveTo(17.574, 44.611);
        frameInnerLine.lineTo(26.903, 44.611);
        frameInnerLine.lineTo(26.903, 13.945);
        area.add(new Area(frameInnerLine));

        // draw fills this with the translucent shadowColor.
        highlightPath = new Path2D.Double();
        highlightPath.moveTo(44.458, 23.681);
        highlightPath.curveTo(41.159, 26.164, 37.402, 28.985, 37.402, 28.985);
        highlightPath.curveTo(32.657000000000004, 38.483, 27.994, 42.827, 24.288, 44.489);
        highlightPath.lineTo(23.162, 21.656999999999996);
        highlightPath.lineTo(44.433, 10.844999999999997);
        highlightPath.lineTo(44.458, 23.681);
        highlightPath.closePath();
        area.add(new Area(highlightPath));

        // Starts at the same point as outlineStrokePath and shares its edge up to 27.496, 5.148,
        // so the black stroke drawn later lies on this fill's boundary.
        glossPath = new Path2D.Double();
        glossPath.moveTo(18.102, 17.974);
        glossPath.lineTo(27.496000000000002, 5.148);
        glossPath.curveTo(27.496000000000002, 5.148, 29.249000000000002, 11.111, 29.393, 11.654);
        glossPath.curveTo(27.947, 14.301, 22.453, 24.468, 22.453, 24.468);
        glossPath.curveTo(22.453, 34.917, 20.677, 39.612, 18.102, 42.754999999999995);
        glossPath.lineTo(18.102, 17.974);
        glossPath.closePath();
        glossPaint = new LinearGradientPaint(
            18.2515f, 23.9521f, 28.0802f, 23.9521f,
            new float[] { 0f, 1f },
            new Color[] { new Color(95, 121, 135, 255), new Color(255, 255, 255, 255) },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);
        area.add(new Area(glossPath));

        // Shares the point 29.393, 11.654 and the curve to 27.496, 5.148 with glossPath, traced in
        // reverse, so the two pieces meet without a gap.
        topCapPath = new Path2D.Double();
        topCapPath.moveTo(29.393, 11.654);
        topCapPath.curveTo(29.248, 11.112, 27.496000000000002, 5.148, 27.496000000000002, 5.148);
        topCapPath.lineTo(33.458, 5.148);
        topCapPath.lineTo(35.807, 11.654);
        topCapPath.lineTo(29.393, 11.654);
        topCapPath.closePath();
        area.add(new Area(topCapPath));

        // Ends at its start point 35.806, 11.654 without closePath; fill and Area both close the
        // outline implicitly.
        foldPath = new Path2D.Double();
        foldPath.moveTo(35.806, 11.654);
        foldPath.curveTo(34.361, 14.301, 29.409999999999997, 24.468, 29.409999999999997, 24.468);
        foldPath.lineTo(29.311999999999998, 24.578);
        foldPath.lineTo(22.401999999999997, 24.578);
        foldPath.lineTo(22.452999999999996, 24.468);
        foldPath.curveTo(22.452999999999996, 24.468, 27.946999999999996, 14.301, 29.392999999999997, 11.654);
        foldPath.lineTo(35.806, 11.654);
        // Diagonal gradient from 36.28, 21.96 to 20.46, 13.48, so the color changes along both
        // axes.
        foldPaint = new LinearGradientPaint(
            36.2769f, 21.958f, 20.4556f, 13.4821f,
            new float[] { 0f, 1f },
            new Color[] { new Color(95, 121, 135, 255), new Color(255, 255, 255, 255) },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);
        area.add(new Area(foldPath));

        // Fills the region below the fold from about y 24.57 to 43.99, reusing the fold's bottom
        // edge near y 24.58 as its top.
        curlPath = new Path2D.Double();
        curlPath.moveTo(18.091, 43.992);
        curlPath.lineTo(18.102, 42.756);
        curlPath.curveTo(20.663, 39.629, 22.433, 34.967, 22.453, 24.634);
        curlPath.lineTo(22.480, 24.579);
        curlPath.lineTo(29.168, 24.579);
        curlPath.lineTo(29.410, 24.572);
        curlPath.curveTo(29.394000000000002, 34.893, 27.268, 40.802, 24.774, 43.989000000000004);
        curlPath.lineTo(18.091, 43.992);
        curlPath.closePath();
        curlPaint = new LinearGradientPaint(
            15.4166f, 58.5688f, 26.9808f, 26.0240f,
            new float[] { 0f, 1f },
            new Color[] { new Color(95, 121, 135, 255), new Color(255, 255, 255, 255) },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);
        area.add(new Area(curlPath));

        // Open path, only stroked: it follows the outer edges of glossPath, topCapPath and
        // foldPath, then continues down beside curlPath to y 44.198.
        outlineStrokePath = new Path2D.Double();
        outlineStrokePath.moveTo(18.102, 17.974);
        outlineStrokePath.lineTo(27.496000000000002, 5.148);
        outlineStrokePath.lineTo(33.458, 5.148);
        outlineStrokePath.lineTo(35.807, 11.654);
        outlineStrokePath.curveTo(34.362, 14.301, 29.411, 24.468, 29.411, 24.468);
        outlineStrokePath.curveTo(29.411, 35.085, 27.181, 41.055, 24.607, 44.198);
        area.add(new Area(outlineStrokePath));

        // Pure green at alpha 128, roughly half transparent, used for both clipTab shapes.
        clipTabPaint = new Color(0, 255, 0, 128);

        // Outer and inner subpaths run in opposite directions, so non-zero winding leaves the
        // inner part as a hole in both the fill and the Area.
        clipTabOne = new Path2D.Double();
        clipTabOne.moveTo(23.594, 26.604);
        clipTabOne.curveTo(23.594, 26.131, 23.775000000000002, 25.791, 24.367, 25.791);
        clipTabOne.curveTo(24.961000000000002, 25.791, 25.140, 26.132, 25.140, 26.604);
        clipTabOne.lineTo(25.140, 29.872);
        clipTabOne.curveTo(25.140, 30.346, 24.960, 30.685, 24.367, 30.685);
        clipTabOne.curveTo(23.774, 30.685, 23.594, 30.345, 23.594, 29.872);
        clipTabOne.lineTo(23.594, 26.604);
        clipTabOne.closePath();
        clipTabOne.moveTo(24.035, 29.858);
        clipTabOne.curveTo(24.035, 30.125, 24.089, 30.312, 24.368, 30.312);
        clipTabOne.curveTo(24.648, 30.312, 24.701999999999998, 30.124000000000002, 24.701999999999998, 29.858);
        clipTabOne.lineTo(24.701999999999998, 26.618000000000002);
        clipTabOne.curveTo(24.701999999999998, 26.350, 24.648, 26.165000000000003, 24.368, 26.165000000000003);
        clipTabOne.curveTo(24.089, 26.165000000000003, 24.035, 26.351000000000003, 24.035, 26.618000000000002);
        clipTabOne.lineTo(24.035, 29.858);
        clipTabOne.closePath();
        area.add(new Area(clipTabOne));

        // One closed polygon of twelve vertices with no hole.
        clipTabTwo = new Path2D.Double();
        clipTabTwo.moveTo(27.128, 25.831);
        clipTabTwo.lineTo(27.515, 25.831);
        clipTabTwo.lineTo(27.515, 30.645);
        clipTabTwo.lineTo(26.888, 30.645);
        clipTabTwo.lineTo(26.334000000000003, 26.364);
        clipTabTwo.lineTo(26.321, 26.364);
        clipTabTwo.lineTo(26.321, 30.645);
        clipTabTwo.lineTo(25.934, 30.645);
        clipTabTwo.lineTo(25.934, 25.831);
        clipTabTwo.lineTo(26.574, 25.831);
        clipTabTwo.lineTo(27.114, 29.951999999999998);
        clipTabTwo.lineTo(27.128, 29.951999999999998);
        clipTabTwo.lineTo(27.128, 25.831);
        clipTabTwo.closePath();
        area.add(new Area(clipTabTwo));
    }

    /**
     * Reports 89.858 by 117.636, exactly twice the 44.929 by 58.818 reference that draw and
     * getArea divide by, so drawing into a rectangle of this size gives sx = sy = 2.
     */
    public SubxDimension getNativeSize() {
        return new SubxDimension(89.858, 117.636);
    }

    /**
     * Translates first and then scales, so r's origin stays in the caller's units while icon
     * coordinates are multiplied; for r = (10, 20, 89.858, 117.636), sx = sy = 2 and the icon
     * point 0.243, 0.243 lands at 10.486, 20.486. The stored area is left unchanged, and a zero
     * width or height gives a zero scale factor.
     */
    public Shape getArea(Rectangle2D r) {
        // Map the icon's drawing coordinates onto the requested bounds.
        AffineTransform at = new AffineTransform();
        at.translate(r.getX(), r.getY());
        double sx = r.getWidth() / 44.929;
        double sy = r.getHeight() / 58.818;
        at.scale(sx, sy);
        return at.createTransformedShape(area);
    }

    Color outlineColor;
    Color bodyBorderColor;
    /**
     * Plain white, shared by the edge lines, the frame lines and topCapPath.
     */
    Color paint;
    Color shadowColor;
    Color clipTabPaint;

    @Override
    public void draw(Graphics2D graphics, Rectangle2D r) {
        // Works on a copy so the translate, scale and paints set below stay off the caller's
        // Graphics2D.
        graphics = (Graphics2D)graphics.create();
        graphics.translate(r.getX(), r.getY());
        double sx = r.getWidth() / 44.929;
        double sy = r.getHeight() / 58.818;
        // The scale is applied before any stroke is set, so the BasicStroke widths below are in
        // icon units and grow with sx and sy; with unequal factors, strokes get thicker along one
        // axis.
        graphics.scale(sx, sy);

        // Each stroked part gets its own child copy so its stroke does not carry into later parts;
        // fills on graphics never use a stroke, so they need no copy.
        Graphics2D g = (Graphics2D)graphics.create();
        g.setStroke(new BasicStroke(0.485f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g.setPaint(bodyPaint);
        g.fill(bodyRect);
        g.setPaint(bodyBorderColor);
        g.draw(bodyRect);
        g.dispose();

        // Parts are painted back to front; each later fill covers earlier ones where they overlap,
        // so moving a block changes what is visible.
        graphics.setPaint(innerPaint);
        graphics.fill(innerRect);
        graphics.setPaint(leftEdgePaint);
        graphics.fill(leftEdge);

        g = (Graphics2D)graphics.create();
        g.setStroke(new BasicStroke(0.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        g.setPaint(paint);
        g.draw(leftEdgeLine);
        g.dispose();

        graphics.setPaint(rightEdgePaint);
        graphics.fill(rightEdge);

        g = (Graphics2D)graphics.create();
        g.setStroke(new BasicStroke(0.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        g.setPaint(paint);
        g.draw(rightEdgeLine);
        g.dispose();

        // The translucent shadow goes down before centerRect, so the opaque rectangle hides their
        // overlap while the shadow outside it stays visible.
        graphics.setPaint(shadowColor);
        graphics.fill(shadowShape);
        graphics.setPaint(centerRectPaint);
        graphics.fill(centerRect);

        g = (Graphics2D)graphics.create();
        g.setStroke(new BasicStroke(0.485f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g.setPaint(framePaint);
        // Filled first and then stroked, so the black border sits on top of the gradient edge.
        g.fill(frameOutline);
        g.setPaint(outlineColor);
        g.draw(frameOutline);
        g.dispose();

        g = (Graphics2D)graphics.create();
        g.setStroke(new BasicStroke(0.3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g.setPaint(paint);
        g.draw(frameLeftLine);
        g.dispose();

        g = (Graphics2D)graphics.create();
        g.setStroke(new BasicStroke(0.3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g.setPaint(paint);
        g.draw(frameInnerLine);
        g.dispose();

        // highlightPath goes first, so the opaque fills after it cover where they overlap it.
        graphics.setPaint(shadowColor);
        graphics.fill(highlightPath);
        graphics.setPaint(glossPaint);
        graphics.fill(glossPath);
        graphics.setPaint(paint);
        graphics.fill(topCapPath);
        graphics.setPaint(foldPaint);
        graphics.fill(foldPath);
        graphics.setPaint(curlPaint);
        graphics.fill(curlPath);

        // Stroked after the fills it traces, so the line stays on top of them.
        g = (Graphics2D)graphics.create();
        g.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        g.setPaint(outlineColor);
        g.draw(outlineStrokePath);
        g.dispose();

        // Painted last, so the translucent green overlays everything beneath it.
        graphics.setPaint(clipTabPaint);
        graphics.fill(clipTabOne);
        graphics.setPaint(clipTabPaint);
        graphics.fill(clipTabTwo);

        // Releases the copy made at the start, leaving the caller's Graphics2D unchanged.
        graphics.dispose();
    }
}
