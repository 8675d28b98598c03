/*
 * Builds a dial gauge gadget from a QDial model using a JFreeChart DialPlot. createComponent wraps
 * a new plot in a ChartPanel stored in dialChart, and configurePlot later reads that plot back, so
 * createComponent must run before configurePlot. configurePlot chooses the frame, scale angles and
 * visible view from the dial type. It then sets the bounds, tick styling, the colored subranges
 * and a pointer. computeMajorTickIncrement divides the value range into a tick count that depends
 * on how wide the scale's sweep is.
 */
package com.sytalin.chart2d.ui.internal.gadgets;

import com.sytalin.chart2d.core.iapi.gadgets.QDial;
import com.dornelix.general.core.iapi.numberformat.NumberFormatWrapper;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.Color;

import javax.swing.JComponent;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.ArcDialFrame;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.StandardDialFrame;

public class DialCanvasObjectUI extends GadgetCanvasObjectUI
{
	/**
	 * Set only by createComponent; configurePlot dereferences it, so it is null until the
	 * component exists.
	 */
	ChartPanel dialChart;
	
	@Override
	public QDial getModel()
	{
		return (QDial)super.getModel();
	}
	
	protected JComponent createComponent() 
	{
		DialPlot plot = new DialPlot(createValueDataset());
		JFreeChart chart = new JFreeChart("", plot);
		
		dialChart = new ChartPanel(chart);
		
		return new GadgetComponent(dialChart);
	}
	
	@Override
	protected void configurePlot()
	{
		QDial model = this.getModel();
		DialPlot dial = (DialPlot)dialChart.getChart().getPlot();

		SubxPaint dialBackground = model.getDialBackgroundColor();
		
		// Compared by identity with the shared transparent constant, so only that exact instance
		// clears the background.
		if(dialBackground == PaintUtilities.cTransparent)
			dial.setBackground(null);
		else
			dial.setBackground(new DialBackground(dialBackground));
		
		dial.setBackgroundPaint(model.getDialBackgroundColor());
		
		RangedDialScale scale = new RangedDialScale();
		
		/*
		 * We will cheat it and assume that the length of the format
		 * is going to be what we want, basically the maximum, assuming
		 * that we are not going to include any other characters.
		 */
		String buffer = new NumberFormatWrapper(model.getNumberFormat()).format(model.getMaximum());
		
		// Worked example: a formatted maximum of "1,000" has length 5, the comma drops it to 4,
		// and labelOffset becomes 0.042 * 4 = 0.168. Only one separator is discounted, and only
		// when it is not at index 0.
		int len = buffer.length();
			
		// Don't count a separator character
		if(buffer.indexOf(',') > 0 || buffer.indexOf('.') > 0)
			len--;
		
		/*
		 * The label offset grows with the label length to leave
		 * room between the tick labels and the ticks.
		 */
		double labelOffset = 0.042 * len, tickRadius = 0.90, needleRadius = 0.80;
		
		/*
		 * Setup overall gage, one that is the circular instrument style, one
		 * where it is sort of pinned to the side like an hour meter, or where it is
		 * split like a tachometer.
		 */
		switch(model.getDialType())
		{
			case Circular:	
				StandardDialFrame dialFrame = new StandardDialFrame();			
				dialFrame.setForegroundPaint(model.getDialFrameColor());
				dial.setDialFrame(dialFrame);
				
				DialCap cap = new DialCap();
				cap.setFillPaint(Color.LIGHT_GRAY);
				cap.setOutlinePaint(model.getDialFrameColor());
				dial.setCap(cap);
				
				// Negative extents sweep clockwise. From 250 degrees, a 320 degree sweep ends at
				// 290 degrees, which leaves a 40 degree gap at the bottom.
				scale.setStartAngle(250D);
				scale.setExtent(-320D);
				
				dial.setView(0, 0, 1.0, 1.0);
				
				break;
	
			case SemiCircular:
			{
				ArcDialFrame arcFrame = new ArcDialFrame();
				arcFrame.setForegroundPaint(model.getDialFrameColor());
				arcFrame.setOuterRadius(0.9D);
				dial.setDialFrame(arcFrame);
	
				scale.setStartAngle(170D);
				scale.setExtent(-160D);
				
				// The scale runs from 170 down to 10 degrees, all above the centre, so only the
				// top 60% of the dial area is shown.
				dial.setView(0, 0, 1.0, 0.60);
	
				break;
			}
	
			case HMeter:
			{
				// This case replaces the length-based labelOffset with a fixed 0.10 and pulls the
				// needle and ticks slightly inward.
				ArcDialFrame arcFrame = new ArcDialFrame(40D, 100D);
				arcFrame.setForegroundPaint(model.getDialFrameColor());
				arcFrame.setOuterRadius(0.9D);
				dial.setDialFrame(arcFrame);
				
				arcFrame.setInnerRadius(0.3D);
				scale.setStartAngle(135D);
				scale.setExtent(-88D);
				
				labelOffset = 0.10D;
				needleRadius = 0.78D;
				tickRadius = 0.85D;
				
				dial.setView(0D, 0D, 1.0D, 0.5D);
	
				break;
			}
	
			case VMeter:
			{
				// The scale spans -15 to 15 degrees around the 3 o'clock direction, and the view
				// starts at x 0.5, so only the right side of the dial is visible.
				ArcDialFrame arcFrame = new ArcDialFrame(-20D, 40D);
				arcFrame.setForegroundPaint(model.getDialFrameColor());
				arcFrame.setOuterRadius(0.9D);
				arcFrame.setInnerRadius(0.5D);
				dial.setDialFrame(arcFrame);
				
				scale.setStartAngle(-15D);
				scale.setExtent(30D);
				
				dial.setView(0.5D, 0.3D, 0.5D, 0.4D);
				
				tickRadius = 0.75D;
				labelOffset = -0.08D;
				
				break;
			}

			// Any other type leaves the frame, view and scale angles as they were.
			default:
				break;
		}
	
		// Now setup the ticks and labels on the dial
		
		double minimum = model.getMinimum(), maximum = model.getMaximum();
		
		// A reversed pair is swapped so the lower bound never exceeds the upper; for example, min
		// 100 and max 0 become 0..100.
		if(maximum < minimum)
		{
			double temp = minimum;
			minimum = maximum;
			maximum = temp;
		}
		
		scale.setLowerBound(minimum);
		scale.setUpperBound(maximum);
		
		if(this.getModel().isShowMinorTicks())
			scale.setMinorTickLength(0.03D);
		else
			scale.setMinorTickLength(0D);

		scale.setTickLabelFont(FontUtilities.getFont(model));
		scale.setTickLabelPaint(model.getForegroundColor());
		scale.setTickLabelFormatter(new NumberFormatWrapper(model.getNumberFormat()));
		// Reads the bounds and extent back from the scale, so it must follow setLowerBound,
		// setUpperBound and the switch's setExtent call.
		scale.setMajorTickIncrement(this.computeMajorTickIncrement(scale));
		scale.setMajorTickPaint(model.getForegroundColor());
		scale.setMinorTickPaint(model.getForegroundColor());
		
		// Make sure to set the subranges
		if(model.isUseNormalRange())
		{
			// Slot 0 holds the normal range, slot 1 the warning range and slot 2 the critical
			// range. A disabled range is reset to the empty span
			// -Double.MAX_VALUE..-Double.MAX_VALUE rather than removed.
			scale.setSubrange(0, model.getNormalRangeMinimum(), model.getNormalRangeMaximum());
			scale.setSubrangePaint(0, model.getNormalRangeColor());
		}
		else
			scale.setSubrange(0, -Double.MAX_VALUE, -Double.MAX_VALUE);
		
		if(model.isUseCriticalRange())
		{
			scale.setSubrange(2, model.getCriticalRangeMinimum(), model.getCriticalRangeMaximum());
			scale.setSubrangePaint(2, model.getCriticalRangeColor());
		}
		else
			scale.setSubrange(2, -Double.MAX_VALUE, -Double.MAX_VALUE);
		
		if(model.isUseWarningRange())
		{
			scale.setSubrange(1, model.getWarningRangeMinimum(), model.getWarningRangeMaximum());
			scale.setSubrangePaint(1, model.getWarningRangeColor());
		}
		else
			scale.setSubrange(1, -Double.MAX_VALUE, -Double.MAX_VALUE);
		
		scale.setTickLabelOffset(labelOffset);
		scale.setTickRadius(tickRadius);
		
		// Uses index 0, so a later configurePlot call replaces this scale instead of adding a
		// second one.
		dial.addScale(0, scale);

		// Clearing dataset 0's pointer first keeps repeated configuration from stacking needles.
		if(dial.getPointerForDataset(0) != null)
			dial.removePointer(0);

		// Now setup the pointer
		if(model.getNeedleStyle() == QDial.NeedleStyle.Standard)
		{
			DialPointer.Pointer pointer = new DialPointer.Pointer();
			pointer.setFillPaint(model.getNeedleFillColor());
			pointer.setOutlinePaint(model.getNeedleOutlineColor());
			pointer.setRadius(needleRadius);
			dial.addPointer(pointer);
		}
		else
		{
			// The pin style uses only the outline color; the needle fill color is ignored.
			DialPointer.Pin pointer = new DialPointer.Pin();
			pointer.setPaint(model.getNeedleOutlineColor());
			pointer.setRadius(needleRadius);
			dial.addPointer(pointer);
		}
	}

	/**
	 * Example: a circular extent of -320 gives 320, above 270, so 10 ticks; a range of 0..100 then
	 * yields an increment of 10. Semicircular (160) gives 5 ticks, and both meters give 4. Equal
	 * bounds yield 0.
	 */
	private double computeMajorTickIncrement(RangedDialScale scale)
	{
		double minimum = scale.getLowerBound(), maximum = scale.getUpperBound();
		
		double range = Math.abs(scale.getExtent());

		int numTicks = 10;
		
		if(range <= 90D)
			numTicks = 4;
		else if(range <= 180D)
			numTicks = 5;
		else if(range <= 270D)
			numTicks = 8;

		return Math.abs((maximum - minimum) / numTicks);
	}
}
