/*
 * Extends the JFreeChart standard dial scale with three value bands, normal, warning and critical.
 * They are drawn as coloured ring segments between the tick radius and the inner end of the major
 * ticks, beneath the usual ticks and labels. Bands start at 0-50%, 50-75% and 75-100% of the span
 * and can be reset by index. Each setter fires a DialLayerChangeEvent so the owning plot redraws.
 * getSubrange and getCurrentPaint map a value to its band and the band's colour.
 */
package com.sytalin.chart2d.ui.internal.gadgets;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.plot.dial.DialLayerChangeEvent;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.text.TextUtilities;
import org.jfree.ui.TextAnchor;

public class RangedDialScale extends StandardDialScale {

	public static final int NORMAL = 0;
	public static final int WARNING = 1;
	public static final int CRITICAL = 2;

	/**
	 * Holds one row per band index, each with the low then the high value in data units. Every
	 * constructor overwrites these initial values.
	 */
	private double[][] subRanges = new double[][] { { 0, 50.0 }, { 50.0, 75.0 }, { 75.0, 100.0 } };
	private Paint[] subRangePaints = new Paint[] { Color.black, Color.yellow, Color.red };
	private boolean useSubrangePaint = true;

	/**
	 * Creates a new scale with default settings.
	 */
	public RangedDialScale() {
		// Covers 0..100, swept from 175 degrees through a negative extent of -170 so that it runs
		// clockwise, with major ticks every 10 and four minor ticks between them.
		this(0.0, 100.0, 175.0, -170.0, 10.0, 4);
	}

	/**
	 * Creates a new scale.
	 * 
	 * @param lowerBound
	 *            the lower bound of the data range.
	 * @param upperBound
	 *            the upper bound of the data range.
	 * @param startAngle
	 *            the angle for the lower bound.
	 * @param extent
	 *            the angular range.
	 * @param majorTickIncrement
	 *            the increment between major tick marks.
	 * @param minorTickCount
	 *            the number of minor tick marks between each major tick mark.
	 */
	public RangedDialScale(double lowerBound, double upperBound, double startAngle, double extent, double majorTickIncrement,
			int minorTickCount) {
		super(lowerBound, upperBound, startAngle, extent, majorTickIncrement, minorTickCount);

		initalizeSubRanges(lowerBound, upperBound);
	}

	/**
	 * Splits the span at its half and three-quarter points. For -20..80 the bands are -20..30,
	 * 30..55 and 55..80.
	 */
	private void initalizeSubRanges(double lowerBound, double upperBound) {
		double range = upperBound - lowerBound;
		double normalMax = lowerBound + range * .5;
		double warningMax = lowerBound + range * .75;

		subRanges[NORMAL][0] = lowerBound;
		subRanges[NORMAL][1] = normalMax;

		subRanges[WARNING][0] = normalMax;
		subRanges[WARNING][1] = warningMax;

		subRanges[CRITICAL][0] = warningMax;
		subRanges[CRITICAL][1] = upperBound;
	}

	/**
	 * Indices outside 0..2 change nothing, though listeners are still notified. Reversed bounds
	 * are swapped, so (1, 80, 60) stores 60..80.
	 */
	public void setSubrange(int range, double low, double high) {
		if (range >= 0 && range < 3) {
			subRanges[range][0] = Math.min(low, high);
			subRanges[range][1] = Math.max(low, high);
		}

		notifyListeners(new DialLayerChangeEvent(this));
	}

	/**
	 * Bands are open at the low end and searched from critical down. A shared edge therefore
	 * belongs to the lower band, and overlaps go to the higher index. With the defaults, 75 is
	 * warning and 0 matches nothing, returning -1.
	 */
	public int getSubrange(double value) {
		for (int index = 2; index >= 0; index--) {
			if (value > subRanges[index][0] && value <= subRanges[index][1]) {
				return index;
			}
		}

		return -1;
	}

	/**
	 * Returns defaultPaint when band colouring is off or the value lies in no band.
	 */
	public Paint getCurrentPaint(double value, Paint defaultPaint) {
		if (useSubrangePaint) {
			int range = getSubrange(value);
			if (range >= 0 && range < subRangePaints.length) {
				return subRangePaints[range];
			}
		}

		return defaultPaint;
	}

	public Paint getSubrangePaint(int range) {
		if (range >= 0 && range < subRangePaints.length) {
			return subRangePaints[range];
		} else {
			return null;
		}
	}

	public void setSubrangePaint(int range, Paint paint) {
		if (range >= 0 && range < subRangePaints.length) {
			subRangePaints[range] = paint;
		}

		notifyListeners(new DialLayerChangeEvent(this));
	}

	public boolean isUseSubrangePaint() {
		return useSubrangePaint;
	}

	public void setUseSubrangePaint(boolean useSubRangePaint) {
		this.useSubrangePaint = useSubRangePaint;
		notifyListeners(new DialLayerChangeEvent(this));
	}

	/**
	 * Band fills here are drawn whatever useSubrangePaint holds, because that flag is read only by
	 * getCurrentPaint.
	 */
	public void draw(Graphics2D g2, DialPlot plot, Rectangle2D frame, Rectangle2D view) {

		double tickRadius = getTickRadius();
		double majorTickLength = getMajorTickLength();
		int minorTickCount = getMinorTickCount();
		double minorTickLength = getMinorTickLength();
		double tickLabelOffset = getTickLabelOffset();
		double lowerBound = getLowerBound();
		double upperBound = getUpperBound();
		double majorTickIncrement = getMajorTickIncrement();
		double startAngle = getStartAngle();
		Rectangle2D arcRect = DialPlot.rectangleByRadius(frame, tickRadius, tickRadius);
		Rectangle2D arcRectMajor = DialPlot.rectangleByRadius(frame, tickRadius - majorTickLength, tickRadius - majorTickLength);
		Rectangle2D arcRectMinor = arcRect;

		if (minorTickCount > 0 && minorTickLength > 0.0) {
			arcRectMinor = DialPlot.rectangleByRadius(frame, tickRadius - minorTickLength, tickRadius - minorTickLength);
		}

		Rectangle2D arcRectForLabels = DialPlot.rectangleByRadius(frame, tickRadius - tickLabelOffset, tickRadius - tickLabelOffset);

		boolean firstLabel = true;
		Arc2D arc = new Arc2D.Double();
		Line2D workingLine = new Line2D.Double();

		int arcType = Arc2D.PIE;

		// fill the sub-range bands between the outer and major tick radii
		Arc2D innerArc = new Arc2D.Double();

		// Each band is clipped to the scale bounds and skipped when it lies wholly outside them.
		// Subtracting the inner pie from the outer pie leaves a ring segment, and a null paint
		// leaves the band unfilled.
		for (int r = 0; r <= 2; r++) {
			double low = subRanges[r][0];
			double high = subRanges[r][1];

			if (low <= upperBound && high >= lowerBound) {
				low = valueToAngle(Math.max(lowerBound, low));
				high = valueToAngle(Math.min(upperBound, high));
				arc.setArc(arcRect, low, high - low, arcType);
				innerArc.setArc(arcRectMajor, low, high - low, arcType);
				Area area = new Area(arc);
				area.subtract(new Area(innerArc));

				Paint paint = subRangePaints[r];
				if (paint != null) {
					g2.setPaint(paint);
					g2.fill(area);
				}
			}
		}

		for (double v = lowerBound; v <= upperBound; v += majorTickIncrement) {

			// draw major tick mark...
			arc.setArc(arcRect, startAngle, valueToAngle(v) - startAngle, arcType);
			// The end point of a pie arc from startAngle to a value's angle is the point at that
			// value on the arc's circle. The same trick on the major, label and minor rectangles
			// gives the other ends.
			Point2D pt0 = arc.getEndPoint();

			arc.setArc(arcRectMajor, startAngle, valueToAngle(v) - startAngle, arcType);
			Point2D pt1 = arc.getEndPoint();

			g2.setPaint(getMajorTickPaint());
			g2.setStroke(getMajorTickStroke());
			workingLine.setLine(pt0, pt1);
			g2.draw(workingLine);

			// draw tick label
			arc.setArc(arcRectForLabels, startAngle, valueToAngle(v) - startAngle, arcType);
			Point2D pt2 = arc.getEndPoint();

			// The first label, at lowerBound, appears only when first tick labels are enabled.
			if (getTickLabelsVisible() && (!firstLabel || getFirstTickLabelVisible())) {
				g2.setPaint(getTickLabelPaint());
				g2.setFont(getTickLabelFont());
				TextUtilities.drawAlignedString(getTickLabelFormatter().format(v), g2, (float) pt2.getX(),
						(float) pt2.getY(), TextAnchor.CENTER);
			}
			firstLabel = false;

			// draw minor tick marks
			if (minorTickCount > 0 && minorTickLength > 0.0) {
				// Divides each major step into minorTickCount+1 parts. A step of 10 with 4 minor
				// ticks places them at +2, +4, +6 and +8, stopping before upperBound.
				double minorTickIncrement = majorTickIncrement / (minorTickCount + 1);
				for (int i = 0; i < minorTickCount; i++) {
					double vv = v + (i + 1) * minorTickIncrement;
					if (vv >= upperBound) {
						break;
					}
					double angle = valueToAngle(vv);
					arc.setArc(arcRect, startAngle, angle - startAngle, arcType);
					pt0 = arc.getEndPoint();
					arc.setArc(arcRectMinor, startAngle, angle - startAngle, arcType);
					Point2D pt3 = arc.getEndPoint();
					g2.setStroke(getMinorTickStroke());
					g2.setPaint(getMinorTickPaint());
					workingLine.setLine(pt0, pt3);
					g2.draw(workingLine);
				}
			}

		}
	}
}
