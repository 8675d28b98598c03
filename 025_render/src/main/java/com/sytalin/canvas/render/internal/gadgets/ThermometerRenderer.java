/*
 * Draws a QThermometer as a JFreeChart ThermometerPlot over a rounded panel. createPlot builds the
 * plot, and configure copies fixed geometry plus the model's colors, bounds, font, number format
 * and up to three colored ranges onto it. The inherited renderComponent then draws the plot inside
 * the object bounds. paintBackground fills and outlines a rounded rectangle and overlays any
 * background image, and paintBorder draws nothing.
 */
package com.sytalin.canvas.render.internal.gadgets;

import com.sytalin.canvas.core.iapi.gadgets.QGadget;
import com.sytalin.canvas.core.iapi.gadgets.QThermometer;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.numberformat.NumberFormatWrapper;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.LineUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;
import java.text.NumberFormat;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.ThermometerPlot;
import org.jfree.data.general.DefaultValueDataset;

public class ThermometerRenderer extends AbstractGadgetRenderer {

	@Override
	protected Plot createPlot(DefaultValueDataset valueDataset, QGadget gadget) {
		ThermometerPlot thermometer = new ThermometerPlot(valueDataset);
		configure((QThermometer)gadget, thermometer);
		return thermometer;
	}
	
	private void configure(QThermometer model, ThermometerPlot thermometer) {
		// The bulb and column sizes and the zero gap are fixed values, not taken from the model.
		thermometer.setBulbRadius(10);
        thermometer.setColumnRadius(6);
        thermometer.setGap(0);
        thermometer.setUnits(ThermometerPlot.UNITS_NONE);
        thermometer.setAxisLocation(ThermometerPlot.LEFT);
		thermometer.setOutlineVisible(false);
		thermometer.setThermometerPaint(Color.GRAY);
		thermometer.setMercuryPaint(model.getMercuryColor());
		thermometer.setUseSubrangePaint(model.isUseRangeColors());
		double min = model.getMinimum();
		double max = model.getMaximum();
		// Swapping keeps the range ordered when the model stores the bounds reversed.
		if(max < min) {
			double t = min;
			min = max;
			max = t;
		}
		thermometer.setRange(min, max);
		Font font = FontUtilities.getFont(model);
		Color foreground = model.getForegroundColor();
		// One formatter instance serves both the bulb value and the axis tick labels, so both
		// format numbers the same way.
		NumberFormat formatter = new NumberFormatWrapper(model.getNumberFormat());
		thermometer.setBackgroundPaint(model.getBackgroundColor());
		thermometer.setValueFont(font);
		thermometer.setValuePaint(foreground);
		// The value text appears inside the bulb only when the model asks for it; otherwise no
		// value text is shown.
		if(model.isShowValueInBulb())
			thermometer.setValueLocation(ThermometerPlot.BULB);
		else
			thermometer.setValueLocation(ThermometerPlot.NONE);
		thermometer.setValueFormat(formatter);
				
        // set the axis
        ValueAxis axis = thermometer.getRangeAxis();
        axis.setTickLabelFont(font);
        axis.setTickLabelPaint(foreground);
        ((NumberAxis)axis).setNumberFormatOverride(formatter);
		axis.setVerticalTickLabels(false);
		axis.setAutoRange(true);
		
		// Each of the three ranges is set independently. A disabled range collapses to a single
		// point at -Double.MAX_VALUE, so it covers no value inside the thermometer's bounds.
		if(model.isUseNormalRange()) {
			thermometer.setSubrangeInfo(ThermometerPlot.NORMAL, model.getNormalRangeMinimum(), model.getNormalRangeMaximum());
			thermometer.setSubrangePaint(ThermometerPlot.NORMAL, model.getNormalRangeColor());
		} else
			thermometer.setSubrangeInfo(ThermometerPlot.NORMAL, -Double.MAX_VALUE, -Double.MAX_VALUE);
		if(model.isUseCriticalRange()) {
			thermometer.setSubrangeInfo(ThermometerPlot.CRITICAL, model.getCriticalRangeMinimum(), model.getCriticalRangeMaximum());
			thermometer.setSubrangePaint(ThermometerPlot.CRITICAL, model.getCriticalRangeColor());
		} else
			thermometer.setSubrangeInfo(ThermometerPlot.CRITICAL, -Double.MAX_VALUE, -Double.MAX_VALUE);
		if(model.isUseWarningRange()) {
			thermometer.setSubrangeInfo(ThermometerPlot.WARNING, model.getWarningRangeMinimum(), model.getWarningRangeMaximum());
			thermometer.setSubrangePaint(ThermometerPlot.WARNING, model.getWarningRangeColor());
		} else
			thermometer.setSubrangeInfo(ThermometerPlot.WARNING, -Double.MAX_VALUE, -Double.MAX_VALUE);
	}
	
	@Override
    protected void paintBackground(Graphics2D g,
			XComponentModelCanvasObject canvasObject) {
		QThermometer thermometer = (QThermometer)canvasObject;
		SubxRectangle rect = thermometer.getObjectBounds();
		SubxPaint bg = thermometer.getBackgroundColor();
		
		// The corner arc is a quarter of the shorter side; for example, an 80 by 200 box gets
		// 20-unit corners.
		double arc = Math.min(rect.width/4.0, rect.height/4.0);
		RoundRectangle2D shape = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, arc, arc);
		// A null background color leaves the panel unfilled, but the outline and the image are
		// still drawn.
		if(bg != null) {
			bg.fill(g,shape);
		}
		
		Color border = thermometer.getLineColor();
		// The outline is drawn only when there is a line color and the pattern is not cNoLine. It
		// uses the stroke derived from the model's line settings.
		if(border != null && !XLineStyle.LinePattern.cNoLine.equals(thermometer.getLinePattern())) {
		    g.setStroke(LineUtilities.getStroke(thermometer));
			g.setPaint(border);
			g.draw(shape);
		}
		
        // The image is painted only when the model exposes the single-image interface and has an
        // image set. It is given the rounded shape and the object's bounds.
        IHasBackgroundImage.Single imageSource = thermometer.getInterface(IHasBackgroundImage.Single.class);
        if(imageSource != null) {
        	if(imageSource.getBackgroundImage() != null) {
        		paintBackgroundImage(g, shape, imageSource, canvasObject.getObjectBounds().getBounds());
        	}
        }
	}
	
	/**
	 * Overridden to draw nothing, because paintBackground already draws the outline along the
	 * rounded shape.
	 */
	protected void paintBorder(Graphics2D g,
			XComponentModelCanvasObject canvasObject) {
		//do nothing
	}
}
