/*
 * Builds a new chart-grid canvas object interactively by click-and-drag. The constructors capture
 * the source projection and an optional template chart. createObject builds the object either from
 * the projection alone or from a clone of the template, and applies a chart type if one was set.
 * The drag handlers then place and size that object to the rectangle between the press point and
 * the pointer. setChartType only affects objects created after it is called.
 */
package com.sytalin.chartgrid.ui.internal.canvas;

import com.sytalin.canvas.ui.iapi.ViewSelectionPanel;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QChartGridCanvasObject;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartGridCanvasObject;
import com.sytalin.chartgrid.ui.internal.actions.CanvasInsertChartGridAction;
import com.sytalin.core.api.grid.QProjection;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.tools.AbstractObjectCreationTool;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.property.IHasBackground;

import java.awt.Cursor;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;

public class ChartGridTool extends AbstractObjectCreationTool {

	private QProjection projection;
	private QChartGrid chart;
	private IChartType chartType;
	private QChartGridCanvasObject chartObject;

	/**
	 * The chart template is taken only when the entry is a ChartViewEntry; otherwise chart stays
	 * null and createObject builds the object from the projection alone.
	 */
	public ChartGridTool(ViewSelectionPanel.ProjectionEntry projectionEntry, XCanvasParentUI parent) {
		super(parent);
		projection = projectionEntry.getProjection();
		if( projectionEntry instanceof CanvasInsertChartGridAction.ChartViewEntry ) {
			chart = ((CanvasInsertChartGridAction.ChartViewEntry)projectionEntry).getChart();
		}	
	}
	
	/**
	 * The template chart is passed in directly; a null chart gives the same projection-only path
	 * as a plain entry.
	 */
	public ChartGridTool(ViewSelectionPanel.ProjectionEntry projectionEntry, QChartGrid chart, XCanvasParentUI parent ) {
		super(parent);
		this.chart = chart;
		projection = projectionEntry.getProjection();
	}

	@Override
	protected QInternalChartGridCanvasObject createObject() {
		// With no template the object is made from the projection; otherwise it is made from a
		// clone, so the template chart itself is not handed to the new object.
		if (chart == null) {
			chartObject = QChartGridCanvasObject.cFactory.createFrom(projection);
		} else {
			QChartGrid newChart = chart.clone();
			chartObject = QChartGridCanvasObject.cFactory.create(newChart);			
			// The background colour is copied only when the template's chart definition exposes
			// the mutable background interface.
			IHasBackground.SingleMutable bground = chart.getChartDefinition().getInterface(IHasBackground.SingleMutable.class);
			if( bground != null ) {
				chartObject.setBackgroundColor(bground.getBackgroundColor());
			}
		}
		// Page breaks are turned off on both creation paths.
		chartObject.getProjection().setShowingPageBreaks(false);
		// apply the explicitly chosen chart type to the new chart
		if (chartType != null) {
			chartObject.getChartGrid().getChartDefinition().setChartType(chartType.clone());
		}
		return (QInternalChartGridCanvasObject) chartObject;
	}

	protected String getOperationName() {
		return Messages.getString("ChartGridTool_OperationName"); //$NON-NLS-1$
	}

	protected boolean abortOnEarlyTermination() {
		return true;
	}

	public Cursor getCursor(SubxPoint canvasPoint) {
		// The copy-drop cursor is shown at every canvas point, whatever lies under it.
		return DragSource.DefaultCopyDrop;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Moves of under 3 pixels from the press point are ignored, so a slightly shaky click does
		// not start a drag; for example start (10,10) and pointer (12,11) are about 2.24 apart.
		if (e.getPoint().distance(startLocation) < 3) {
			return;
		}

		// The check runs before super.mouseDragged, so the object is made scrollable on the first
		// real drag step only.
		if (!isDragging) {
			((QChartGridCanvasObject) canvasObject).setScrollable(true);
		}
		super.mouseDragged(e);
	}

	protected void moveTo(SubxPoint p) {
		// Dragging in any direction gives a positive size; for example start (100,50) and p
		// (40,80) give upper-left (40,50) and size 60 by 30.
		SubxPoint delta = p.subtract(startLocation);
		SubxPoint upLeft = new SubxPoint(Math.min(p.x, startLocation.x), Math.min(p.y, startLocation.y));
		canvasObject.setLocation(upLeft);
		((QChartGridCanvasObject) canvasObject).setObjectSize(new SubxDimension(Math.abs(delta.x), Math.abs(delta.y)));
	}

	public void setChartType(IChartType chartType) {
		this.chartType = chartType;
	}

	public IChartType getChartType() {
		return this.chartType;
	}
}
