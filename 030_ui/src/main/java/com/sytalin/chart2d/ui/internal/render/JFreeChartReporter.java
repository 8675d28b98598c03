package com.sytalin.chart2d.ui.internal.render;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.render.api.AxisLabelShapeWrapper;
import com.sytalin.chart.render.api.AxisSpacing;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.IChartReporter;
import com.sytalin.chart2d.ui.internal.AxisFactory;
import com.sytalin.chart2d.ui.internal.ChartLabelEntity;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.TitleEntity;
import org.jfree.data.general.Dataset;

/**
 * IChartReporter implementation for a JFreeChart
 */
public abstract class JFreeChartReporter implements IChartReporter, KeyToIndexMapper
{
	protected JFreeChart chart;
	/**
	 * Must be set through setChartRenderingInfo before any entity lookup. getChartLabelShape,
	 * getChartTitleShape and getChartLabelSelectionPoints all dereference it.
	 */
	protected ChartRenderingInfo info;
	protected QChartContext subxChart;

	protected JFreeChartReporter(JFreeChart chart, QChartContext subxChart){
		this.subxChart = subxChart;
		this.chart = chart;
	}
	
	public void setChartRenderingInfo(ChartRenderingInfo info){
		this.info = info;
	}
	
	protected JFreeChart getChart(){
		return chart;
	}
	/**
	 * @param shape the shape of a label
	 * @return the resticted hit region that accurately reports the visible area
	 * of a label.  This is done because labels have white space padding around 
	 * the text.
	 */
	public Shape getLabelHitShape(Shape shape){
		// Keeps the middle half of each dimension. Bounds of 40x20 at (0,0) have center (20,10)
		// and give a 20x10 rectangle at (10,5). The width/4 and height/4 terms use integer
		// division.
		Rectangle r = shape.getBounds();
		Rectangle2D center = new Rectangle2D.Double(
				r.getCenterX() - r.width/4,(int)  r.getCenterY() - r.height/4,
				r.width / 2, r.height / 2 );
		return center.getBounds();
	}
	
	/**
	 * Reports no series axis, and getSeriesAxis returns null to match.
	 */
	public boolean isSeriesAxis(AxisIdentifier axisId) {
		return false;
	}

	public AxisIdentifier getSeriesAxis() {
		return null;
	}

	public boolean isPointAxis(AxisIdentifier axisId) {
		if (axisId.getAxis() == AxisIdentifier.Axis.xAxis)
			return true;
		return false;
	}

	public AxisIdentifier getPointAxis() {
		return new AxisIdentifier(AxisIdentifier.Axis.xAxis);
	}
	
	/**
	 * @return true if x axis is upside down
	 */
	protected abstract boolean isInverted();

	/**
	 * A horizontal axis reports slope 0 and a vertical one Integer.MAX_VALUE. Inversion swaps
	 * which of x and y is vertical.
	 */
	public double  slopeOfAxis(AxisIdentifier axisId){
		if (axisId.getAxis() == AxisIdentifier.Axis.xAxis){
			if (isInverted())
				return Integer.MAX_VALUE;
			else
				return 0.0;
		}
		else{
			if (isInverted()){
				return 0.0;
			}
			else{
				
				return Integer.MAX_VALUE;
			}
			
		}
	}

	/**
	 * Returns two points, top then bottom, on the left side of the bounding box. The shape's own
	 * outline is not followed.
	 */
	public List<Point> getLeftEdgeOfShape(Shape shape) {
		Rectangle r = shape.getBounds();
		ArrayList<Point> points = new ArrayList<Point>();
		points.add(new Point(r.x, r.y));
		points.add(new Point(r.x, r.y + r.height));
		return points;
	}
	
	public List<Point> getRightEdgeOfShape(Shape shape) {
		Rectangle r = shape.getBounds();
		ArrayList<Point> points = new ArrayList<Point>();
		points.add(new Point(r.x + r.width, r.y));
		points.add(new Point(r.x + r.width, r.y + r.height));

		return points;
	}
	protected abstract int getRangeAxisCount();
	/**
	 * Subclasses should override and add the axes that they have
	 * to the list
	 * @return the x axis followed by one y axis per range axis
	 */
	public List<AxisIdentifier> getAxes(){
		// Order matters: getAxisAtLocation tests axes in this order, so the x axis wins where
		// shapes overlap.
		ArrayList<AxisIdentifier> axisList = new ArrayList<AxisIdentifier>();
		axisList.add(new AxisIdentifier(AxisIdentifier.Axis.xAxis));
		int numberOfYAxes = getRangeAxisCount();
		for (int i = 0; i < numberOfYAxes; i++){
			axisList.add(new AxisIdentifier(AxisIdentifier.Axis.yAxis, i));
			
		}
		return axisList;
	}
	public SeriesPoint getSeriesPointAtLocation(Point2D point){
		return getSeriesPointAtLocation(point, false);
	}
	public abstract Point2D getSeriesPointLocation(int series, int point);
	/**
	 * @return SeriesPoint for the give data entity
	 */
	public abstract SeriesPoint getSeriesPointAtLocation(Point2D point, boolean extended);
	/**
	 * Returns the mapped in datasets series value for the comparable index generally
	 * this will return the index as long as the comparable is a Number
	 * @param index Comparable that is the series index (e.g. Integer index or unique name for series)
	 * @return actual series index
	 */
	public abstract int getSeriesIndex(Dataset dataset, Comparable<?> index);
	/**
	 * Returns the mapped in datasets point value for the comparable index generally
	 * this will return the index as long as the comparable is a Number
	 * @param index Comparable that is the point index
	 * @return actual point index, or -1 if the index is not a Number
	 */
	public int getPointIndex(Dataset dataset, Comparable<?> index){
		// Keys that are not a Number yield -1. Number keys are truncated by intValue, so 2.7 maps
		// to 2.
		if (index instanceof Number)
			return ((Number)index).intValue();
		return -1;
	}
	/**
	 * IChartReporter for Generic Labels
	 * @param location
	 * @return the area of the chart label at the location, or null if none
	 */
	public Shape getChartLabelShape(Point location) {
		// Only a ChartLabelEntity counts; any other entity at the point gives null.
		ChartEntity entity = info.getEntityCollection().getEntity(location.x, location.y );
		return (entity instanceof ChartLabelEntity ) ? entity.getArea() : null;
	}
	/** 
	 * @return the shape for the chartTitle
	 */
	public Shape getChartTitleShape(){
		if (chart.getTitle() != null){
			// The first TitleEntity in the collection is the one returned.
			Iterator iterator = info.getEntityCollection().getEntities().iterator();
			Object entity;
			while (iterator.hasNext()){
				entity = iterator.next();
				if (entity instanceof TitleEntity){
						return ((TitleEntity) entity).getArea();
				}
			}
		}
		// With no title or no title entity, the result is an empty rectangle at the origin, never
		// null.
		return new Rectangle(0,0,0,0);
	}
	/**
	 * @return list of selection points for all visible chart labels
	 */
	public List<Point> getChartLabelSelectionPoints(){
		ArrayList<Point> points = new ArrayList<Point>();
		Iterator iterator = info.getEntityCollection().iterator();
		while (iterator.hasNext()){
			Object entity = iterator.next();
			if (entity instanceof ChartLabelEntity){
				ChartLabelEntity label = (ChartLabelEntity)entity;
				// Each label contributes all of its corner points.
				points.addAll(label.getCornerPoints());
			}
		}
		return points;
	}
	public AxisIdentifier getAxisAtLocation(Point pt){
		Iterator<AxisIdentifier> it = getAxes().iterator();
		AxisIdentifier axisId;
		Shape shape;
		while (it.hasNext()){
			axisId = it.next();
			shape = getAxisSelectionShape(axisId);
			// Axes with no selection shape are skipped. The first match in getAxes order is
			// returned.
			if (shape != null && shape.contains(pt)){				
				return axisId;
			}
		}	
		return null;
	}
	/**
	 * @return the axis whose title contains the given point, or null if none
	 */
	public AxisIdentifier getAxisTitleAtLocation(Point pt){
		Iterator iterator = getAxisTitleShapes().iterator();
		AxisLabelShapeWrapper wrapper;
		Shape shape;
		while (iterator.hasNext()){
			wrapper = (AxisLabelShapeWrapper)iterator.next();
			shape = wrapper.getShape();
			// Wrappers without a shape are skipped, and the first title containing the point wins.
			if (shape != null && shape.contains(pt)){
				return wrapper.getAxisId();
			}
		}
		return null;
	}
	/**
	 * Returns the axis information for the given axisId
	 * @return the JFreeChart axis, or null if none
	 */
	protected abstract Axis getAxis(AxisIdentifier axisId);
	/**
	 *
	 * @return the spacing information of the axis, empty if there is no axis
	 */
	public AxisSpacing getAxisInfo(AxisIdentifier axisId){
		Axis axis = getAxis(axisId);
		// An axis that does not exist yields a default AxisSpacing rather than null.
		AxisSpacing spacing = new AxisSpacing();
		if (axis != null){
			spacing.setGridSpacing(AxisFactory.spacing(axis).getGridSpacing());
			spacing.setTickSpacing(AxisFactory.spacing(axis).getTickSpacing());
			if (axis instanceof ValueAxis){
				ValueAxis va = (ValueAxis)axis;
				spacing.setMaximum(va.getUpperBound());
				spacing.setMinimum(va.getLowerBound());
				spacing.setOrigin(AxisFactory.spacing(va).getOrigin());
				// Number spacing comes from the tick unit, so it is set only for a NumberAxis.
				if (va instanceof NumberAxis){
					NumberAxis na = (NumberAxis)va;
					spacing.setNumberSpacing(na.getTickUnit().getSize());
				}
				
			}
		}
		return spacing;
	}
	/**
	 * @return text of the tooltip (null if none) for the given mouse position
	 */
	public String getToolTipText(Point point){
		//If this is not overriden default to null
		return null;
	}
	protected String getHTMLPrefix(){
		return "<html><font face=\"SansSerif\" size=\"-1\">";
	}
}
