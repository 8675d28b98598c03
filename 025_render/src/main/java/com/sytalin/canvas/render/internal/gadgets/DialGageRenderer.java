/*
 * Builds a JFreeChart DialPlot for a QDial model: createPlot wraps the dataset in a plot, and
 * configure sets the frame, scale, colored ranges and needle from the model. The dial type picks
 * the frame shape, start angle, sweep and view window. It may also override the default label
 * offset and radii that the later scale and needle setup read. The scale is a RangedDialScale, and
 * its bounds and extent must be set before computeMajorTickIncrement reads them back.
 */
package com.sytalin.canvas.render.internal.gadgets;

import com.sytalin.canvas.core.iapi.gadgets.QDial;
import com.sytalin.canvas.core.iapi.gadgets.QGadget;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.numberformat.NumberFormatWrapper;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.Color;

import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.dial.ArcDialFrame;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.data.general.DefaultValueDataset;

public class DialGageRenderer extends AbstractGadgetRenderer {

	@Override
	protected Plot createPlot(DefaultValueDataset valueDataset,QGadget gadget) {
		DialPlot plot = new DialPlot(valueDataset);
		configure((QDial)gadget, plot);
		return plot;
	}
	
	protected void configure(QDial model, DialPlot dial) {
		
		SubxPaint dialBackground = model.getDialBackgroundColor();
		// This is an identity comparison with the shared transparent constant, so only that exact
		// instance drops the dial background layer.
		if(dialBackground == PaintUtilities.cTransparent)
			dial.setBackground(null);
		else
			dial.setBackground(new DialBackground(dialBackground));
		dial.setBackgroundPaint(model.getDialBackgroundColor());
		
		RangedDialScale scale;
		scale = new RangedDialScale();
		
		//when rendered, some of the labels run off the end.
		//So figure out how many digits the max has and adjust the label offset. 
		String string = new NumberFormatWrapper(model.getNumberFormat()).format(model.getMaximum());
		
		// The label offset grows with the character count of the formatted maximum, minus one if
		// it holds a comma or a period. For example, "1,000" gives 5-1=4 and an offset of .168.
		// Only one character is subtracted even when several separators appear.
		int len = string.length();
		if(string.indexOf(',') >= 0 || string.indexOf('.') >= 0)
			len--;
		double labelOffset = .042 * len;
		double tickRadius = .9;
		double needleRadius = .80;
		
		// There is no default branch: an unlisted dial type sets no frame here and keeps the
		// scale's constructor angles of 175 and -170.
		switch(model.getDialType()) {
		case Circular:
			StandardDialFrame frame = new StandardDialFrame();
			frame.setForegroundPaint(model.getDialFrameColor());
			dial.setDialFrame(frame);
			DialCap cap = new DialCap();
			cap.setFillPaint(Color.LIGHT_GRAY);
			cap.setOutlinePaint(model.getDialFrameColor());
			dial.setCap(cap);
			
			scale.setStartAngle(250);
			// The negative extent sweeps clockwise from 250 degrees through 320 degrees, leaving a
			// 40 degree gap centered at the bottom.
			scale.setExtent(-320);
			dial.setView(0,0,1,1);
			break;
		case SemiCircular:
			ArcDialFrame arcframe = new ArcDialFrame();
			arcframe.setForegroundPaint(model.getDialFrameColor());
			arcframe.setOuterRadius(.9);
			dial.setDialFrame(arcframe);
			
			scale.setStartAngle(170);
			scale.setExtent(-160);
			dial.setView(0,0,1,.6);
			
			break;
		case HMeter:
			ArcDialFrame arcframe1 = new ArcDialFrame(40,100);
			arcframe1.setForegroundPaint(model.getDialFrameColor());
			arcframe1.setOuterRadius(.9);
			dial.setDialFrame(arcframe1);
			arcframe1.setInnerRadius(.3);
			
			scale.setStartAngle(135);
			scale.setExtent(-88);
			// The horizontal meter replaces the length-based label offset with a fixed one and
			// pulls the ticks and needle inward.
			labelOffset = .10;
			
			needleRadius = .78;
			tickRadius = .85;
			dial.setView(0,0,1,.5);
			break;
		case VMeter:
			ArcDialFrame arcframe2 = new ArcDialFrame(-20,40);
			arcframe2.setForegroundPaint(model.getDialFrameColor());
			arcframe2.setOuterRadius(.9);
			arcframe2.setInnerRadius(.5);
			dial.setDialFrame(arcframe2);
			
			scale.setStartAngle(-15);
			scale.setExtent(30);
			dial.setView(.5,.3,.5,.4);
			
			tickRadius = .75;
			// A negative offset places the labels outside the tick circle, because
			// RangedDialScale.draw puts them at tickRadius minus the offset.
			labelOffset = -.08;
			
			break;
		}
		
		
		
		double min = model.getMinimum();
		double max = model.getMaximum();
		// Swapping guarantees lower bound <= upper bound even when the model stores them reversed.
		if(max < min) {
			double t = min;
			min = max;
			max = t;
		}
		
		scale.setLowerBound(min);
		scale.setUpperBound(max);
		if(model.isShowMinorTicks())
			scale.setMinorTickLength(.03);
		else
			scale.setMinorTickLength(0);
		scale.setTickLabelFont(FontUtilities.getFont(model));
		scale.setTickLabelPaint(model.getForegroundColor());
		
		scale.setTickLabelFormatter(new NumberFormatWrapper(model.getNumberFormat()));
				
		// This must follow the bound and extent setup above, because computeMajorTickIncrement
		// reads those values back from the scale.
		scale.setMajorTickIncrement(computeMajorTickIncrement(scale));
		scale.setMajorTickPaint(model.getForegroundColor());
		scale.setMinorTickPaint(model.getForegroundColor());
		if(model.isUseNormalRange()) {
			scale.setSubrange(RangedDialScale.NORMAL, model.getNormalRangeMinimum(), model.getNormalRangeMaximum());
			scale.setSubrangePaint(RangedDialScale.NORMAL, model.getNormalRangeColor());
		} else
			scale.setSubrange(RangedDialScale.NORMAL, -Double.MAX_VALUE, -Double.MAX_VALUE);
		if(model.isUseCriticalRange()) {
			scale.setSubrange(RangedDialScale.CRITICAL, model.getCriticalRangeMinimum(), model.getCriticalRangeMaximum());
			scale.setSubrangePaint(RangedDialScale.CRITICAL, model.getCriticalRangeColor());
		} else
			scale.setSubrange(RangedDialScale.CRITICAL, -Double.MAX_VALUE, -Double.MAX_VALUE);
		if(model.isUseWarningRange()) {
			scale.setSubrange(RangedDialScale.WARNING, model.getWarningRangeMinimum(), model.getWarningRangeMaximum());
			scale.setSubrangePaint(RangedDialScale.WARNING, model.getWarningRangeColor());
		} else
			scale.setSubrange(RangedDialScale.WARNING, -Double.MAX_VALUE, -Double.MAX_VALUE);
		
		scale.setTickLabelOffset(labelOffset);
		scale.setTickRadius(tickRadius);
		
		dial.addScale(0, scale);
		
		// Removes any needle already bound to dataset 0, so the pointer added below is the only
		// one.
		DialPointer existing = dial.getPointerForDataset(0);
		if(existing != null)
			dial.removePointer(existing);
		
		// The Standard style draws a filled pointer with separate fill and outline paints; every
		// other style draws a thin pin in the outline color.
		if(model.getNeedleStyle() == QDial.NeedleStyle.Standard) {
			DialPointer.Pointer pointer = new DialPointer.Pointer();
			pointer.setFillPaint(model.getNeedleFillColor());
			pointer.setOutlinePaint(model.getNeedleOutlineColor());
			
			pointer.setRadius(needleRadius);
			dial.addPointer(pointer);
		} else {
			DialPointer.Pin pointer = new DialPointer.Pin();
			pointer.setPaint(model.getNeedleOutlineColor());
			pointer.setRadius(needleRadius);
			dial.addPointer(pointer);
		}
	}
	
	/**
	 * Picks the number of major intervals from the absolute sweep: up to 90 degrees gives 4, up to
	 * 180 gives 5, up to 270 gives 8, and anything larger gives 10. For example, a circular dial
	 * (320) from 0 to 100 yields an increment of 10, and a semicircular one (160) yields 20. Equal
	 * bounds give 0, which is replaced by .1 so the tick loop still advances.
	 */
	private double computeMajorTickIncrement(RangedDialScale scale) {
		double min = scale.getLowerBound();
		double max = scale.getUpperBound();
		double range = Math.abs(scale.getExtent());
		int numTicks = 10;
		if(range <= 90)
			numTicks = 4;
		else
		if(range <= 180)
			numTicks = 5;
		else
		if(range <= 270)
			numTicks = 8;
		double incr = Math.abs((max - min) / (double)numTicks);
		return incr > 0 ? incr : .1;
	}

}
