/*
 * Draws a fixed light-switch picture into any target rectangle and exposes the same picture as a
 * shape for hit testing. The constructor builds every part once, as a rectangle or path in a
 * 44.929 by 58.818 design box, and adds each part to one shared Area. draw() and getArea() both
 * map that design box onto the caller's rectangle with the same translate-then-scale step, so the
 * painted pixels and the returned shape line up. Paints are fixed per instance and are applied in
 * a set back-to-front order, so later parts cover earlier ones.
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
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class LightswitchOn implements XSVGInstance {


	/**
	 * Returns 89.858 by 117.636, which is exactly twice the design box that getArea and draw
	 * divide by (2 × 44.929 = 89.858, 2 × 58.818 = 117.636).
	 */
	@Override
    public SubxDimension getNativeSize() {
        return new SubxDimension(8.985800e+01, 1.176360e+02);
    }

    /**
     * Maps the union Area into rect. Because AffineTransform concatenates, a design point is
     * scaled first and then offset. For example, with rect (10, 20, 89.858, 117.636) both scales
     * are 2, so the corner (0.243, 0.243) lands at (10.486, 20.486).
     */
    public Shape getArea(Rectangle2D rect) {

    	AffineTransform t = new AffineTransform();
    	t.translate(rect.getX(), rect.getY());
    	// The divisors are outer_rect plus half of its 0.485 stroke: 0.243 + 44.444 + 0.2425 ≈
    	// 44.929 and 0.243 + 58.333 + 0.2425 ≈ 58.818. The x and y scales are independent, so a
    	// rect with another aspect ratio stretches the picture, and a zero width or height
    	// flattens it.
    	t.scale(rect.getWidth()/(4.49290e+01), rect.getHeight()/(5.88180e+01));
        
    	// createTransformedShape returns a new shape and leaves area as it was, so calls with
    	// different rects do not build on each other.
    	return t.createTransformedShape(area);
    }



	@Override
	public void draw(Graphics2D gg, Rectangle2D rect) {

		// Works on a copy so that the translate, scale, paint and stroke set below stay local. The
		// copy is disposed at the end and the caller's gg is left as it was.
		Graphics2D g2 = (Graphics2D) gg.create();
    
    	g2.translate(rect.getX(), rect.getY());
    	// Same mapping as getArea, so the drawing and the hit area match. Stroke widths are given
    	// in design units and scale with it, so the 0.485 stroke becomes 0.97 pixels at a scale of
    	// 2.
    	g2.scale(rect.getWidth()/(4.49290e+01), rect.getHeight()/(5.88180e+01));

		// Where a stroke paint is set just before a fill paint, the fill uses whichever paint was
		// set last. The stroke paint is set again before the matching draw, so each outline gets
		// its stroke colour.
		g2.setPaint(lightswitch_ellipse_stroke_paint);
		g2.setStroke(new BasicStroke(4.85000e-01f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		// The gradient runs from y 72.4829 to 58.6177. The rectangle's fill spans y 0.243 to
		// 58.576, which lies past the end point, and NO_CYCLE clamps the fraction to 1 there, so
		// the fill comes out in the end colour alone.
		g2.setPaint(lightswitch_ellipse_paint);
		g2.fill(outer_rect);
		g2.setPaint(lightswitch_ellipse_stroke_paint);
		g2.draw(outer_rect);		// lightswitch_panel
		g2.setPaint(lightswitch_panel_paint);
		g2.fill(panelRect);		// lightswitch_left_edge

		g2.setPaint(lightswitch_left_edge_paint);
		g2.fill(leftEdge);

		g2.setPaint(lightswitch_left_edge_highlight_stroke_paint);
		// Round caps matter here because the highlight path is open, so its two free ends show.
		g2.setStroke(new BasicStroke(4.00000e-01f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
		g2.setPaint(lightswitch_left_edge_highlight_paint);
		// leftEdge_Hilite has no closePath, so only its three segments are stroked, with no line
		// back to the start.
		g2.draw(leftEdge_Hilite);		// lightswitch_right_edge

		g2.setPaint(lightswitch_right_edge_paint);
		g2.fill(rightEdge);

		g2.setPaint(lightswitch_right_edge_highlight_stroke_paint);
		g2.setStroke(new BasicStroke(4.00000e-01f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
		g2.setPaint(lightswitch_right_edge_highlight_paint);
		g2.draw(rightEdge_Hilite);		// lightswitch_lever_shadow

		// Black at 15% alpha, so the panel shows through the shadow.
		g2.setPaint(lightswitch_lever_shadow_paint);
		g2.fill(lever_shadow);		// lightswitch_lever_rect

		g2.setPaint(lightswitch_lever_rect_paint);
		g2.fill(lever_rect);		// lightswitch_switch_bottom

		g2.setPaint(lightswitch_switch_bottom_stroke_paint);
		g2.setStroke(new BasicStroke(4.85000e-01f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		g2.setPaint(lightswitch_switch_bottom_paint);
		// switch_bottom has an outer and an inner rectangle traced in opposite directions. Under
		// Path2D's default non-zero winding rule the inner one is a hole, so the fill covers only
		// the frame between x 15.974–28.636 and x 17.849–26.511, and draw outlines both
		// rectangles.
		g2.fill(switch_bottom);
		g2.setPaint(lightswitch_switch_bottom_stroke_paint);
		g2.draw(switch_bottom);		// lightswitch_switch_hilite

		g2.setPaint(lightswitch_switch_hilite_stroke_paint);
		g2.setStroke(new BasicStroke(3.00000e-01f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		g2.setPaint(lightswitch_switch_hilite_paint);
		// Both switch highlights are open polylines, so draw strokes their corner lines at the 0.3
		// width without closing them.
		g2.draw(switch_highlight1);		// lightswitch_switch_line
		g2.setPaint(lightswitch_switch_line_stroke_paint);
		g2.setStroke(new BasicStroke(3.00000e-01f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		g2.setPaint(lightswitch_switch_line_paint);
		g2.draw(switch_highlight2);
		g2.setPaint(lightswitch_dot_rear_shadow_paint);
        
		// Translucent 15% black, the same as the lever shadow, so the shapes painted earlier show
		// through.
		g2.fill(shade);		// lightswitch_dot_back

		g2.setPaint(lightswitch_dot_back_paint);
		g2.fill(blade);		// lightswitch_dot

		g2.setPaint(lightswitch_dot_paint);
		g2.fill(tophilite);		// lightswitch_dot_top

		g2.setPaint(lightswitch_dot_top_paint);
		g2.fill(blade_highlight);		// lightswitch_dot_buttom

		g2.setPaint(lightswitch_dot_buttom_paint);
		g2.fill(lowerBarHilite1);		// lightswitch_dot_highlight

		g2.setPaint(lightswitch_dot_highlight_stroke_paint);
		g2.setStroke(new BasicStroke(5.00000e-01f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
		g2.setPaint(lightswitch_dot_highlight_paint);
		// outline is open and shares its start points with blade and tophilite, so this 0.5 black
		// stroke edges them without closing back to the start.
		g2.draw(outline);		// lightswitch_dot_shadow

		g2.setPaint(lightswitch_dot_shadow_paint);
		// The last two parts are filled with the same 50% black. lightCircleHilite has its own
		// inner hole, so it fills as a ring.
		g2.fill(lightCircleHilite);
		g2.setPaint(lightswitch_dot_shadow_paint);
		g2.fill(lightCircleLabel);
		// Releases the copy made at the start. Nothing changed on it carries back to gg.
		g2.dispose();
	}

    // union of all shapes, used as the hit area
    Area area = new Area();

    /**
     * Instance field initializers run before this body wherever they appear in the class, so area
     * and every paint field already exist here. Each shape is built in design units and then added
     * to area. Area implicitly closes open subpaths and ignores stroke width, so the hit area's
     * edge is outer_rect itself, without its half stroke.
     */
    public LightswitchOn() {
	    outer_rect = new Rectangle2D.Double(0.243, 0.243, 44.444, 58.333);
	    area.add(new Area(outer_rect));
	    panelRect = new Rectangle2D.Double(0.493, 0.493, 43.911, 44.667);
	    area.add(new Area(panelRect));
	    leftEdge = new Path2D.Double();
	    leftEdge.moveTo(2.375, 3.036);
	    leftEdge.lineTo(5.378, 7.029);
	    leftEdge.lineTo(5.378, 52.038);
	    leftEdge.lineTo(2.375, 55.528);
	    leftEdge.closePath();
	    area.add(new Area(leftEdge));
	    leftEdge_Hilite = new Path2D.Double();
	    leftEdge_Hilite.moveTo(2.375, 3.036);
	    leftEdge_Hilite.lineTo(5.378, 7.029);
	    leftEdge_Hilite.lineTo(5.378, 52.038);
	    leftEdge_Hilite.lineTo(2.375, 55.528);
	    // The open highlight has the same points as leftEdge, so once Area closes it, adding it
	    // covers nothing new.
	    area.add(new Area(leftEdge_Hilite));
	    rightEdge = new Path2D.Double();
	    rightEdge.moveTo(42.256, 3.036);
	    rightEdge.lineTo(39.253, 7.029);
	    rightEdge.lineTo(39.253, 52.038);
	    rightEdge.lineTo(42.256, 55.528);
	    rightEdge.closePath();
	    area.add(new Area(rightEdge));
	    rightEdge_Hilite = new Path2D.Double();
	    rightEdge_Hilite.moveTo(42.256, 3.036);
	    rightEdge_Hilite.lineTo(39.253, 7.029);
	    rightEdge_Hilite.lineTo(39.253, 52.038);
	    rightEdge_Hilite.lineTo(42.256, 55.528);
	    area.add(new Area(rightEdge_Hilite));
	    lever_shadow = new Path2D.Double();
	    lever_shadow.moveTo(16.011, 46.46);
	    lever_shadow.lineTo(28.574, 12.085);
	    lever_shadow.lineTo(30.53, 14.123);
	    lever_shadow.lineTo(30.53, 48.382);
	    lever_shadow.lineTo(17.868, 48.382);
	    lever_shadow.closePath();
	    area.add(new Area(lever_shadow));
	    lever_rect = new Rectangle2D.Double(17.045, 13.507, 10.56, 31.678);
	    area.add(new Area(lever_rect));
	    switch_bottom = new Path2D.Double();
        switch_bottom.moveTo(15.974, 12.189);
        switch_bottom.lineTo(28.636000000000003, 12.189);
        switch_bottom.lineTo(28.636000000000003, 46.448);
        switch_bottom.lineTo(15.974, 46.448);
        switch_bottom.lineTo(15.974, 12.189);
        switch_bottom.closePath();
        // Second subpath, traced against the outer one's direction; it becomes the hole described
        // in draw.
        switch_bottom.moveTo(17.849, 44.213);
        switch_bottom.lineTo(26.511000000000003, 44.213);
        switch_bottom.lineTo(26.511000000000003, 14.189);
        switch_bottom.lineTo(17.849000000000004, 14.189);
        switch_bottom.lineTo(17.849000000000004, 44.213);
        switch_bottom.closePath();
	    area.add(new Area(switch_bottom));
	    switch_highlight1 = new Path2D.Double();
	    switch_highlight1.moveTo(16.352, 46.226);
	    switch_highlight1.lineTo(16.352, 12.573);
	    switch_highlight1.lineTo(28.402, 12.573);
	    // As an Area this open L is closed into the triangle (16.352, 46.226), (16.352, 12.573),
	    // (28.402, 12.573).
	    area.add(new Area(switch_highlight1));
	    switch_highlight2 = new Path2D.Double();
	    switch_highlight2.moveTo(17.574, 44.611);
	    switch_highlight2.lineTo(26.903, 44.611);
	    switch_highlight2.lineTo(26.903, 13.945);
	    area.add(new Area(switch_highlight2));
	    shade = new Path2D.Double();
	    shade.moveTo(44.458, 23.681);
	    shade.curveTo(41.159, 26.164, 37.402, 28.985, 37.402, 28.985);
	    shade.curveTo(32.657000000000004, 38.483, 27.994, 42.827, 24.288, 44.489);
	    shade.lineTo(23.162, 21.656999999999996);
	    shade.lineTo(44.433, 10.844999999999997);
	    shade.lineTo(44.458, 23.681);
	    shade.closePath();
	    area.add(new Area(shade));
	    blade = new Path2D.Double();
	    blade.moveTo(18.102, 17.974);
	    blade.lineTo(27.496000000000002, 5.148);
	    blade.curveTo(27.496000000000002, 5.148, 29.249000000000002, 11.111, 29.393, 11.654);
	    blade.curveTo(27.947, 14.301, 22.453, 24.468, 22.453, 24.468);
	    blade.curveTo(22.453, 34.917, 20.677, 39.612, 18.102, 42.754999999999995);
	    blade.lineTo(18.102, 17.974);
	    blade.closePath();
	    area.add(new Area(blade));
	    tophilite = new Path2D.Double();
	    tophilite.moveTo(29.393, 11.654);
	    tophilite.curveTo(29.248, 11.112, 27.496000000000002, 5.148, 27.496000000000002, 5.148);
	    tophilite.lineTo(33.458, 5.148);
	    tophilite.lineTo(35.807, 11.654);
	    tophilite.lineTo(29.393, 11.654);
	    tophilite.closePath();
	    area.add(new Area(tophilite));
	    blade_highlight = new Path2D.Double();
	    blade_highlight.moveTo(35.806, 11.654);
	    blade_highlight.curveTo(34.361, 14.301, 29.409999999999997, 24.468, 29.409999999999997, 24.468);
	    blade_highlight.lineTo(29.311999999999998, 24.578);
	    blade_highlight.lineTo(22.401999999999997, 24.578);
	    blade_highlight.lineTo(22.452999999999996, 24.468);
	    blade_highlight.curveTo(22.452999999999996, 24.468, 27.946999999999996, 14.301, 29.392999999999997, 11.654);
	    blade_highlight.lineTo(35.806, 11.654);
	    area.add(new Area(blade_highlight));
	    lowerBarHilite1 = new Path2D.Double();
	    lowerBarHilite1.moveTo(18.091, 43.992);
	    lowerBarHilite1.lineTo(18.102, 42.756);
	    lowerBarHilite1.curveTo(20.663, 39.629, 22.433, 34.967, 22.453, 24.634);
	    lowerBarHilite1.lineTo(22.48, 24.579);
	    lowerBarHilite1.lineTo(29.168, 24.579);
	    lowerBarHilite1.lineTo(29.41, 24.572);
	    lowerBarHilite1.curveTo(29.394000000000002, 34.893, 27.268, 40.802, 24.774, 43.989000000000004);
	    lowerBarHilite1.lineTo(18.091, 43.992);
	    lowerBarHilite1.closePath();
	    area.add(new Area(lowerBarHilite1));
	    outline = new Path2D.Double();
	    outline.moveTo(18.102, 17.974);
	    outline.lineTo(27.496000000000002, 5.148);
	    outline.lineTo(33.458, 5.148);
	    outline.lineTo(35.807, 11.654);
	    outline.curveTo(34.362, 14.301, 29.411, 24.468, 29.411, 24.468);
	    outline.curveTo(29.411, 35.085, 27.181, 41.055, 24.607, 44.198);
	    area.add(new Area(outline));
	    lightCircleHilite = new Path2D.Double();
	    lightCircleHilite.moveTo(23.594, 26.604);
	    lightCircleHilite.curveTo(23.594, 26.131, 23.775000000000002, 25.791, 24.367, 25.791);
	    lightCircleHilite.curveTo(24.961000000000002, 25.791, 25.14, 26.132, 25.14, 26.604);
	    lightCircleHilite.lineTo(25.14, 29.872);
	    lightCircleHilite.curveTo(25.14, 30.346, 24.96, 30.685, 24.367, 30.685);
	    lightCircleHilite.curveTo(23.774, 30.685, 23.594, 30.345, 23.594, 29.872);
	    lightCircleHilite.lineTo(23.594, 26.604);
	    lightCircleHilite.closePath();
	    // Inner subpath traced opposite to the outer one. Under non-zero winding it leaves a hole,
	    // both in the fill and in the Area.
	    lightCircleHilite.moveTo(24.035, 29.858);
	    lightCircleHilite.curveTo(24.035, 30.125, 24.089, 30.312, 24.368, 30.312);
	    lightCircleHilite.curveTo(24.648, 30.312, 24.701999999999998, 30.124000000000002, 24.701999999999998, 29.858);
	    lightCircleHilite.lineTo(24.701999999999998, 26.618000000000002);
	    lightCircleHilite.curveTo(24.701999999999998, 26.35, 24.648, 26.165000000000003, 24.368, 26.165000000000003);
	    lightCircleHilite.curveTo(24.089, 26.165000000000003, 24.035, 26.351000000000003, 24.035, 26.618000000000002);
	    lightCircleHilite.lineTo(24.035, 29.858);
	    lightCircleHilite.closePath();
	    area.add(new Area(lightCircleHilite));
	    lightCircleLabel = new Path2D.Double();
	    lightCircleLabel.moveTo(27.128, 25.831);
	    lightCircleLabel.lineTo(27.515, 25.831);
	    lightCircleLabel.lineTo(27.515, 30.645);
	    lightCircleLabel.lineTo(26.888, 30.645);
	    lightCircleLabel.lineTo(26.334000000000003, 26.364);
	    lightCircleLabel.lineTo(26.321, 26.364);
	    lightCircleLabel.lineTo(26.321, 30.645);
	    lightCircleLabel.lineTo(25.934, 30.645);
	    lightCircleLabel.lineTo(25.934, 25.831);
	    lightCircleLabel.lineTo(26.574, 25.831);
	    lightCircleLabel.lineTo(27.114, 29.951999999999998);
	    lightCircleLabel.lineTo(27.128, 29.951999999999998);
	    lightCircleLabel.lineTo(27.128, 25.831);
	    lightCircleLabel.closePath();
	    area.add(new Area(lightCircleLabel));
    }

	/**
	 * The shape fields are null until the constructor runs. The paint fields below are set at
	 * initialization and read on every draw call.
	 */
	Rectangle2D.Double outer_rect;
    Color lightswitch_ellipse_stroke_paint = new Color(0.200f, 0.200f, 0.200f, 1.000f);
    /**
     * Gradient end points are in design units, because they are applied under draw's scaled
     * transform.
     */
    Paint lightswitch_ellipse_paint = new LinearGradientPaint(22.46480f, 72.48290f, 22.46480f, 58.61770f, new float[] {0.000f, 1.000f}, new Color[] {new Color(0.373f, 0.475f, 0.529f, 1.000f), new Color(0.627f, 0.718f, 0.780f, 1.000f)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Rectangle2D.Double panelRect;
    Paint lightswitch_panel_paint = new LinearGradientPaint(22.44820f, 2.56450f, 22.44820f, 42.23100f, new float[] {0.000f, 1.000f}, new Color[] {new Color(1.000f, 1.000f, 1.000f, 1.000f), new Color(0.627f, 0.718f, 0.780f, 1.000f)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);

    Path2D.Double leftEdge;
    Paint lightswitch_left_edge_paint = new LinearGradientPaint(5.30320f, 29.28170f, 2.25980f, 29.28170f, new float[] {0.000f, 1.000f}, new Color[] {new Color(0.373f, 0.475f, 0.529f, 1.000f), new Color(0.627f, 0.718f, 0.780f, 1.000f)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);

		Path2D.Double leftEdge_Hilite;
    Color lightswitch_left_edge_highlight_stroke_paint = new Color(1.000f, 1.000f, 1.000f, 1.000f);
/**
 * Refers to the same Color instance as the stroke paint above, so stroke and fill use one colour.
 */
Paint lightswitch_left_edge_highlight_paint = lightswitch_left_edge_highlight_stroke_paint;

    Path2D.Double rightEdge;
    Paint lightswitch_right_edge_paint = new LinearGradientPaint(39.32910f, 29.28220f, 42.37250f, 29.28220f, new float[] {0.000f, 1.000f}, new Color[] {new Color(0.373f, 0.475f, 0.529f, 1.000f), new Color(0.627f, 0.718f, 0.780f, 1.000f)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);

			Path2D.Double rightEdge_Hilite;
    Color lightswitch_right_edge_highlight_stroke_paint = new Color(1.000f, 1.000f, 1.000f, 1.000f);
Paint lightswitch_right_edge_highlight_paint = lightswitch_right_edge_highlight_stroke_paint;

    /**
     * Black at 0.15 alpha, used as a translucent shadow over the panel.
     */
    Color lightswitch_lever_shadow_paint = new Color(0.000f, 0.000f, 0.000f, 0.150f);

	  Path2D.Double lever_shadow;
    /**
     * The gradient runs vertically from y 32.808 to 44.752. lever_rect starts higher, at y 13.507,
     * so with NO_CYCLE its upper part takes the start colour.
     */
    Paint lightswitch_lever_rect_paint = new LinearGradientPaint(22.32520f, 32.80810f, 22.32520f, 44.75230f, new float[] {0.000f, 1.000f}, new Color[] {new Color(0.322f, 0.400f, 0.510f, 1.000f), new Color(0.627f, 0.718f, 0.761f, 1.000f)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);

			Rectangle2D.Double lever_rect;
    Color lightswitch_switch_bottom_stroke_paint = new Color(0.000f, 0.000f, 0.000f, 1.000f);
    Paint lightswitch_switch_bottom_paint = new LinearGradientPaint(22.30570f, 41.76030f, 22.30570f, 14.64750f, new float[] {0.000f, 1.000f}, new Color[] {new Color(0.373f, 0.475f, 0.529f, 1.000f), new Color(0.627f, 0.718f, 0.780f, 1.000f)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);

			Path2D.Double switch_bottom;
    Color lightswitch_switch_hilite_stroke_paint = new Color(1.000f, 1.000f, 1.000f, 1.000f);
Paint lightswitch_switch_hilite_paint = lightswitch_switch_hilite_stroke_paint;

    Path2D.Double switch_highlight1;
    Path2D.Double switch_highlight2;
Color lightswitch_switch_line_stroke_paint = new Color(1.000f, 1.000f, 1.000f, 1.000f);
Paint lightswitch_switch_line_paint = lightswitch_switch_line_stroke_paint;

    Path2D.Double shade;
    Color lightswitch_dot_rear_shadow_paint = new Color(0.000f, 0.000f, 0.000f, 0.150f);

    Path2D.Double blade;
    /**
     * A horizontal gradient from x 18.25 to 28.08 across blade, going from the blue-grey start
     * colour to white at the right.
     */
    Paint lightswitch_dot_back_paint = new LinearGradientPaint(18.25150f, 23.95210f, 28.08020f, 23.95210f, new float[] {0.000f, 1.000f}, new Color[] {new Color(0.373f, 0.475f, 0.529f, 1.000f), new Color(1.000f, 1.000f, 1.000f, 1.000f)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);

		Path2D.Double tophilite;
    Color lightswitch_dot_paint = new Color(1.000f, 1.000f, 1.000f, 1.000f);

		Path2D.Double blade_highlight;
    Paint lightswitch_dot_top_paint = new LinearGradientPaint(36.27690f, 21.95800f, 20.45560f, 13.48210f, new float[] {0.000f, 1.000f}, new Color[] {new Color(0.373f, 0.475f, 0.529f, 1.000f), new Color(1.000f, 1.000f, 1.000f, 1.000f)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);

		Path2D.Double lowerBarHilite1;
    Paint lightswitch_dot_buttom_paint = new LinearGradientPaint(15.41660f, 58.56880f, 26.98080f, 26.02400f, new float[] {0.000f, 1.000f}, new Color[] {new Color(0.373f, 0.475f, 0.529f, 1.000f), new Color(1.000f, 1.000f, 1.000f, 1.000f)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);

	  Path2D.Double outline;
    Color lightswitch_dot_highlight_stroke_paint = new Color(0.000f, 0.000f, 0.000f, 1.000f);
Paint lightswitch_dot_highlight_paint = lightswitch_dot_highlight_stroke_paint;

	  Path2D.Double lightCircleHilite;
	  Path2D.Double lightCircleLabel;
	/**
	 * Black at 0.5 alpha, shared by the ring and the final shape, so both darken whatever lies
	 * beneath them.
	 */
	Color lightswitch_dot_shadow_paint = new Color(0.000f, 0.000f, 0.000f, 0.500f);
}
