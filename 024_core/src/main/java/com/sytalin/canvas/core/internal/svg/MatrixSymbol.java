/*
 * Paints a fixed isometric box icon (three shaded faces, a top highlight, a side highlight, faint
 * grid lines and a dark outline) into any target rectangle, and gives a matching outline shape for
 * that rectangle. All geometry is in a native space 86.0 wide and 101.594 high. The constructor
 * builds every path and gradient once and unions each path into `area`. `getArea` and `draw` both
 * map native space onto the given bounds with the same translate-then-scale, so those divisors
 * must stay equal to the size `getNativeSize` reports.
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

public class MatrixSymbol implements XSVGInstance {
    /**
     * Union of every path added in the constructor, in native coordinates; getArea hands out
     * transformed copies, so this stays in native space across calls.
     */
    Area area = new Area();

    @Override
    public SubxDimension getNativeSize() {
	// These two numbers are also the scale divisors in getArea and draw; changing one without the
	// others makes the shape and the drawing disagree.
	return new SubxDimension(86.0, 101.594);
    }

    @Override
    public Shape getArea(Rectangle2D bounds) {
	AffineTransform t = new AffineTransform();
	t.translate(bounds.getX(), bounds.getY());
	// The scale applies to points before the translate, so a native point is scaled and then
	// offset. For bounds (10, 20, 43, 50.797) both factors are 0.5, and the corner (86, 101.594)
	// maps to (43, 50.797) and then to (53, 70.797).
	t.scale(bounds.getWidth()/86.0, bounds.getHeight()/101.594);
	return t.createTransformedShape( this.area);
    }


    /**
     * Shapes and paints are in native units and are built once, then reused unchanged on every
     * draw call.
     */
    Path2D.Double leftFace;
    Paint leftFaceFill;
    Path2D.Double rightFace;
    Paint rightFaceFill;
    Path2D.Double topFace;
    Paint topFaceFill;
    Path2D.Double topCap;
    Paint topCapFill;
    Path2D.Double sideWedge;
    Paint sideWedgeFill;
    Color gridLineColor;
    Path2D.Double leftGridLine1;
    Path2D.Double leftGridLine2;
    Path2D.Double leftGridLine3;
    Path2D.Double leftGridLine4;
    Path2D.Double leftGridLine5;
    Path2D.Double leftDiagonal1;
    Path2D.Double leftDiagonal2;
    Path2D.Double leftDiagonal3;
    Path2D.Double leftDiagonal4;
    Path2D.Double rightGridLine1;
    Path2D.Double rightGridLine2;
    Path2D.Double rightGridLine3;
    Path2D.Double rightGridLine4;
    Path2D.Double rightGridLine5;
    Path2D.Double slantedEdge;
    Path2D.Double rightEdge;
    Color outlineColor;
    Path2D.Double outline;
    Path2D.Double frontEdgeV;
    Path2D.Double centerLine;

    public MatrixSymbol() {
	leftFace = new Path2D.Double();
	leftFace.moveTo(1.427, 23.056);
	leftFace.lineTo(43.680, 44.422);
	leftFace.lineTo(43.680, 99.848);
	leftFace.lineTo(1.427, 78.641);
	leftFace.closePath();
	// Each path is added to `area` as soon as it is built, so `area` covers exactly the paths
	// passed to `add` in this constructor.
	this.area.add(new Area(leftFace));

	// Gradient endpoints are native coordinates; draw sets the paint after scaling g, so the
	// gradient stretches with the icon. NO_CYCLE extends the end colors past the endpoints.
	leftFaceFill = new LinearGradientPaint(17.9639f, 55.2593f, 44.8922f, 92.052f, new float[] {0f,1f}, new Color[] { new Color(204, 204, 255, 255), new Color(160, 160, 210, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

	rightFace = new Path2D.Double();
	rightFace.moveTo(43.680, 44.422);
	rightFace.lineTo(84.482, 23.056);
	rightFace.lineTo(84.482, 78.641);
	rightFace.lineTo(43.680, 100.007);
	rightFace.closePath();
	this.area.add(new Area(rightFace));

	rightFaceFill = new LinearGradientPaint(51.7793f, 51.1407f, 80.0801f, 75.0383f, new float[] {0f,1f}, new Color[] { new Color(91, 91, 142, 255), new Color(143, 143, 195, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

	topFace = new Path2D.Double();
	topFace.moveTo(1.427, 23.056);
	topFace.lineTo(43.680, 1.689);
	topFace.lineTo(84.482, 22.896);
	topFace.lineTo(43.680, 44.262);
	topFace.closePath();
	this.area.add(new Area(topFace));

	topFaceFill = new LinearGradientPaint(42.9551f, 41.3707f, 42.9551f, 23.6822f, new float[] {0f,1f}, new Color[] { new Color(91, 91, 142, 255), new Color(143, 143, 195, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

	topCap = new Path2D.Double();
	topCap.moveTo(9.398, 20.797);
	topCap.lineTo(43.812, 3.393);
	topCap.lineTo(77.047, 20.666);
	topCap.closePath();
	this.area.add(new Area(topCap));

	topCapFill = new LinearGradientPaint(43.2227f, 16.1319f, 43.2227f, 4.1922f, new float[] {0f,1f}, new Color[] { new Color(143, 143, 195, 255), new Color(204, 204, 204, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

	sideWedge = new Path2D.Double();
	sideWedge.moveTo(3.051, 60.402);
	sideWedge.lineTo(3.051, 25.541);
	sideWedge.lineTo(29.138, 38.732);
	sideWedge.closePath();
	this.area.add(new Area(sideWedge));

	// The end point lies at x = -5.3695, outside the native box; only the direction and length of
	// the gradient axis matter for the part that falls inside sideWedge.
	sideWedgeFill = new LinearGradientPaint(15.4258f, 48.7007f, -5.3695f, 21.7739f, new float[] {0f,1f}, new Color[] { new Color(204, 204, 255, 255), new Color(255, 255, 255, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

	// Black at alpha 51 of 255, about 20 percent, so the grid lines only tint the faces below
	// them.
	gridLineColor = new Color(0, 0, 0, 51);

	// The five left grid lines are parallel and 9.167 units apart vertically (69.029 minus
	// 59.862), with the same step for their end points.
	leftGridLine1 = new Path2D.Double();
	leftGridLine1.moveTo(1.272, 69.029);
	leftGridLine1.lineTo(43.808, 90.381);
	this.area.add(new Area(leftGridLine1));

	leftGridLine2 = new Path2D.Double();
	leftGridLine2.moveTo(1.272, 59.862);
	leftGridLine2.lineTo(43.808, 81.215);
	this.area.add(new Area(leftGridLine2));

	leftGridLine3 = new Path2D.Double();
	leftGridLine3.moveTo(1.272, 50.695);
	leftGridLine3.lineTo(43.808, 72.048);
	this.area.add(new Area(leftGridLine3));

	leftGridLine4 = new Path2D.Double();
	leftGridLine4.moveTo(1.272, 41.529);
	leftGridLine4.lineTo(43.808, 62.881);
	this.area.add(new Area(leftGridLine4));

	leftGridLine5 = new Path2D.Double();
	leftGridLine5.moveTo(1.272, 32.362);
	leftGridLine5.lineTo(43.808, 53.715);
	this.area.add(new Area(leftGridLine5));

	leftDiagonal1 = new Path2D.Double();
	leftDiagonal1.moveTo(9.694, 18.677);
	leftDiagonal1.lineTo(51.916, 40.089);
	this.area.add(new Area(leftDiagonal1));

	leftDiagonal2 = new Path2D.Double();
	leftDiagonal2.moveTo(18.115, 14.348);
	leftDiagonal2.lineTo(60.025, 35.820);
	this.area.add(new Area(leftDiagonal2));

	leftDiagonal3 = new Path2D.Double();
	leftDiagonal3.moveTo(26.538, 10.019);
	leftDiagonal3.lineTo(68.134, 31.551);
	this.area.add(new Area(leftDiagonal3));

	leftDiagonal4 = new Path2D.Double();
	leftDiagonal4.moveTo(34.959, 5.690);
	leftDiagonal4.lineTo(76.243, 27.282);
	this.area.add(new Area(leftDiagonal4));

	// The right grid lines mirror the left ones at the same y values and meet them near x = 43.7.
	rightGridLine1 = new Path2D.Double();
	rightGridLine1.moveTo(86.171, 69.029);
	rightGridLine1.lineTo(43.636, 90.381);
	this.area.add(new Area(rightGridLine1));

	rightGridLine2 = new Path2D.Double();
	rightGridLine2.moveTo(86.172, 59.862);
	rightGridLine2.lineTo(43.636, 81.215);
	this.area.add(new Area(rightGridLine2));

	rightGridLine3 = new Path2D.Double();
	rightGridLine3.moveTo(86.172, 50.695);
	rightGridLine3.lineTo(43.636, 72.048);
	this.area.add(new Area(rightGridLine3));

	rightGridLine4 = new Path2D.Double();
	rightGridLine4.moveTo(86.172, 41.529);
	rightGridLine4.lineTo(43.636, 62.881);
	this.area.add(new Area(rightGridLine4));

	rightGridLine5 = new Path2D.Double();
	rightGridLine5.moveTo(86.172, 32.362);
	rightGridLine5.lineTo(43.636, 53.715);
	this.area.add(new Area(rightGridLine5));

	slantedEdge = new Path2D.Double();
	slantedEdge.moveTo(65.316, 11.853);
	slantedEdge.lineTo(22.540, 33.922);
	slantedEdge.lineTo(22.540, 89.047);
	this.area.add(new Area(slantedEdge));

	rightEdge = new Path2D.Double();
	rightEdge.moveTo(64.903, 89.047);
	rightEdge.lineTo(64.903, 33.922);
	this.area.add(new Area(rightEdge));

	outlineColor = new Color(51, 51, 51, 255);

	outline = new Path2D.Double();
	outline.moveTo(84.500, 78.576);
	outline.lineTo(43.828, 99.908);
	outline.lineTo(1.500, 78.576);
	outline.lineTo(1.500, 23.020);
	outline.lineTo(43.828, 1.687);
	outline.lineTo(84.500, 23.020);
	outline.closePath();
	this.area.add(new Area(outline));

	frontEdgeV = new Path2D.Double();
	frontEdgeV.moveTo(84.335, 23.059);
	frontEdgeV.lineTo(43.663, 44.391);
	frontEdgeV.lineTo(1.679, 23.051);
	this.area.add(new Area(frontEdgeV));

	centerLine = new Path2D.Double();
	centerLine.moveTo(43.828, 44.290);
	centerLine.lineTo(43.828, 99.723);
	this.area.add(new Area(centerLine));
    }



    @Override
    public void draw(Graphics2D antialiasedGraphics, Rectangle2D bounds) {

	Graphics2D g = (Graphics2D) antialiasedGraphics.create();
	g.translate(bounds.getX(), bounds.getY());
	g.scale(bounds.getWidth()/86.0, bounds.getHeight()/101.594);
	// Fills go from back to front. topCap lies inside topFace and sideWedge inside leftFace, so
	// each must be filled after the face it sits on.
	g.setPaint(this.leftFaceFill);
	g.fill(this.leftFace);

	g.setPaint(this.rightFaceFill);
	g.fill(this.rightFace);

	g.setPaint(this.topFaceFill);
	g.fill(this.topFace);

	g.setPaint(this.topCapFill);
	g.fill(this.topCap);

	g.setPaint(this.sideWedgeFill);
	g.fill(this.sideWedge);

	// g never sets a stroke, so the grid lines use whatever stroke the caller's graphics carried.
	// Its width is in native units and scales with the icon.
	g.setPaint( this.gridLineColor);

	g.draw(this.leftGridLine1);

	g.setPaint( this.gridLineColor);

	g.draw(this.leftGridLine2);

	g.setPaint( this.gridLineColor);

	g.draw(this.leftGridLine3);

	g.setPaint( this.gridLineColor);

	g.draw(this.leftGridLine4);

	g.setPaint( this.gridLineColor);

	g.draw(this.leftGridLine5);

	g.setPaint( this.gridLineColor);

	g.draw(this.leftDiagonal1);

	g.setPaint( this.gridLineColor);

	g.draw(this.leftDiagonal2);

	g.setPaint( this.gridLineColor);

	g.draw(this.leftDiagonal3);

	g.setPaint( this.gridLineColor);

	g.draw(this.leftDiagonal4);

	g.setPaint( this.gridLineColor);

	g.draw(this.rightGridLine1);

	g.setPaint( this.gridLineColor);

	g.draw(this.rightGridLine2);

	g.setPaint( this.gridLineColor);

	g.draw(this.rightGridLine3);

	g.setPaint( this.gridLineColor);

	g.draw(this.rightGridLine4);

	g.setPaint( this.gridLineColor);

	g.draw(this.rightGridLine5);

	g.setPaint( this.gridLineColor);

	g.draw(this.slantedEdge);

	g.setPaint( this.gridLineColor);

	g.draw(this.rightEdge);

	// Each stroked shape gets its own copy of g, so the 3-unit stroke never stays on g. At a
	// bounds width of 43 the scale is 0.5, and the stroke draws 1.5 device pixels wide.
	Graphics2D stroked = (Graphics2D) g.create();

	stroked.setPaint( this.outlineColor);

	// The outline path is closed, so no caps show.
	stroked.setStroke(new BasicStroke(3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
	stroked.setPaint( this.outlineColor);

	stroked.draw(this.outline);

	stroked.dispose();

	stroked = (Graphics2D) g.create();

	stroked.setPaint( this.outlineColor);

	// CAP_ROUND rounds the open ends of the inner edge lines where they meet the outline.
	stroked.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
	stroked.setPaint( this.outlineColor);

	stroked.draw(this.frontEdgeV);

	stroked.dispose();

	stroked = (Graphics2D) g.create();

	stroked.setPaint( this.outlineColor);

	stroked.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
	stroked.setPaint( this.outlineColor);

	stroked.draw(this.centerLine);

	stroked.dispose();
	// Disposing the copy leaves the caller's graphics with its own transform and paint.
	g.dispose();
    }

}
