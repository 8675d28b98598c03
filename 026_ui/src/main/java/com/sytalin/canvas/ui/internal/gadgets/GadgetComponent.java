/*
 * Hosts a JFreeChart panel as a transparent, antialiased child that fills this component.
 */
package com.sytalin.canvas.ui.internal.gadgets;

import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import org.jfree.chart.ChartPanel;

public class GadgetComponent extends JComponent {
	private JComponent chart;
	
	public GadgetComponent(ChartPanel chart) {
		this.chart = chart;
		setLayout(new BorderLayout());
		// The chart is made transparent and non-opaque so the canvas shows through, and minimum
		// draw sizes of zero keep it from drawing at a larger size and scaling down.
		chart.setDoubleBuffered(false);
		chart.setBackground(ColorUtilities.cTransparent);
		chart.setOpaque(false);
		chart.setMinimumDrawHeight(0);
		chart.setMinimumDrawWidth(0);
		chart.getChart().setBackgroundPaint(ColorUtilities.cTransparent);
		add(chart, BorderLayout.CENTER);
	}
	
	public JComponent getChart() {
		return chart;
	}
	
	/**
	 * Antialiasing hints are set on the shared graphics before the children, including the chart,
	 * paint.
	 */
	@Override
	protected void paintChildren(Graphics g) {
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paintChildren(g);
	}
}
