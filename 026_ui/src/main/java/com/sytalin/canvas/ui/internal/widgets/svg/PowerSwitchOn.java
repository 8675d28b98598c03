/*
 * Renders a fixed, layered vector picture into any caller rectangle and also exposes the picture's
 * outline as a scalable shape. The constructor builds every part once, in a native coordinate
 * space of 44.93 by 58.818 units, and unions each part into the shared area field. getArea maps
 * that union into the caller's bounds, and draw repaints the parts back to front on a copied
 * Graphics2D that carries the same translate-then-scale mapping. Geometry, gradient endpoints and
 * stroke widths are all given in native units, so they all stretch with the bounds, unevenly when
 * the bounds' aspect ratio differs from the native one.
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
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class PowerSwitchOn implements XSVGInstance{
    /**
     * Union of the shapes the constructor builds, in native units. In this class only the
     * constructor adds to it, so getArea always sees the same outline however often it is called.
     */
    Area area = new Area();
    /**
     * The size reported here is not used by getArea or draw, which divide by their own literals
     * 44.93 and 58.818; changing the picture's size means changing all three places together.
     */
    @Override
    public SubxDimension getNativeSize() {
        return new SubxDimension(44.93,58.818);
    }

    /**
     * Returns the outline scaled into bounds. For bounds (10, 20, 89.86, 117.636) both scale
     * factors are 2, so the base plate's corner at native (0.243, 0.243) lands at (10.486,
     * 20.486). A zero width or height collapses the shape to a line or point.
     */
    public Shape getArea(Rectangle2D bounds){
        AffineTransform transform = new AffineTransform();
        // Translate is set before scale, so each point is scaled first and then offset by the
        // bounds origin; swapping the two calls would also scale the offset.
        transform.translate(bounds.getX(),bounds.getY());
        transform.scale(bounds.getWidth() / 44.93 , bounds.getHeight() / 58.818);
        // createTransformedShape builds a new shape, so area itself is never rescaled and
        // successive calls with different bounds do not compound.
        return transform.createTransformedShape(area);
    }

    /**
     * Opaque dark grey used only for the base plate's outline stroke.
     */
    Color outlineColor = new Color(0x33,0x33,0x33,0xff);
    Rectangle2D.Double  baseRect;
    /**
     * Gradient endpoints are interpreted in the Graphics2D user space at fill time, and draw has
     * already scaled that space, so these native-unit coordinates stretch together with the shapes
     * they paint.
     */
    Paint BaseFill = new LinearGradientPaint(
        22.4658f,72.4829f,22.4658f,58.6177f,
            new float[]{0,1},
            new Color[]{
                    new Color(0x5f,0x79,0x87,0xff),
                    new Color(0xa0,0xb7,0xc7,0xff)
            },
    MultipleGradientPaint.CycleMethod.NO_CYCLE);
    Rectangle2D.Double topPlateRect;
    /**
     * Runs from white at y 2.56 down to blue-grey at y 42.23. topPlateRect reaches y 45.16, and
     * NO_CYCLE holds the end colour over the last three units.
     */
    Paint topPlateFill = new LinearGradientPaint(
            22.4482f,2.5645f,22.4482f,42.231f,
            new float[]{0,1},
            new Color[]{
                    new Color(0xff,0xff,0xff,0xff),
                    new Color(0xa0,0xb7,0xc7,0xff),
            },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);
    Path2D.Double leftPanelPath;
    /**
     * The gradient line runs right to left, from x 5.30 to 2.26, so the panel is dark at its inner
     * edge (x 5.379) and light at its outer edge (x 2.376); rightPanelFill is the mirror image.
     */
    Paint leftPanelFill = new LinearGradientPaint(
            5.3037f,29.2817f,2.2602f,29.2817f,
            new float[]{0,1},
            new Color[]{
                    new Color(0x5f,0x79,0x87,0xff),
                    new Color(0xa0,0xb7,0xc7,0xff),
            },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);
    /**
     * Opaque white, stroked along the inner edges of both side panels.
     */
    Color highlightColor = new Color(0xff,0xff,0xff,0xff);
    /**
     * Same vertices as leftPanelPath but with no closePath, so stroking it draws only the two
     * diagonals and the inner vertical at x 5.379 and leaves the outer side at x 2.376 unstroked.
     */
    Path2D.Double leftEdgePath;
    Path2D.Double rightPanelPath;
    Paint rightPanelFill = new LinearGradientPaint(
            39.3301f,29.2822f,42.3725f,29.2822f,
            new float[]{0,1},
            new Color[]{
                    new Color(0x5f,0x79,0x87,0xff),
                    new Color(0xa0,0xb7,0xc7,0xff),
            },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Path2D.Double rightEdgeOutlinePath;
    /**
     * Black at alpha 0x26 (38 of 255, about 15 percent), so filling mainBodyPath darkens whatever
     * lies beneath rather than hiding it.
     */
    Color shadownColor = new Color(0x00,0x00,0x00,0x26);

    /**
     * A single closed outline that traces around the posts, bottom bar, stem and knob. Its rounded
     * bottom sits at x 26.547, y 57.057, which is 4.254 to the right of and 1.315 below the knob's
     * bottom at 22.293, 55.742.
     */
    Path2D.Double mainBodyPath;
    Path2D.Double slotPath;
    /**
     * Vertical gradient from dark at y 39.18 (the slot's bottom) to light at y 35.43 (its top).
     */
    Paint slotFill = new LinearGradientPaint(
            34.2134f,39.1782f,34.2134f,35.4339f,
            new float[]{0,1},
            new Color[]{
                    new Color(0x52,0x66,0x82,0xff),
                    new Color(0xa0,0xb7,0xc2,0xff)
            },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Path2D.Double slotOutlinePath;
    Rectangle2D.Double slotRect;
    /**
     * Diagonal gradient from blue-grey at lower left (33.05, 38.51) to black at upper right
     * (36.67, 34.83); leftSlotRectFill runs in the mirrored direction.
     */
    Paint slotRectFill = new LinearGradientPaint(
            33.0527f,38.5083f,36.6691f,34.8255f,
            new float[]{0,1},
            new Color[]{
                    new Color(0xa0,0xb7,0xc7,0xff),
                    new Color(0x00,0x00,0x00,0xff),
            },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Path2D.Double leftSlotPath;
    Paint leftSlotFill = new LinearGradientPaint(
            10.4307f,39.1802f,10.4307f,35.433f,
            new float[]{0,1},
            new Color[]{
                    new Color(0x52,0x66,0x82,0xff),
                    new Color(0xa0,0xb7,0xc2,0xff)
            },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Path2D.Double leftSlotOutlinePath;
    Rectangle2D.Double leftSlotRect;
    Paint leftSlotRectFill = new LinearGradientPaint(
            11.5918f,38.5093f,7.9739f,34.8249f,
            new float[]{0,1},
            new Color[]{
                    new Color(0xa0,0xb7,0xc7,0xff),
                    new Color(0x00,0x00,0x00,0xff),
            },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Rectangle2D.Double leftBracketRect;
    /**
     * Three stops make a dark-light-dark band. The light stop at 0.478 along the line from y
     * 30.6617 to 27.6705 falls at 30.6617 - 0.478 * 2.9912 = 29.232, which lies inside the
     * bracket's span of y 26.815 to 31.381.
     */
    Paint leftBracketFill = new LinearGradientPaint(
            13.0474f,30.6617f,13.0474f,27.6705f,
            new float[]{0,0.478f,1},
            new Color[]{
                    new Color(0x5f,0x79,0x87,0xff),
                    new Color(0xa0,0xb7,0xc7,0xff),
                    new Color(0x5f,0x79,0x87,0xff)
            },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Rectangle2D.Double rightBracketRect;
    Paint rightBracketFill = new LinearGradientPaint(
            31.5576f,30.6617f,31.5576f,27.6705f,
            new float[]{0,0.478f,1},
            new Color[]{
                    new Color(0x5f,0x79,0x87,0xff),
                    new Color(0xa0,0xb7,0xc7,0xff),
                    new Color(0x5f,0x79,0x87,0xff)
            },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Rectangle2D.Double rightPostRect;
    /**
     * Runs from x 32.72 to 35.72, which matches rightPostRect's span of 32.717 to 35.719, so the
     * post shows the full ramp from dark to white across its width.
     */
    Paint rightPostFill = new LinearGradientPaint(
            32.7173f,34.1373f,35.7192f,34.1373f,
            new float[]{0,1},
            new Color[]{
                    new Color(0x5f,0x79,0x87,0xff),
                    new Color(0xff,0xff,0xff,0xff),
            },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Rectangle2D.Double leftPostRect;
    /**
     * Mirrors rightPostFill, but the line ends at x 8.58, beyond the post's left edge at 8.931.
     * That edge therefore reaches only (11.9404 - 8.931) / 3.3618 = 0.895 of the way to white.
     */
    Paint leftPostFill = new LinearGradientPaint(
            11.9404f,34.1363f,8.5786f,34.1363f,
            new float[]{0,1},
            new Color[]{
                    new Color(0x5f,0x79,0x87,0xff),
                    new Color(0xff,0xff,0xff,0xff),
            },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Rectangle2D.Double bottomBarRect;
    Paint bottomBarFill = new LinearGradientPaint(
            22.3242f,42.6973f,22.3242f,46.0591f,
            new float[]{0,1},
            new Color[]{
                    new Color(0x5f,0x79,0x87,0xff),
                    new Color(0xff,0xff,0xff,0xff),
            },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Rectangle2D.Double stemRect;
    Paint stemFill = new LinearGradientPaint(
            22.3242f,46.3174f,22.3242f,47.6968f,
            new float[]{0,1},
            new Color[]{
                    new Color(0x5f,0x79,0x87,0xff),
                    new Color(0xff,0xff,0xff,0xff),
            },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Path2D.Double knobPath;
    /**
     * Focus and centre coincide at (21.34, 53.49), with radius 5.54. The knob's top corner at
     * (20.67, 47.71) lies sqrt(0.667² + 5.779²) = 5.82 from the centre, beyond the radius, so
     * NO_CYCLE paints it in the flat outer colour.
     */
    Paint knobFill = new RadialGradientPaint(
            21.3374f,53.4893f,5.5375f,21.3374f,53.4893f,
            new float[]{0,1},
            new Color[]{
                    new Color(0xff,0xff,0xff,0xff),
                    new Color(0x5f,0x79,0x87,0xff),
            },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Path2D.Double framePath;

    /**
     * Black at alpha 0x80, about 50 percent, used for both indicator paths.
     */
    Color dropShadowColor = new Color(0x00,0x00,0x00,0x80);

    /**
     * indicatorPath1 holds two rounded subpaths wound in opposite directions, so under Path2D's
     * default non-zero rule the inner one cuts a hole and the fill is a ring.
     */
    Path2D.Double indicatorPath1;
    Path2D.Double indicatorPath2;

    /**
     * Builds each part in native units and adds it to area. Union does not depend on order, but
     * draw paints these fields in its own fixed order, and that order decides which part covers
     * which.
     */
    public PowerSwitchOn() {
        // The rectangle is inset by half the 0.485 outline width used in draw: 0.243 + 44.445 +
        // 0.2425 = 44.93 and 0.243 + 58.333 + 0.2425 = 58.818. The stroked outline therefore just
        // fills the native box.
        baseRect = new Rectangle2D.Double(0.243,0.243,44.445,58.333);
        area.add(new Area(baseRect));

        topPlateRect = new Rectangle2D.Double(0.493,0.493,43.912,44.667);
        area.add(new Area(topPlateRect));

        // Trapezoid between x 2.376 and 5.379, with its inner side shortened by the slanted top
        // and bottom.
        leftPanelPath = new Path2D.Double();
        leftPanelPath.moveTo(2.376,3.036);
        leftPanelPath.lineTo(5.379,7.029);
        leftPanelPath.lineTo(5.379,52.038);
        leftPanelPath.lineTo(2.376,55.528);
        leftPanelPath.closePath();
        area.add(new Area(leftPanelPath));

        leftEdgePath = new Path2D.Double();
        leftEdgePath.moveTo(2.376,3.036);
        leftEdgePath.lineTo(5.379,7.029);
        leftEdgePath.lineTo(5.379,52.038);
        leftEdgePath.lineTo(2.376,55.528);
        // Area treats an unclosed subpath as closed, so this adds the same region as
        // leftPanelPath.
        area.add(new Area(leftEdgePath));

        // Mirror of leftPanelPath about x ≈ 22.316: 2.376 + 42.256 = 44.632 and 5.379 + 39.254 =
        // 44.633.
        rightPanelPath = new Path2D.Double();
        rightPanelPath.moveTo(42.256,3.036);
        rightPanelPath.lineTo(39.254,7.029);
        rightPanelPath.lineTo(39.254,52.038);
        rightPanelPath.lineTo(42.256,55.528);
        rightPanelPath.closePath();
        area.add(new Area(rightPanelPath));

        rightEdgeOutlinePath = new Path2D.Double();
        rightEdgeOutlinePath.moveTo(42.256,3.036);
        rightEdgeOutlinePath.lineTo(39.254,7.029);
        rightEdgeOutlinePath.lineTo(39.254,52.038);
        rightEdgeOutlinePath.lineTo(42.256,55.528);
        area.add(new Area(rightEdgeOutlinePath));

        mainBodyPath = new Path2D.Double();
        mainBodyPath.moveTo(39.973,43.774);
        mainBodyPath.lineTo(39.973,27.127);
        mainBodyPath.lineTo(35.762,25.834999999999997);
        mainBodyPath.lineTo(34.748,32.693999999999996);
        mainBodyPath.lineTo(36.971,32.693999999999996);
        mainBodyPath.lineTo(36.971,35.589);
        mainBodyPath.lineTo(36.75,35.415);
        mainBodyPath.lineTo(31.506,35.415);
        mainBodyPath.lineTo(31.506,39.189);
        mainBodyPath.lineTo(34.918,41.528999999999996);
        mainBodyPath.lineTo(36.971,41.528999999999996);
        mainBodyPath.lineTo(36.971,43.772999999999996);
        mainBodyPath.lineTo(16.187,43.772999999999996);
        mainBodyPath.lineTo(16.187,32.695);
        mainBodyPath.lineTo(18.404,32.695);
        mainBodyPath.lineTo(18.404,28.129);
        mainBodyPath.lineTo(14.325,26.649);
        mainBodyPath.lineTo(11.763,25.899);
        mainBodyPath.lineTo(13.201,30.087);
        mainBodyPath.lineTo(13.195,35.586);
        mainBodyPath.lineTo(12.979000000000001,35.417);
        mainBodyPath.lineTo(7.733,35.417);
        mainBodyPath.lineTo(7.733,39.191);
        mainBodyPath.lineTo(11.145,41.531000000000006);
        mainBodyPath.lineTo(13.187,41.531000000000006);
        mainBodyPath.lineTo(13.184999999999999,43.775000000000006);
        mainBodyPath.lineTo(11.265999999999998,43.775000000000006);
        mainBodyPath.lineTo(11.265999999999998,47.49400000000001);
        mainBodyPath.lineTo(24.204,47.49400000000001);
        mainBodyPath.lineTo(24.204,49.025000000000006);
        mainBodyPath.lineTo(24.917,49.025000000000006);
        mainBodyPath.lineTo(24.235000000000003,55.71300000000001);
        // The two cubic curves form the rounded bottom, meeting at the lowest point (26.547,
        // 57.057).
        mainBodyPath.curveTo(24.235000000000003,56.455000000000005,25.270000000000003,57.05700000000001,26.547000000000004,57.05700000000001);
        mainBodyPath.curveTo(27.824000000000005,57.05700000000001,28.859000000000005,56.45500000000001,28.859000000000005,55.71300000000001);
        mainBodyPath.lineTo(28.240000000000006,49.025000000000006);
        mainBodyPath.lineTo(28.953000000000007,49.025000000000006);
        mainBodyPath.lineTo(28.953000000000007,47.49400000000001);
        mainBodyPath.lineTo(41.891000000000005,47.49400000000001);
        mainBodyPath.lineTo(41.891000000000005,43.775000000000006);
        mainBodyPath.lineTo(39.973,43.775000000000006);
        mainBodyPath.closePath();
        area.add(new Area(mainBodyPath));

        // A plain rectangle from x 31.561 to 36.866 and y 35.36 to 39.293; the extra vertices lie
        // on its straight sides and do not change its shape.
        slotPath = new Path2D.Double();
        slotPath.moveTo(36.866,39.293);
        slotPath.lineTo(36.715,39.293);
        slotPath.lineTo(31.709,39.293);
        slotPath.lineTo(31.561,39.293);
        slotPath.lineTo(31.561,39.143);
        slotPath.lineTo(31.561,35.51);
        slotPath.lineTo(31.561,35.36);
        slotPath.lineTo(31.709,35.36);
        slotPath.lineTo(36.715,35.36);
        slotPath.lineTo(36.866,35.36);
        slotPath.lineTo(36.866,35.51);
        slotPath.lineTo(36.866,39.143);
        slotPath.lineTo(36.866,39.293);
        slotPath.closePath();
        area.add(new Area(slotPath));

        slotOutlinePath = new Path2D.Double();
        slotOutlinePath.moveTo(36.715,35.51);
        slotOutlinePath.lineTo(36.715,39.144);
        slotOutlinePath.lineTo(31.711000000000006,39.144);
        slotOutlinePath.lineTo(31.711000000000006,35.51);
        slotOutlinePath.lineTo(36.715,35.51);
        slotOutlinePath.moveTo(37.014,35.21);
        slotOutlinePath.lineTo(36.715,35.21);
        slotOutlinePath.lineTo(31.711000000000006,35.21);
        slotOutlinePath.lineTo(31.410000000000007,35.21);
        slotOutlinePath.lineTo(31.410000000000007,35.51);
        slotOutlinePath.lineTo(31.410000000000007,39.144);
        slotOutlinePath.lineTo(31.410000000000007,39.443999999999996);
        slotOutlinePath.lineTo(31.711000000000006,39.443999999999996);
        slotOutlinePath.lineTo(36.715,39.443999999999996);
        slotOutlinePath.lineTo(37.014,39.443999999999996);
        slotOutlinePath.lineTo(37.014,39.144);
        slotOutlinePath.lineTo(37.014,35.51);
        slotOutlinePath.lineTo(37.014,35.21);
        slotOutlinePath.lineTo(37.014,35.21);
        slotOutlinePath.closePath();
        area.add(new Area(slotOutlinePath));

        // Lies inside slotPath and is painted after it, so it covers the middle of the slot.
        slotRect = new Rectangle2D.Double(32.711,35.51,3.002,3.634);
        area.add(new Area(slotRect));

        // Mirror of slotPath on the left, from x 7.778 to 13.083.
        leftSlotPath = new Path2D.Double();
        leftSlotPath.moveTo(13.083,39.295);
        leftSlotPath.lineTo(12.933,39.295);
        leftSlotPath.lineTo(7.929,39.295);
        leftSlotPath.lineTo(7.778,39.295);
        leftSlotPath.lineTo(7.778,39.145);
        leftSlotPath.lineTo(7.778,35.509);
        leftSlotPath.lineTo(7.778,35.359);
        leftSlotPath.lineTo(7.929,35.359);
        leftSlotPath.lineTo(12.933,35.359);
        leftSlotPath.lineTo(13.083,35.359);
        leftSlotPath.lineTo(13.083,35.509);
        leftSlotPath.lineTo(13.083,39.145);
        leftSlotPath.lineTo(13.083,39.295);
        leftSlotPath.closePath();
        area.add(new Area(leftSlotPath));

        leftSlotOutlinePath = new Path2D.Double();
        leftSlotOutlinePath.moveTo(12.934,35.51);
        leftSlotOutlinePath.lineTo(12.934,39.144);
        leftSlotOutlinePath.lineTo(7.93,39.144);
        leftSlotOutlinePath.lineTo(7.93,35.51);
        leftSlotOutlinePath.lineTo(12.934,35.51);
        leftSlotOutlinePath.moveTo(13.234,35.21);
        leftSlotOutlinePath.lineTo(12.934,35.21);
        leftSlotOutlinePath.lineTo(7.93,35.21);
        leftSlotOutlinePath.lineTo(7.63,35.21);
        leftSlotOutlinePath.lineTo(7.63,35.51);
        leftSlotOutlinePath.lineTo(7.63,39.144);
        leftSlotOutlinePath.lineTo(7.63,39.443999999999996);
        leftSlotOutlinePath.lineTo(7.93,39.443999999999996);
        leftSlotOutlinePath.lineTo(12.934,39.443999999999996);
        leftSlotOutlinePath.lineTo(13.234,39.443999999999996);
        leftSlotOutlinePath.lineTo(13.234,39.144);
        leftSlotOutlinePath.lineTo(13.234,35.51);
        leftSlotOutlinePath.lineTo(13.234,35.21);
        leftSlotOutlinePath.lineTo(13.234,35.21);
        leftSlotOutlinePath.closePath();
        area.add(new Area(leftSlotOutlinePath));

        leftSlotRect = new Rectangle2D.Double(8.931,35.51,3.002,3.634);
        area.add(new Area(leftSlotRect));

        leftBracketRect = new Rectangle2D.Double(11.946,26.815,2.203,4.566);
        area.add(new Area(leftBracketRect));

        rightBracketRect = new Rectangle2D.Double(30.401,26.815,2.312,4.566);
        area.add(new Area(rightBracketRect));

        // The post runs from y 25.814 to 42.46, where it meets the top of bottomBarRect.
        rightPostRect = new Rectangle2D.Double(32.717,25.814,3.002,16.646);
        area.add(new Area(rightPostRect));

        leftPostRect = new Rectangle2D.Double(8.931,25.814,3.002,16.646);
        area.add(new Area(leftPostRect));

        // Spans x 7.012 to 37.637 and y 42.46 to 46.179, under both posts.
        bottomBarRect = new Rectangle2D.Double(7.012,42.46,30.625,3.719);
        area.add(new Area(bottomBarRect));

        // Its bottom at y 47.71 is where knobPath's top edge begins.
        stemRect = new Rectangle2D.Double(19.949,46.21,4.75,1.5);
        area.add(new Area(stemRect));

        // A body that tapers outward from x 20.67..23.981 at the top to 19.981..24.606 at y
        // 54.398, closed by two curves that meet at (22.293, 55.742).
        knobPath = new Path2D.Double();
        knobPath.moveTo(20.67,47.71);
        knobPath.lineTo(19.981,54.398);
        knobPath.curveTo(19.981,55.14,21.016000000000002,55.742000000000004,22.293000000000003,55.742000000000004);
        knobPath.curveTo(23.571,55.742000000000004,24.606,55.14000000000001,24.606,54.398);
        knobPath.lineTo(23.981,47.71);
        knobPath.lineTo(20.67,47.71);
        knobPath.closePath();
        area.add(new Area(knobPath));

        framePath = new Path2D.Double();
        framePath.moveTo(35.719,25.814);
        framePath.lineTo(35.719,42.46);
        framePath.lineTo(37.637,42.46);
        framePath.lineTo(37.637,46.179);
        framePath.lineTo(24.7,46.179);
        framePath.lineTo(24.7,47.71);
        framePath.lineTo(23.987,47.71);
        framePath.lineTo(24.605999999999998,54.398);
        framePath.curveTo(24.605999999999998,55.14,23.570999999999998,55.742000000000004,22.293,55.742000000000004);
        framePath.curveTo(21.016,55.742000000000004,19.980999999999998,55.14000000000001,19.980999999999998,54.398);
        framePath.lineTo(20.663999999999998,47.71);
        framePath.lineTo(19.95,47.71);
        framePath.lineTo(19.95,46.179);
        framePath.lineTo(7.012,46.179);
        framePath.lineTo(7.012,42.46);
        framePath.lineTo(8.931,42.46);
        framePath.lineTo(8.931,25.814);
        framePath.lineTo(11.933,25.814);
        framePath.lineTo(11.933,26.815);
        framePath.lineTo(14.15,26.815);
        framePath.lineTo(14.15,31.381);
        framePath.lineTo(11.933,31.381);
        framePath.lineTo(11.933,42.46);
        framePath.lineTo(32.718,42.46);
        framePath.lineTo(32.718,31.381);
        framePath.lineTo(30.495000000000005,31.381);
        framePath.lineTo(30.495000000000005,26.815);
        framePath.lineTo(32.718,26.815);
        framePath.lineTo(32.718,25.814);
        framePath.lineTo(35.719,25.814);
        framePath.moveTo(36.02,25.514);
        framePath.lineTo(35.719,25.514);
        framePath.lineTo(32.717,25.514);
        framePath.lineTo(32.418,25.514);
        framePath.lineTo(32.418,25.814);
        framePath.lineTo(32.418,26.515);
        framePath.lineTo(30.494,26.515);
        framePath.lineTo(30.195,26.515);
        framePath.lineTo(30.195,26.815);
        framePath.lineTo(30.195,31.381);
        framePath.lineTo(30.195,31.681);
        framePath.lineTo(30.494,31.681);
        framePath.lineTo(32.418,31.681);
        framePath.lineTo(32.418,42.16);
        framePath.lineTo(12.232,42.16);
        framePath.lineTo(12.232,31.681);
        framePath.lineTo(14.149,31.681);
        framePath.lineTo(14.449,31.681);
        framePath.lineTo(14.449,31.381);
        framePath.lineTo(14.449,26.815);
        framePath.lineTo(14.449,26.515);
        framePath.lineTo(14.149,26.515);
        framePath.lineTo(12.232,26.515);
        framePath.lineTo(12.232,25.814);
        framePath.lineTo(12.232,25.514);
        framePath.lineTo(11.931999999999999,25.514);
        framePath.lineTo(8.931,25.514);
        framePath.lineTo(8.630999999999998,25.514);
        framePath.lineTo(8.630999999999998,25.814);
        framePath.lineTo(8.630999999999998,42.161);
        framePath.lineTo(7.012,42.161);
        framePath.lineTo(6.712,42.161);
        framePath.lineTo(6.712,42.461);
        framePath.lineTo(6.712,46.18);
        framePath.lineTo(6.712,46.48);
        framePath.lineTo(7.012,46.48);
        framePath.lineTo(19.65,46.48);
        framePath.lineTo(19.65,47.711);
        framePath.lineTo(19.65,48.010999999999996);
        framePath.lineTo(19.95,48.010999999999996);
        framePath.lineTo(20.332,48.010999999999996);
        framePath.lineTo(19.683,54.367999999999995);
        framePath.curveTo(19.682,55.31999999999999,20.829,56.041999999999994,22.294,56.041999999999994);
        framePath.curveTo(23.759,56.041999999999994,24.906,55.31999999999999,24.906,54.397999999999996);
        framePath.lineTo(24.316,48.01);
        framePath.lineTo(24.7,48.01);
        framePath.lineTo(24.999,48.01);
        framePath.lineTo(24.999,47.71);
        framePath.lineTo(24.999,46.479);
        framePath.lineTo(37.638,46.479);
        framePath.lineTo(37.937,46.479);
        framePath.lineTo(37.937,46.179);
        framePath.lineTo(37.937,42.46);
        framePath.lineTo(37.937,42.160000000000004);
        framePath.lineTo(37.638,42.160000000000004);
        framePath.lineTo(36.02,42.160000000000004);
        framePath.lineTo(36.02,25.814);
        framePath.lineTo(36.02,25.514);
        framePath.lineTo(36.02,25.514);
        framePath.closePath();
        area.add(new Area(framePath));

        //indicator
        indicatorPath1 = new Path2D.Double();
        indicatorPath1.moveTo(19.009,10.234);
        indicatorPath1.curveTo(19.009,9.453,19.306,8.892,20.285,8.892);
        indicatorPath1.curveTo(21.264,8.892,21.561,9.453,21.561,10.234);
        indicatorPath1.lineTo(21.561,15.625);
        indicatorPath1.curveTo(21.561,16.406,21.264,16.967,20.285,16.967);
        indicatorPath1.curveTo(19.306,16.967,19.009,16.406,19.009,15.624999999999998);
        indicatorPath1.lineTo(19.009,10.234);
        indicatorPath1.closePath();
        indicatorPath1.moveTo(19.735,15.603);
        indicatorPath1.curveTo(19.735,16.043,19.823,16.351,20.285,16.351);
        indicatorPath1.curveTo(20.747,16.351,20.835,16.043,20.835,15.603);
        indicatorPath1.lineTo(20.835,10.256);
        indicatorPath1.curveTo(20.835,9.816,20.747,9.508000000000001,20.285,9.508000000000001);
        indicatorPath1.curveTo(19.823,9.508000000000001,19.735,9.816,19.735,10.256);
        indicatorPath1.lineTo(19.735,15.603);
        indicatorPath1.closePath();
        area.add(new Area(indicatorPath1));

        // One closed polygon of twelve vertices within x 23.09..25.698 and y 8.958..16.901, filled
        // with the same translucent colour as indicatorPath1.
        indicatorPath2 = new Path2D.Double();
        indicatorPath2.moveTo(25.06,8.958);
        indicatorPath2.lineTo(25.698,8.958);
        indicatorPath2.lineTo(25.698,16.901);
        indicatorPath2.lineTo(24.664,16.901);
        indicatorPath2.lineTo(23.75,9.838);
        indicatorPath2.lineTo(23.728,9.838);
        indicatorPath2.lineTo(23.728,16.901);
        indicatorPath2.lineTo(23.09,16.901);
        indicatorPath2.lineTo(23.09,8.958);
        indicatorPath2.lineTo(24.146,8.958);
        indicatorPath2.lineTo(25.038,15.757000000000001);
        indicatorPath2.lineTo(25.06,15.757000000000001);
        indicatorPath2.lineTo(25.06,8.958);
        indicatorPath2.closePath();
        area.add(new Area(indicatorPath2));

    }

    /**
     * Paints the parts back to front, so each fill covers those before it; reordering the calls
     * changes which part shows on top.
     */
    @Override
    public void draw(Graphics2D parent, Rectangle2D bounds) {
        // Works on a copy so that the caller's transform, paint and stroke are left untouched; the
        // copy is disposed at the end.
        Graphics2D g = (Graphics2D) parent.create();
        g.translate(bounds.getX(),bounds.getY());
        // Same mapping as getArea, so a drawn picture lines up with the shape getArea returns for
        // the same bounds.
        g.scale(bounds.getWidth() / 44.93 , bounds.getHeight() / 58.818);

        // base plate: gradient fill with outline
        Graphics2D gg = (Graphics2D) g.create();
        gg.setPaint(outlineColor);
        // The width is in native units and is scaled along with everything else: at a scale of 2
        // the outline is 0.97 pixels wide, and uneven scaling makes the vertical and horizontal
        // strokes differ.
        gg.setStroke(new BasicStroke(0.485f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
        // The fill comes before the stroke so that the outline lies on top, half inside the
        // rectangle and half outside.
        gg.setPaint(BaseFill);
        gg.fill(baseRect);
        gg.setPaint(outlineColor);
        gg.draw(baseRect);
        // Disposing the sub-context keeps its stroke and paint out of the fills that follow on g.
        gg.dispose();


        // Painted over the base plate, leaving a border of about 0.25 units of the base visible
        // around it.
        g.setPaint(topPlateFill);
        g.fill(topPlateRect);

        g.setPaint(leftPanelFill);
        g.fill(leftPanelPath);

        // A fresh sub-context holds the highlight stroke, and the same pattern repeats for the
        // right edge below.
        gg = (Graphics2D)g.create();
        gg.setPaint(highlightColor);
        gg.setStroke(new BasicStroke(0.4f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER));
        gg.setPaint(highlightColor);
        gg.draw(leftEdgePath);
        gg.dispose();

        g.setPaint(rightPanelFill);
        g.fill(rightPanelPath);

        gg = (Graphics2D)g.create();
        gg.setPaint(highlightColor);
        gg.setStroke(new BasicStroke(0.4f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER));
        gg.setPaint(highlightColor);
        gg.draw(rightEdgeOutlinePath);
        gg.dispose();

        // The translucent body is painted after the plates and panels, so it darkens them. The
        // slots, posts, bar, stem and knob are filled afterwards, so they sit above it at full
        // strength.
        g.setPaint(shadownColor);
        g.fill(mainBodyPath);

        // Each slot is filled before its inner rectangle so that the rectangle's diagonal gradient
        // shows over the slot's vertical one.
        g.setPaint(slotFill);
        g.fill(slotPath);

        g.setPaint(slotRectFill);
        g.fill(slotRect);

        g.setPaint(leftSlotFill);
        g.fill(leftSlotPath);

        g.setPaint(leftSlotRectFill);
        g.fill(leftSlotRect);

        // The brackets are filled before the posts, and the posts start at x 32.717 and 11.933
        // respectively, next to where the brackets end.
        g.setPaint(leftBracketFill);
        g.fill(leftBracketRect);

        g.setPaint(rightBracketFill);
        g.fill(rightBracketRect);

        g.setPaint(rightPostFill);
        g.fill(rightPostRect);

        g.setPaint(leftPostFill);
        g.fill(leftPostRect);

        g.setPaint(bottomBarFill);
        g.fill(bottomBarRect);

        g.setPaint(stemFill);
        g.fill(stemRect);

        // The knob is filled after the stem, whose bottom at y 47.71 meets the knob's top.
        g.setPaint(knobFill);
        g.fill(knobPath);

        // The indicators are painted last, at half opacity, so the top plate's gradient still
        // shows through them.
        g.setPaint(dropShadowColor);
        g.fill(indicatorPath1);


        g.setPaint(dropShadowColor);
        g.fill(indicatorPath2);

        // Disposes the copy made at the start.
        g.dispose();
    }
}
