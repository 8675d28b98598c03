/*
 * Renders a chart-grid view into a caller's image without showing it on screen. The source returns
 * a renderer only for chart-grid views. The renderer builds a component with the chart in the
 * center and, depending on the chart's legend layout, a print legend on the east or south edge. It
 * puts that component in a dialog made visible at a far off-screen position and paints it into a
 * supplied image on each render call. render resizes the dialog to the requested bounds before
 * painting, and dispose unhooks the chart and legend and releases the dialog.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chart.core.api.IHasLegendLayout;
import com.sytalin.chart.core.api.IHasLegendLayout.LegendLayout;
import com.sytalin.chart.ui.iapi.QChartLegendComponent;
import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.general.ImageRenderer;
import com.sytalin.core.iapi.general.ImageRendererSource;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class ChartRendererSource implements ImageRendererSource
{
	/**
	 * Initial dialog size; render replaces it with the size of each requested bounds.
	 */
	private static final Dimension sDefaultSize = new Dimension(600, 400);


	public ImageRenderer getViewImageRenderer(QDocumentView viewToRender)
	{
		// Any other view type gives null, so callers must handle a null renderer.
		if (viewToRender instanceof QChartGridView)
			return new UIChartRenderer((QChartGridView)viewToRender);
		return null;
	}

	public static class UIChartRenderer implements ImageRenderer
	{
		JDialog frame;
		ChartGridComponent chartComponent = new ChartGridComponent(true);
		QChartLegendComponent legend;
		IHasLegendLayout.LegendLayout layout;

		/**
		 * JComponent is abstract, so an empty anonymous subclass is the way to get a plain
		 * container instance.
		 */
		JComponent component = new JComponent()
		{

		};

		public UIChartRenderer(final QChartGridView view)
		{
			// BorderLayout places the chart and legend, then this subclass recenters the legend
			// along its edge.
			component.setLayout(new LegendBorderLayout());
		    component.add(chartComponent, BorderLayout.CENTER);

		    // wire the chart with the session's security checks suspended
			CurrentSession.performInsecurely(new VoidOperation()
			{
				public void execute()
				{
					chartComponent.wire(view.getChartGrid());
					view.getChartGrid().getProjection().setHideCategoryTiles(true);
					chartComponent.getMatrixGrid().setScrollable(false);
					chartComponent.getMatrixGrid().setPaintOutline(false);
				};
			});

		    // A layout other than vertical or horizontal leaves legend null, so the chart fills
		    // the whole component and the layout's legend pass does nothing.
		    layout = chartComponent.getChartGrid().getChartDefinition().getChartLegend().getLegendLayout();
			if (layout == LegendLayout.cLegendVerticalLayout)
			{
				legend = QChartLegendComponent.cFactory.createPrintComponent(QChartLegendComponent.LegendComponentLayout.Vertical);
				legend.setChartOwner(chartComponent);
				component.add(legend.getComponent(), BorderLayout.EAST);
			}
			else
			if (layout == LegendLayout.cLegendHorizontalLayout)
			{
				legend = QChartLegendComponent.cFactory.createPrintComponent(QChartLegendComponent.LegendComponentLayout.Horizontal);
				legend.setChartOwner(chartComponent);
				component.add(legend.getComponent(), BorderLayout.SOUTH);
			}
			frame = new JDialog();
			frame.setContentPane(component);
			frame.setSize(sDefaultSize);
			frame.validate();
			// The chart stays hidden until render shows it, so the off-screen dialog does not
			// paint it before it is needed.
			chartComponent.setVisible(false);
			frame.setLocation(-10000,-10000);
			frame.setVisible(true);
		}

		/**
		 * The dialog is resized and revalidated first so the layout matches the bounds. The
		 * graphics origin is then shifted by the bounds offset. With bounds (100,50,200,150), the
		 * white fill covers image pixels (0,0) to (200,150), and component point (100,50) lands at
		 * the image origin.
		 */
		public void render(BufferedImage image, Rectangle bounds)
		{
			chartComponent.setVisible(true);
			frame.setSize(bounds.getSize());
			frame.validate();
			Graphics g = image.getGraphics();
			g.translate(-bounds.x, -bounds.y);
			g.setColor(Color.white);
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
			component.paint(g);
			g.dispose();
		}

		/**
		 * The legend's owner is cleared only if a legend was created. After frame.dispose the
		 * renderer should not be used again.
		 */
		public void dispose()
		{
			chartComponent.setVisible(false);
			chartComponent.unwire();
			if (legend != null)
				legend.setChartOwner(null);
			frame.dispose();
		}

		/**
		 * BorderLayout gives an east child the full height and a south child the full width. This
		 * pass keeps those sizes but shifts the legend's x or y by half the spare space. With a
		 * target 600 wide and a legend preferring 200, x becomes 200.
		 */
		private class LegendBorderLayout extends BorderLayout
		{

			@Override
			public void layoutContainer(Container target)
			{
				super.layoutContainer(target);

				for (int ct = 0; ct < target.getComponentCount(); ct++)
				{
					if (legend != null && target.getComponent(ct) == legend.getComponent())
					{
						if (layout == LegendLayout.cLegendHorizontalLayout)
						{
							int width = target.getSize().width;
							int prefWidth = legend.getComponent().getPreferredSize().width;
							// When the container is no wider than the legend's preferred width,
							// BorderLayout's placement is kept.
							if (width > prefWidth)
							{
								Rectangle bounds = legend.getComponent().getBounds();
								bounds.x = (width - prefWidth)/2;
								legend.getComponent().setBounds(bounds);
							}
						}
						else
						{
							// The vertical case works the same way: with a height of 400 and a
							// preferred height of 100, y becomes 150.
							int h = target.getSize().height;
							int prefHeight = legend.getComponent().getPreferredSize().height;
							if (h > prefHeight)
							{
								Rectangle bounds = legend.getComponent().getBounds();
								bounds.y = (h - prefHeight)/2;
								legend.getComponent().setBounds(bounds);
							}
						}
					}
				}
			}
		}
	}

}
