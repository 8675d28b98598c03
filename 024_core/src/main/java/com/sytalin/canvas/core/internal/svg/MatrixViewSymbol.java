/*
 * Paints a fixed icon of a gradient square divided into four quadrants by white corner brackets
 * and gray divider lines, with shaded bars above and to the left and a dark frame, scaled into any
 * target rectangle. It also gives a matching outline shape. Geometry is in a native space 86.351
 * wide and 87.0 high. The constructor builds each shape once and unions it into `area`, and
 * `getArea` and `draw` map native space to the bounds with identical translate-then-scale steps.
 * `draw` works on a copy of the caller's graphics and sets any stroke on a further short-lived
 * copy.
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

public class MatrixViewSymbol implements XSVGInstance {
    /**
     * Union of the shapes added in the constructor, in native coordinates; getArea returns a
     * transformed copy each time.
     */
    Area area = new Area();

    @Override
    public SubxDimension getNativeSize() {
	// Must match the divisors in getArea and draw, or the outline and the drawing are scaled
	// differently.
	return new SubxDimension(86.351, 87.0);
    }

    @Override
    public Shape getArea(Rectangle2D bounds) {
	AffineTransform t = new AffineTransform();
	t.translate(bounds.getX(), bounds.getY());
	// For bounds (0, 0, 172.702, 174) both factors are 2.0, so the frame corner (84.851, 85.5)
	// maps to (169.702, 171).
	t.scale(bounds.getWidth()/86.351, bounds.getHeight()/87.0);
	return t.createTransformedShape( this.area);
    }


    Rectangle2D.Double baseRect;
    Paint baseRectFill;
    Color whiteColor;
    Path2D.Double topLeftBracket;
    Path2D.Double topRightBracket;
    Path2D.Double bottomLeftBracket;
    Path2D.Double bottomRightBracket;
    Rectangle2D.Double topBar;
    Paint topBarFill;
    Rectangle2D.Double leftBar;
    Paint leftBarFill;
    Rectangle2D.Double bottomBar;
    Paint bottomBarFill;
    Rectangle2D.Double rightBar;
    Paint rightBarFill;
    Color grayColor;
    Path2D.Double verticalDivider;
    Path2D.Double horizontalDivider;
    Color outlineColor;
    Rectangle2D.Double frameRect;
    Path2D.Double frameEdge;

    public MatrixViewSymbol() {
	baseRect = new Rectangle2D.Double(19.569, 21.828, 65.195, 63.802);
	this.area.add(new Area(baseRect));

	// The gradient runs from y 48.167 to 102.6687, past the bottom of baseRect at 85.63, so the
	// bottom of the square never quite reaches the end color.
	baseRectFill = new LinearGradientPaint(52.167f, 48.167f, 52.1670f, 102.6687f, new float[] {0f,1f}, new Color[] { new Color(255, 255, 204, 255), new Color(251, 176, 59, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

	whiteColor = new Color(255, 255, 255, 255);

	// Each bracket is an open L whose corner sits 3.116 units right and 2.672 below the top-left
	// of its quadrant. Only the stroke makes it visible.
	topLeftBracket = new Path2D.Double();
	topLeftBracket.moveTo(51.351, 24.500);
	topLeftBracket.lineTo(22.685, 24.500);
	topLeftBracket.lineTo(22.685, 52.833);
	this.area.add(new Area(topLeftBracket));

	topRightBracket = new Path2D.Double();
	topRightBracket.moveTo(83.185, 24.500);
	topRightBracket.lineTo(54.519, 24.500);
	topRightBracket.lineTo(54.519, 52.833);
	this.area.add(new Area(topRightBracket));

	bottomLeftBracket = new Path2D.Double();
	bottomLeftBracket.moveTo(51.351, 56.667);
	bottomLeftBracket.lineTo(22.685, 56.667);
	bottomLeftBracket.lineTo(22.685, 85.000);
	this.area.add(new Area(bottomLeftBracket));

	bottomRightBracket = new Path2D.Double();
	bottomRightBracket.moveTo(83.185, 56.667);
	bottomRightBracket.lineTo(54.519, 56.667);
	bottomRightBracket.lineTo(54.519, 85.000);
	this.area.add(new Area(bottomRightBracket));

	// topBar spans y 1.781 to 21.305, just above baseRect, which starts at 21.828.
	topBar = new Rectangle2D.Double(19.581, 1.781, 65.135, 19.524);
	this.area.add(new Area(topBar));

	topBarFill = new LinearGradientPaint(52.1475f, 11.5440f, 52.1475f, 19.5017f, new float[] {0f,1f}, new Color[] { new Color(153, 153, 204, 255), new Color(102, 102, 153, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

	leftBar = new Rectangle2D.Double(1.205, 21.798, 18.376, 63.495);
	this.area.add(new Area(leftBar));

	leftBarFill = new LinearGradientPaint(11.2021f, 53.5454f, 17.8261f, 53.5454f, new float[] {0f,1f}, new Color[] { new Color(153, 153, 204, 255), new Color(102, 102, 153, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

	// This rectangle lies inside topBar (y 4.570 to 11.297 against 1.781 to 21.305) and is filled
	// after it, so it shows as a lighter band on topBar.
	bottomBar = new Rectangle2D.Double(22.535, 4.570, 58.901, 6.727);
	this.area.add(new Area(bottomBar));

	bottomBarFill = new LinearGradientPaint(51.9863f, 9.9854f, 51.9863f, 1.4530f, new float[] {0f,1f}, new Color[] { new Color(153, 153, 204, 255), new Color(255, 255, 255, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

	// Likewise this rectangle lies inside leftBar (x 4.517 to 11.245 against 1.205 to 19.581) and
	// is filled over it.
	rightBar = new Rectangle2D.Double(4.517, 23.981, 6.728, 58.901);
	this.area.add(new Area(rightBar));

	// The gradient runs right to left, so the white end is at the outer side of leftBar.
	rightBarFill = new LinearGradientPaint(9.931119f, 53.4326f, 1.3981186f, 53.432602f, new float[] {0f,1f}, new Color[] { new Color(153, 153, 204, 255), new Color(255, 255, 255, 255) }, MultipleGradientPaint.CycleMethod.NO_CYCLE);

	grayColor = new Color(153, 153, 153, 255);

	// Square caps add 1.5 at each end, so the drawn line spans y 20.677 to 86.783.
	verticalDivider = new Path2D.Double();
	verticalDivider.moveTo(51.644, 22.177);
	verticalDivider.lineTo(51.644, 85.283);
	this.area.add(new Area(verticalDivider));

	horizontalDivider = new Path2D.Double();
	horizontalDivider.moveTo(20.092, 53.730);
	horizontalDivider.lineTo(83.197, 53.730);
	this.area.add(new Area(horizontalDivider));

	outlineColor = new Color(51, 51, 51, 255);

	// frameRect spans x 19.518 to 84.851 and y 1.5 to 85.5, enclosing topBar and baseRect.
	frameRect = new Rectangle2D.Double(19.518, 1.500, 65.333, 84.000);
	this.area.add(new Area(frameRect));

	// Open path tracing the left and bottom sides of leftBar and the seam between topBar and
	// baseRect.
	frameEdge = new Path2D.Double();
	frameEdge.moveTo(19.518, 85.500);
	frameEdge.lineTo(1.500, 85.500);
	frameEdge.lineTo(1.500, 21.520);
	frameEdge.lineTo(84.390, 21.520);
	this.area.add(new Area(frameEdge));
    }



    @Override
    public void draw(Graphics2D antialiasedGraphics, Rectangle2D bounds) {

	Graphics2D g = (Graphics2D) antialiasedGraphics.create();
	g.translate(bounds.getX(), bounds.getY());
	g.scale(bounds.getWidth()/86.351, bounds.getHeight()/87.0);
	g.setPaint(this.baseRectFill);
	// The base fill comes first, so every later shape paints over it.
	g.fill(this.baseRect);

	// White brackets go over the base fill. Each uses its own copy so g keeps its inherited
	// stroke.
	Graphics2D stroked = (Graphics2D) g.create();

	stroked.setPaint( this.whiteColor);

	stroked.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
	stroked.setPaint( this.whiteColor);

	stroked.draw(this.topLeftBracket);

	stroked.dispose();

	stroked = (Graphics2D) g.create();

	stroked.setPaint( this.whiteColor);

	stroked.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
	stroked.setPaint( this.whiteColor);

	stroked.draw(this.topRightBracket);

	stroked.dispose();

	stroked = (Graphics2D) g.create();

	stroked.setPaint( this.whiteColor);

	stroked.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
	stroked.setPaint( this.whiteColor);

	stroked.draw(this.bottomLeftBracket);

	stroked.dispose();

	stroked = (Graphics2D) g.create();

	stroked.setPaint( this.whiteColor);

	stroked.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
	stroked.setPaint( this.whiteColor);

	stroked.draw(this.bottomRightBracket);

	stroked.dispose();
	// The bars need no stroke, so they are filled on g directly.
	g.setPaint(this.topBarFill);
	g.fill(this.topBar);

	g.setPaint(this.leftBarFill);
	g.fill(this.leftBar);

	g.setPaint(this.bottomBarFill);
	g.fill(this.bottomBar);

	g.setPaint(this.rightBarFill);
	g.fill(this.rightBar);

	// The dividers are stroked after the brackets. The round cap at topLeftBracket's end reaches x
	// 52.851, inside the divider's band 50.144 to 53.144, so gray covers the bracket tip.
	stroked = (Graphics2D) g.create();

	stroked.setPaint( this.grayColor);

	stroked.setStroke(new BasicStroke(3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
	stroked.setPaint( this.grayColor);

	stroked.draw(this.verticalDivider);

	stroked.dispose();

	stroked = (Graphics2D) g.create();

	stroked.setPaint( this.grayColor);

	stroked.setStroke(new BasicStroke(3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
	stroked.setPaint( this.grayColor);

	stroked.draw(this.horizontalDivider);

	stroked.dispose();

	// The frame is stroked last so it sits over the edges of the bars and the base fill.
	// CAP_SQUARE extends frameEdge's open ends by 1.5.
	stroked = (Graphics2D) g.create();

	stroked.setPaint( this.outlineColor);

	stroked.setStroke(new BasicStroke(3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
	stroked.setPaint( this.outlineColor);

	stroked.draw(this.frameRect);

	stroked.dispose();

	stroked = (Graphics2D) g.create();

	stroked.setPaint( this.outlineColor);

	stroked.setStroke(new BasicStroke(3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
	stroked.setPaint( this.outlineColor);

	stroked.draw(this.frameEdge);

	stroked.dispose();
	// Disposing g leaves the caller's graphics without this method's translate, scale or paint.
	g.dispose();
    }

}
