// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import java.awt.Color;
import java.awt.Point;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One set of data in a chart, with the settings it is drawn with. The stand-in keeps what is set
 * and draws nothing.
 */
public class Chart3dDataView
{
	private final String name;
	private final Chart3dPointData elevationData = new Chart3dPointData();
	private final Elevation elevation = new Elevation();
	private final Contour contour = new Contour();
	/** Colours by (series, point); point -100 stands for every point of the series. */
	private final Map<Point, Color> gridColors = new HashMap<>();
	private Object elevationDataSource;
	private Chart3dGridDataModel zoneDataSource;
	private int chartType;
	private Draw draw;

	Chart3dDataView( final String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** Whether the view's data is shown; always in this stand-in. */
	public boolean isDataDrawn()
	{
		return true;
	}

	public int getChartType()
	{
		return chartType;
	}

	public void setChartType( final int chartType )
	{
		this.chartType = chartType;
	}

	/** The model (grid or point) that gives the heights. */
	public void setElevationDataSource( final Object source )
	{
		elevationDataSource = source;
	}

	public Chart3dPointData getElevationData()
	{
		return elevationData;
	}

	/** The grid whose values pick the zone (colour) of each cell. */
	public void setZoneDataSource( final Chart3dGridDataModel source )
	{
		zoneDataSource = source;
	}

	public Elevation getElevation()
	{
		return elevation;
	}

	public Contour getContour()
	{
		return contour;
	}

	public void addGridColor( final int series, final int point, final Color color )
	{
		gridColors.put( new Point( series, point ), color );
	}

	/** Makes the drawing state that getDraw gives. */
	public void createDraw()
	{
		draw = new Draw();
	}

	public Draw getDraw()
	{
		return draw;
	}

	public static class Elevation
	{
		private boolean shaded;

		public void setShaded( final boolean shaded )
		{
			this.shaded = shaded;
		}
	}

	public static class Contour
	{
		private final ContourLevels contourLevels = new ContourLevels();
		private boolean zoned;
		private boolean contoured;
		private List<?> contourStyles;

		public void setZoned( final boolean zoned )
		{
			this.zoned = zoned;
		}

		public void setContoured( final boolean contoured )
		{
			this.contoured = contoured;
		}

		public ContourLevels getContourLevels()
		{
			return contourLevels;
		}

		/** One JCContourStyle for each band between levels. */
		public void setContourStyles( final List<?> styles )
		{
			contourStyles = styles;
		}
	}

	public static class ContourLevels
	{
		private boolean isDefault = true;
		private int numLevels;
		private double[] levels;

		public void setDefault( final boolean isDefault )
		{
			this.isDefault = isDefault;
		}

		public void setNumLevels( final int numLevels )
		{
			this.numLevels = numLevels;
		}

		public void setLevels( final double[] levels )
		{
			this.levels = levels;
		}
	}

	/** The state of a drawing of the view. */
	public static class Draw
	{
		private final Mapping mapping = new Mapping();

		public Mapping getMapping()
		{
			return mapping;
		}
	}
}
