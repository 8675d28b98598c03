/*
 * Hosts a JFreeChart ChartPanel as the only, centred child, made transparent and unbuffered so the
 * canvas background shows through. Antialiasing is switched on for everything the panel paints.
 */
package com.sytalin.chart2d.ui.internal.gadgets;

import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import org.jfree.chart.ChartPanel;

public class GadgetComponent extends JComponent {
	private JComponent chart;

	public GadgetComponent(final ChartPanel chart) {
		this.chart = chart;
		setLayout(new BorderLayout());

		chart.setDoubleBuffered(false);
		chart.setBackground(ColorUtilities.cTransparent);
		chart.setOpaque(false);
		// Zero minimum draw sizes make ChartPanel draw the chart at the component's real size
		// instead of scaling down a larger drawing.
		chart.setMinimumDrawHeight(0);
		chart.setMinimumDrawWidth(0);
		chart.getChart().setBackgroundPaint(ColorUtilities.cTransparent);
		add(chart, BorderLayout.CENTER);
	}

	public JComponent getChart() {
		return chart;
	}

	protected void paintChildren(Graphics g) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		super.paintChildren(g);
	}
}
