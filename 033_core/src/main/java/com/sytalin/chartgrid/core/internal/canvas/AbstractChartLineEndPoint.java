/*
 * Base for a line end point pinned to a grid cell, given by row and column, on a chart-grid canvas
 * object. setObject unregisters the point from its previous owner, caches the new owner's chart
 * grid and registers with that owner. wire adds a listener that passes the owner's bounds changes
 * on as this point's own bounds notifications, and unwire removes it. Clearing the line posts an
 * undoable change that unregisters the point from its owner. Row and column are saved as integer
 * XML tags after the superclass tags.
 */
package com.sytalin.chartgrid.core.internal.canvas;

import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.iapi.canvas.QChartLineEndPoint;
import com.sytalin.chartgrid.core.iapi.canvas.QHasChartGridCanvasObject;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.iapi.AbstractComponentLinePoint;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;

import java.util.List;

abstract public class AbstractChartLineEndPoint extends AbstractComponentLinePoint implements
		QChartLineEndPoint,
		IPluginReferencable {

	/**
	 * Set from the owner in setObject; transient, so default Java serialization leaves it out.
	 */
	protected transient QChartGrid						chart;
	protected int																row=0;
	protected int																column=0;
		
	/**
	 * Created in listen and kept so that unlisten can remove this same instance from the owner.
	 */
	private XCanvasObject.Listener							canvasListener;
	
	
	public
	AbstractChartLineEndPoint()
	{
		super();
	}
	
	
	/**
	 * @param row
	 * 
	 * @param column
	 */
	
	public
	AbstractChartLineEndPoint(
	int								row,
	int								column)
	{
		this.row = row;
		this.column = column;
		
		return;
	}
	
	
	abstract protected boolean
	checkEndPointVisible();
	
	
	/**
	 * Forwards the owner's bounds changes to this end point.
	 */
	
	private void
	listen()
	{
		canvasListener
		=
		new XCanvasObject.ListenerAdapter()
		{	
			public void
			canvasBoundsDidChange(
			XCanvasObject							sender)
			{
				AbstractChartLineEndPoint.this.boundsDidChange();
			}


			public void
			canvasBoundsWillChange(
			XCanvasObject							sender)
			{
				AbstractChartLineEndPoint.this.boundsWillChange();
			}
		};
		
		// Assumes an owner is already set, because there is no null check here, unlike in
		// unlisten.
		this.getOwner().addListener(this.canvasListener);
	}
	
	
	private void
	unlisten()
	{
		if (this.getOwner()!=null&&this.canvasListener!=null)
			this.getOwner().removeListener(this.canvasListener);
	}
	
	
	protected QChartGrid
	getChart()
	{
		return(this.chart);
	}
	

	public QHasChartGridCanvasObject
	getOwner()
	{
		// The cast assumes that any object set on this point implements QHasChartGridCanvasObject.
		return((QHasChartGridCanvasObject) this.object);
	}
	
	
	@Override
	public int
	getPointIndex()
	{
		// Fixed at 0, so isPointMatch is true only for point index 0 unless a subclass overrides
		// this.
		return(0);
	}


	@Override
	public int
	getSeriesIndex()
	{
		return(0);
	}
	
	
	@Override
	public int
	getRowIndex()
	{
		return(this.row);
	}


	@Override
	public int
	getColumnIndex()
	{
		return(this.column);
	}

	
	/**
	 * @param newLine
	 */
	
	@Override
	public void
	setLine(
	XLine									newLine)
	{
		super.setLine(newLine);
		
		final QHasChartGridCanvasObject		owner;
		
		
		owner = this.getOwner();
		
		// Only clearing the line detaches the point; undo registers it again with the owner
		// captured before the change.
		if (newLine==null && owner!=null)
		{
			new Change()
			{
				public void
				redo()
				{
					owner.unregisterEndPoint(AbstractChartLineEndPoint.this);
				}
	
				public void
				undo()
				{
					owner.registerEndPoint(AbstractChartLineEndPoint.this);
				}
			}.post();
		}
		
		return;
	}

	
	/**
	 * @param object
	 */
	
	@Override
	public void
	setObject(
	XCanvasObject												object)
	{
		// Unregister before super.setObject replaces the object, because afterwards getOwner
		// returns the new one.
		if (this.getOwner()!=null)
		{
			this.getOwner().unregisterEndPoint(this);
		}
		
		super.setObject(object);
		
		if (this.getOwner()!=null)
		{
			this.chart = this.getOwner().getChartGrid();
			
			this.getOwner().registerEndPoint(this);
		}
		
		return;
	}

	
	@Override
	protected void
	wire()
	{
		super.wire();
		listen();
	}
	
	
	@Override
	protected void
	unwire()
	{
		// Removes the listener before super.unwire, the reverse of wire, which adds it after
		// super.wire.
		unlisten();
		super.unwire();
	}
	
	
	/**
	 * @param will
	 */
	
	protected void
	notifyBoundsChange(
	boolean														will)
	{
		if (will)
		{
			this.boundsWillChange();
		}
		else
		{
			this.boundsDidChange();
		}
	}

	
	/**
	 * @param pointIndex
	 */
	
	@Override
	public boolean
	isPointMatch(
	int																pointIndex)
	{
		if (this.getPointIndex()==pointIndex)
			return(true);
		
		return(false);
	}
	
	
	/**
	 * @param seriesIndex
	 */
	
	@Override
	public boolean
	isSeriesMatch(
	int																seriesIndex)
	{
		if (this.getSeriesIndex()==seriesIndex)
			return(true);
		
		return(false);
	}


	/**
	 * @param seriesIndex
	 *
	 * @param pointIndex
	 */
	
	@Override
	public boolean
	isMatch(
	int																seriesIndex,
	int																pointIndex)
	{
		// Both indices must match; with the default getters only the pair (0, 0) matches.
		if (isSeriesMatch(seriesIndex) && isPointMatch(pointIndex))
			return(true);
		
		return(false);
	}


	@Override
	public AbstractChartLineEndPoint
	clone()
	{
		// begin and end bracket the copy in the shared clone context, and finally makes end run
		// even if cloning throws.
		XCloneContext.cInstance.begin();
			try
			{
				AbstractChartLineEndPoint
				clone;
				
				clone
				=
				(AbstractChartLineEndPoint) XCloneContext.cInstance.clone(this,(AbstractChartLineEndPoint) super.clone());
				
				return(clone);
			}
			finally
			{
				XCloneContext.cInstance.end();
			}
	}
	
	
	private static final XMLTag											cRowTag = new XMLIntegerTag("row");
	private static final XMLTag											cColumnTag = new XMLIntegerTag("column");


	@Override
	public List<XMLTag>
	getXMLTags()
	{
		final List<XMLTag>									tags;
		
		
		tags = super.getXMLTags();
		
		tags.add(cRowTag);
		tags.add(cColumnTag);
		
		return(tags);
	}
	
	
	@Override
	public Object
	getXMLTagValue(
	XMLTag																tag)
	{
		// Tags are compared by identity, so only these static instances match, not equal tags.
		if (tag==cRowTag)
		{
			return(this.row);
		}
		if (tag==cColumnTag)
		{
			return(this.column);
		}
		
		return(super.getXMLTagValue(tag));
	}

	
	@Override
	public void
	setXMLTagValue(
	XMLTag																tag,
	Object																value)
	{
		if (tag==cRowTag)
		{
			// A null value leaves the current row unchanged; a non-Integer value fails the cast.
			if (value!=null)
			{
				this.row=(Integer) value;
			}
		}
		else
		{
			if (tag==cColumnTag)
			{
				if (value!=null)
				{
					this.column=(Integer) value;
				}
			}
			else
			{
				super.setXMLTagValue(tag,value);
			}
		}
		
		return;
	}
}
