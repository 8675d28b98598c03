package com.sytalin.canvas.render.internal.gadgets;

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

/**
 * A dial scale with three coloured sub-ranges (NORMAL, WARNING and CRITICAL). Each one is filled
 * as a ring segment between the tick radius and the inner end of the major ticks.
 */
public class RangedDialScale extends StandardDialScale {
    /**
     * The normal range index.
     */
    public static final int NORMAL = 0;
    
    /**
     * The warning range index.
     */
    public static final int WARNING = 1;
    
    /**
     * The critical range index.
     */
    public static final int CRITICAL = 2;

    /** Storage for the sub-ranges. */
    private double[][] subRanges = new double[][] {
            {0, 50}, {50, 75}, {75, 100}
    };
    
    /* Storage for sub range paints. */
    private Paint[] subRangePaints = {Color.black, Color.yellow, Color.red};
    /**
     * Only getCurrentPaint reads this flag, and draw fills the bands whatever its value.
     */
    private boolean useSubrangePaint = true;
	public RangedDialScale() {
		// Defaults are bounds 0 to 100, a start angle of 175, an extent of -170, an increment of
		// 10 and 4 minor ticks.
		this(0, 100, 175, -170, 10, 4);
	}
	
	/**
	 * Creates a new scale with the specified lower and upper bounds.
	 * 
	 * @param lowerBound  the lower bound.
	 * @param upperBound  the upper bound.
	 * @param startAngle  the starting angle.
	 * @param extent  the arc extent (in degrees).
	 * @param majorTickIncrement  the major tick increment.
	 * @param minorTickCount  the number of minor ticks between major ticks.
	 */
	public RangedDialScale(double lowerBound, double upperBound,
			double startAngle, double extent, double majorTickIncrement, int minorTickCount) {
		super(lowerBound, upperBound, startAngle, extent, majorTickIncrement, minorTickCount);
		// This splits the bounds 50/25/25. For 0 to 200 the ranges are 0 to 100, 100 to 150 and
		// 150 to 200. Later bound changes do not re-split them.
		initalizeSubRanges(lowerBound, upperBound);
	}

	private void initalizeSubRanges(double lowerBound, double upperBound) {
		double range = upperBound - lowerBound;
		double v50 = lowerBound + (range * .5);
		double v75 = lowerBound + (range * .75);
		subRanges[NORMAL][0] = lowerBound;
		subRanges[NORMAL][1] = v50;
		subRanges[WARNING][0] = v50;
		subRanges[WARNING][1] = v75;
		subRanges[CRITICAL][0] = v75;
		subRanges[CRITICAL][1] = upperBound;
	}

	/**
     * Configures one of the sub-ranges.
     * 
     * @param index  the index (0 to 2).
     * @param lower  the lower bound.
     * @param upper  the upper bound.
     */
    public void setSubrange(int index, double lower, double upper) {
        // An index outside 0 to 2 is ignored, but listeners are still notified. Bounds given in
        // reverse order are swapped.
        if (index >= 0 && index < 3) {
            subRanges[index][0] = Math.min(lower, upper);
            subRanges[index][1] = Math.max(lower, upper);
        }
        notifyListeners(new DialLayerChangeEvent(this));
    }

    /**
     * Returns the sub-range that contains the specified value.  Note that the
     * starting value for each range is not included, and the ending value 
     * is included.
     * 
     * @param value  the value.
     * 
     * @return The sub-range index or -1. 
     */
    public int getSubrange(double value) {
    	// CRITICAL is tested first, so where ranges overlap the higher index wins. With the
    	// defaults, 50 is NORMAL, 0 matches nothing, and the method returns -1.
    	for(int i = CRITICAL; i >= NORMAL; i--) {
    		if(value > subRanges[i][0] && value <= subRanges[i][1])
    			return i;
    	}
        return -1;
    }
    
    public Paint getCurrentPaint(double value, Paint defaultPaint) {
    	if(useSubrangePaint) {
	    	int range = getSubrange(value);
	    	// A value outside every range, giving -1, falls through to the default paint.
	    	if(range >= 0 && range < subRangePaints.length)
	    		return subRangePaints[range];
    	} 
    	return defaultPaint;
    }
    
    /**
     * Returns the paint for the specified sub-range.
     * 
     * @param index  the index (0 to 2).
     * 
     * @return The paint (possibly <code>null</code>). 
     */
    public Paint getSubrangePaint(int index) {
        if (index >= 0 && index < subRangePaints.length) {
            return subRangePaints[index];
        }
        else {
            return null;
        }
    }
    
    /**
     * Sets the paint for a sub-range.
     * 
     * @param index  the sub-range index (0 to 2).
     * @param paint  the paint (<code>null</code> permitted).
     */
    public void setSubrangePaint(int index, Paint paint) {
        if (index >= 0 && index < subRangePaints.length) {
            subRangePaints[index] = paint;
        }
        notifyListeners(new DialLayerChangeEvent(this));    
    }

    /**
     * Returns the flag that controls whether or not the sub-range paints are 
     * used.  If this flag is <code>true</code> then the sub-range paints will 
     * be used.  If the flag is <code>false</code>, the default paint
     * will be used.
     * 
     * @return A boolean.
     */
    public boolean isUseSubrangePaint() {
        return this.useSubrangePaint;
    }
    
    /**
     * Sets the flag that controls whether or not the sub-range paints are 
     * used, and sends a {@link DialLayerChangeEvent} to all registered
     * listeners.
     * 
     * @param use  the new flag value.
     */
    public void setUseSubrangePaint(boolean use) {
        this.useSubrangePaint = use;        
        notifyListeners(new DialLayerChangeEvent(this));   
    }

	@Override
	public void draw(Graphics2D g2, DialPlot plot, Rectangle2D frame, Rectangle2D view) {		
        double tickRadius 		= getTickRadius();
        double majorTickLength 	= getMajorTickLength();
        int minorTickCount 		= getMinorTickCount();
        double minorTickLength 	= getMinorTickLength();
        double tickLabelOffset 	= getTickLabelOffset();
        double lowerBound 		= getLowerBound();
        double upperBound 		= getUpperBound();
        double majorTickIncrement = getMajorTickIncrement();
        double startAngle 		= getStartAngle();

        // Radii are fractions of the frame. Labels sit at tickRadius minus the offset, so a
        // negative offset puts them outside the tick circle.
        Rectangle2D arcRect = DialPlot.rectangleByRadius(frame, tickRadius, 
                tickRadius);
        Rectangle2D arcRectMajor = DialPlot.rectangleByRadius(frame, 
                tickRadius - majorTickLength, tickRadius - majorTickLength);
        Rectangle2D arcRectMinor = arcRect;
        // Without minor ticks, arcRectMinor stays equal to arcRect and is never drawn.
        if (minorTickCount > 0 && minorTickLength > 0.0) {
            arcRectMinor = DialPlot.rectangleByRadius(frame, 
                    tickRadius - minorTickLength, tickRadius - minorTickLength);
        }
        Rectangle2D arcRectForLabels = DialPlot.rectangleByRadius(frame, 
                tickRadius - tickLabelOffset, tickRadius - tickLabelOffset);

        boolean firstLabel = true;  
        
        Arc2D arc = new Arc2D.Double();
        Line2D workingLine = new Line2D.Double();
        int arctype = Arc2D.PIE;

        Arc2D arc2 = new Arc2D.Double();
        for(int i = 0; i <= 2; i++) {
        	double low;
        	double high;
        	low = subRanges[i][0];
        	high = subRanges[i][1];
        	// Only ranges that overlap the bounds are drawn, clipped to the bounds. The ring is
        	// the outer pie minus the inner pie.
        	if(low <= upperBound && high >= lowerBound) {
        		low = valueToAngle(Math.max(lowerBound, low));
        		high = valueToAngle(Math.min(upperBound, high));
            	arc.setArc(arcRect, low, high - low, arctype);
            	arc2.setArc(arcRectMajor, low, high - low, arctype);
            	Area area = new Area(arc);
            	area.subtract(new Area(arc2));
            	Paint paint = subRangePaints[i];
            	// A null paint leaves that band unpainted.
            	if(paint != null) {
            		g2.setPaint(paint);
            		g2.fill(area);
            	}
        	}
        }
                
        // The increment must be greater than zero, or this loop never ends.
        for (double v = lowerBound; v <= upperBound; 
                v = v + majorTickIncrement) {
            // Each tick end is the end point of an arc from the start angle to the value's angle,
            // taken on the outer and inner radius.
            arc.setArc(arcRect, startAngle, valueToAngle(v) - startAngle,
                    arctype);
            Point2D pt0 = arc.getEndPoint();
            arc.setArc(arcRectMajor, startAngle, valueToAngle(v) - startAngle, 
                    arctype);
            Point2D pt1 = arc.getEndPoint();
            g2.setPaint(getMajorTickPaint());
            g2.setStroke(getMajorTickStroke());
            workingLine.setLine(pt0, pt1);
            g2.draw(workingLine);

            // draw the tick labels
            arc.setArc(arcRectForLabels, startAngle, 
                    valueToAngle(v) - startAngle, arctype);
            Point2D pt2 = arc.getEndPoint();
            // The label at the lower bound is drawn only when the first tick label is set visible.
            if (getTickLabelsVisible() && (!firstLabel 
                    || getFirstTickLabelVisible())) {
                g2.setPaint(getTickLabelPaint());
                g2.setFont(getTickLabelFont());
                TextUtilities.drawAlignedString(
                        getTickLabelFormatter().format(v), g2, 
                        (float) pt2.getX(), (float) pt2.getY(), TextAnchor.CENTER);
            }
            firstLabel = false;

            if (minorTickCount > 0 && minorTickLength > 0.0) {
                // draw the minor ticks
                double minorTickIncrement = majorTickIncrement 
                    / (minorTickCount + 1);
                for (int i = 0; i < minorTickCount; i++) {
                    double vv = v + (i + 1) * minorTickIncrement;
                    // Minor ticks stop before the upper bound, so none is drawn beyond the last
                    // major tick.
                    if (vv >= upperBound) {
                        break;
                    }
                    double angle = valueToAngle(vv);
                    arc.setArc(arcRect, startAngle, angle - startAngle, arctype);
                    pt0 = arc.getEndPoint();
                    arc.setArc(arcRectMinor, startAngle, angle - startAngle, 
                            arctype);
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
