/*
 * Renders a gadget canvas object by wrapping its numeric value in a single-value dataset, asking
 * the subclass for a configured JFreeChart plot through createPlot, and drawing the resulting
 * chart into the object's bounds with antialiasing on.
 */
package com.sytalin.canvas.render.internal.gadgets;

import com.sytalin.canvas.core.iapi.gadgets.QGadget;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.canvas.render.iapi.BasicComponentWrapperRenderer;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.Plot;
import org.jfree.data.general.DefaultValueDataset;

public abstract class AbstractGadgetRenderer extends BasicComponentWrapperRenderer {

	@Override
	protected void renderComponent(Graphics2D g,
			XComponentModelCanvasObject canvasObject,
			XAnonymousPropertyStore renderProperties) {
		// Callers must pass a QGadget; any other canvas object fails this cast with a
		// ClassCastException. The model's current number becomes the dataset's only value, which
		// the plot built below displays.
		QGadget model = (QGadget) canvasObject;
		DefaultValueDataset valueDataset = new DefaultValueDataset();
		valueDataset.setValue(model.getValue().getNumberValue());
		
		Plot plot = createPlot(valueDataset, model);
		JFreeChart chart = new JFreeChart("", plot);
		// A null background paint keeps the chart from filling a backdrop of its own, so whatever
		// was painted underneath stays visible.
		chart.setBackgroundPaint(null);
		// These hints stay set on g after this method returns.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		ChartRenderingInfo info = new ChartRenderingInfo();
		
		chart.draw(g, model.getObjectBounds(), info);
		
	}
	
	protected abstract Plot createPlot(DefaultValueDataset dataSet, QGadget model);

	@Override
	public boolean canRenderComponent() {
		return true;
	}

}
