/*
 * Draws each polar series as a polygon through its points in data order, with an optional
 * translucent fill, an outline and per-point symbols, taking paints, strokes and symbols from a
 * PointAndLineFormatProvider that must be set before drawing. A per-series connection flag
 * (default true) gates the outline, and the inherited series-filled flag gates the fill. After
 * drawing, it registers one XYItemEntity per point, shaped like its symbol or a 6x6 square, which
 * the reporter uses for hit-testing and tooltips.
 */
package com.sytalin.chart2d.ui.internal.render.xy;

import com.sytalin.chart.core.api.QChartSymbol;
import com.sytalin.chart.core.iapi.ChartSymbol;
import com.sytalin.chart.render.iapi.PointAndLineFormatProvider;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.LegendItem;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PolarPlot;
import org.jfree.chart.renderer.DefaultPolarItemRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.util.BooleanList;

public class SytalinPolarItemRenderer extends DefaultPolarItemRenderer
{
	/**
	 * Per-series outline flags indexed by series; an unset entry counts as connected.
	 */
	private BooleanList pointsConnected = new BooleanList();
	private PointAndLineFormatProvider formatProvider;

	/**
	 * This must be set prior to rendering.
	 * @param formatProvider
	 */
	public void setFormatProvider(PointAndLineFormatProvider formatProvider)
	{
		if (formatProvider == null)
			throw new IllegalArgumentException("Format provider cannot be null.");
		this.formatProvider = formatProvider;
	}

	public boolean getPointsConnected(int seriesIndex)
	{
		Boolean value = this.pointsConnected.getBoolean(seriesIndex);
		return value != null ? value.booleanValue() : true;
	}

	public void setPointsConnected(int seriesIndex, boolean value)
	{
		this.pointsConnected.setBoolean(seriesIndex, value);
		// Listeners are notified so that the owning plot redraws with the new flag.
		notifyListeners(new RendererChangeEvent(this));
	}

	@Override
	public void drawSeries(Graphics2D g2, Rectangle2D dataArea, PlotRenderingInfo info,
			PolarPlot plot, XYDataset dataset, int seriesIndex)
	{
		if (formatProvider == null)
			throw new IllegalStateException("Cannot render with a null format provider.");

		if (!isSeriesVisible(seriesIndex))
		{
			return;
		}

		// The polygon closes implicitly from the last point back to the first. Theta is taken from
		// the x value and radius from the y value of each item.
		Polygon poly = new Polygon();
		int numPoints = dataset.getItemCount(seriesIndex);

		List<Point> pointList = new ArrayList<Point>();
		for (int i = 0; i < numPoints; i++)
		{
			double theta = dataset.getXValue(seriesIndex, i);
			double radius = dataset.getYValue(seriesIndex, i);
			Point p = plot.translateValueThetaRadiusToJava2D(theta, radius, dataArea);
			pointList.add(p);
			poly.addPoint(p.x, p.y);
		}
		// The item-0 paint serves the whole series and is resolved against the polygon shape.
		SubxPaint fillPaint = formatProvider.getPaint(seriesIndex,0);
		Paint p = fillPaint.getPaint(poly);
		if(isSeriesFilled(seriesIndex))
		{
			Composite oldComp = g2.getComposite();
			// The fill is drawn at 50% opacity, and the old composite is restored so the outline
			// and symbols stay opaque.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					0.5f));

			p=fillPaint.getPaint(poly);
			g2.setPaint(p);
			g2.fill(poly);
			g2.setComposite(oldComp);
		}

		Stroke stroke = formatProvider.getLineStroke(seriesIndex);
		Color lineColor = formatProvider.getLineColor(seriesIndex);
		// The outline is drawn only when the series is connected and the provider returns a
		// stroke.
		if(getPointsConnected(seriesIndex) && stroke != null)
		{
			g2.setStroke(stroke);
			g2.setPaint(lineColor);
			g2.draw(poly);
		}

		List<Shape> shapes = new ArrayList<Shape>();
		QChartSymbol symbol = formatProvider.getSymbol(seriesIndex, 0);
		if (symbol != null)
		{
			int size = formatProvider.getSymbolSize(seriesIndex, 0);
			for (Point point : pointList)
			{
				SubxPaint fillP = formatProvider.getSymbolPaint(seriesIndex, 0);
				boolean useFixedGradient = false;
				if (fillP instanceof Color)
					useFixedGradient = SubxColor.isSameColor((Color)fillP, lineColor);
				Shape symbolShape = ChartSymbol.draw(g2, symbol, point.x, point.y, size,
						useFixedGradient ? p : fillP, formatProvider.getOutlinePaint(seriesIndex, 0),
						formatProvider.getOutlineStroke(seriesIndex, 0));
				shapes.add(symbolShape);
			}
		}
		else
		{
			// No symbol: use a small square around each point as its entity area
			for (Point point : pointList)
				shapes.add(new Rectangle(point.x - 3, point.y - 3, 6, 6));
		}

		// Entities are added in the same order as the dataset items, so each entity's item index
		// matches its dataset index. A collection is created if the owner has none.
		if (info != null && info.getOwner() != null)
		{
			EntityCollection entities = info.getOwner().getEntityCollection();
			if (entities == null)
			{
				entities = new StandardEntityCollection();
				info.getOwner().setEntityCollection(entities);
			}
			int index = 0;
			for (Shape shape : shapes)
			{
				XYItemEntity entity = new XYItemEntity(shape, dataset, seriesIndex, index++, null, null);
				entities.add(entity);
			}
		}
	}

	@Override
	public LegendItem getLegendItem(int seriesIndex)
	{
		LegendItem item = super.getLegendItem(seriesIndex);
		// rebuild the item so that it uses the series fill paint
		if (item != null)
		{
			// Label, description, shape and outline come from the inherited item, the fill comes
			// from lookupSeriesFillPaint, and the tooltip and URL are null. The series index is
			// set again because the new item does not carry it.
			item = new LegendItem(item.getLabel(), item.getDescription(), null, null, item.getShape(), lookupSeriesFillPaint(seriesIndex), item.getOutlineStroke(), item.getOutlinePaint());
			item.setSeriesIndex(seriesIndex);
		}
		return item;
	}
}
