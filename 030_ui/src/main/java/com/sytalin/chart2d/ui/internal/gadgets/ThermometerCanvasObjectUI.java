/*
 * Draws a thermometer gadget with a JFreeChart ThermometerPlot wrapped in a GadgetComponent,
 * painting its own rounded background and border. createComponent builds the plot on the shared
 * value dataset and keeps its chart panel. configurePlot depends on that panel. Whenever the base
 * class asks, it copies bounds, fonts, the number format, value placement and the three coloured
 * bands from the model into the plot.
 */
package com.sytalin.chart2d.ui.internal.gadgets;

import com.sytalin.chart2d.core.iapi.gadgets.QThermometer;
import com.dornelix.general.core.iapi.numberformat.NumberFormatWrapper;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.LineUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;
import java.text.NumberFormat;

import javax.swing.JComponent;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.ThermometerPlot;

public class ThermometerCanvasObjectUI extends GadgetCanvasObjectUI {
	ChartPanel thermometerComponent;

	public QThermometer getModel() {
		return (QThermometer) super.getModel();
	}

	/**
	 * Corner arcs are a quarter of the shorter side, so 200 by 80 bounds give 20. The border is
	 * stroked unless the line colour is null or the pattern is no line, and the background image
	 * is painted into the same shape last.
	 */
	protected void paintBackground(Graphics2D g) {
		QThermometer thermometer = getModel();
		SubxRectangle rect = thermometer.getObjectBounds();
		SubxPaint bg = thermometer.getBackgroundColor();

		double arc = Math.min(rect.width / 4.0, rect.height / 4.0);
		RoundRectangle2D shape = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, arc, arc);
		if (bg != null) {
			bg.fill(g, shape);
		}

		Color border = thermometer.getLineColor();
		if (border != null && !XLineStyle.LinePattern.cNoLine.equals(thermometer.getLinePattern())) {
			g.setStroke(LineUtilities.getStroke(thermometer));
			g.setPaint(border);
			g.draw(shape);
		}

		// Draw a background image
		IHasBackgroundImage.Single imageSource = (IHasBackgroundImage.Single) thermometer.getInterface(IHasBackgroundImage.Single.class);
		if (imageSource != null && imageSource.getBackgroundImage() != null) {
			paintBackgroundImage(g, shape, imageSource);
		}
	}

	protected void paintBorder(Graphics2D g) {
		// We have to override this because the border flag wants to draw the
		// rectangular border
	}

	/**
	 * The bulb radius of 10, column radius of 6, zero gap, no units and left-hand axis are fixed
	 * here, and configurePlot never changes them.
	 */
	protected JComponent createComponent() {
		ThermometerPlot thermometer = new ThermometerPlot(createValueDataset());
		thermometer.setBulbRadius(10);
		thermometer.setColumnRadius(6);
		thermometer.setGap(0);
		thermometer.setUnits(ThermometerPlot.UNITS_NONE);
		thermometer.setAxisLocation(ThermometerPlot.LEFT);
		thermometer.setOutlineVisible(false);
		thermometer.setThermometerPaint(Color.GRAY);

		JFreeChart chart = new JFreeChart("", thermometer);
		chart.setBorderVisible(false);

		thermometerComponent = new ChartPanel(chart);

		return new GadgetComponent(thermometerComponent);
	}

	protected void configurePlot() {

		QThermometer model = getModel();
		ThermometerPlot thermometer = (ThermometerPlot) thermometerComponent.getChart().getPlot();

		thermometer.setMercuryPaint(model.getMercuryColor());
		// With band colouring on, the mercury takes the colour of the band its value falls in;
		// otherwise the mercury colour set above applies.
		thermometer.setUseSubrangePaint(model.isUseRangeColors());

		double min = model.getMinimum();
		double max = model.getMaximum();
		// Reordered so setRange always receives ascending bounds, so a model minimum of 100 and
		// maximum of 0 become the range 0..100.
		if (max < min) {
			double t = min;
			min = max;
			max = t;
		}

		thermometer.setRange(min, max);

		Font font = FontUtilities.getFont(model);
		Color foreground = model.getForegroundColor();
		// One formatter serves both the bulb value and the axis labels, so both follow the model's
		// number format.
		NumberFormat formatter = new NumberFormatWrapper(model.getNumberFormat());

		thermometer.setBackgroundPaint(model.getBackgroundColor());
		thermometer.setValueFont(font);
		thermometer.setValuePaint(foreground);

		if (model.isShowValueInBulb()) {
			thermometer.setValueLocation(ThermometerPlot.BULB);
		} else {
			thermometer.setValueLocation(ThermometerPlot.NONE);
		}

		thermometer.setValueFormat(formatter);

		ValueAxis axis = thermometer.getRangeAxis();
		axis.setTickLabelFont(font);
		axis.setTickLabelPaint(foreground);
		((NumberAxis) axis).setNumberFormatOverride(formatter);
		axis.setUseRotatedTickLabels(false);
		axis.setAutoRange(true);

		// A disabled band gets the empty range -Double.MAX_VALUE..-Double.MAX_VALUE at the very
		// bottom of the double range, so no ordinary value selects it. Its colour is left as it
		// was.
		if (model.isUseNormalRange()) {
			thermometer.setSubrangeInfo(ThermometerPlot.NORMAL, model.getNormalRangeMinimum(), model.getNormalRangeMaximum());
			thermometer.setSubrangePaint(ThermometerPlot.NORMAL, model.getNormalRangeColor());
		} else {
			thermometer.setSubrangeInfo(ThermometerPlot.NORMAL, -Double.MAX_VALUE, -Double.MAX_VALUE);
		}

		if (model.isUseCriticalRange()) {
			thermometer.setSubrangeInfo(ThermometerPlot.CRITICAL, model.getCriticalRangeMinimum(), model.getCriticalRangeMaximum());
			thermometer.setSubrangePaint(ThermometerPlot.CRITICAL, model.getCriticalRangeColor());
		} else {
			thermometer.setSubrangeInfo(ThermometerPlot.CRITICAL, -Double.MAX_VALUE, -Double.MAX_VALUE);
		}

		if (model.isUseWarningRange()) {
			thermometer.setSubrangeInfo(ThermometerPlot.WARNING, model.getWarningRangeMinimum(), model.getWarningRangeMaximum());
			thermometer.setSubrangePaint(ThermometerPlot.WARNING, model.getWarningRangeColor());
		} else {
			thermometer.setSubrangeInfo(ThermometerPlot.WARNING, -Double.MAX_VALUE, -Double.MAX_VALUE);
		}

	}
}
