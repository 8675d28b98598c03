/*
 * Provides the render context for category cells in a standalone spreadsheet, taking the drawing
 * scale from that spreadsheet's projection. The shorter constructors pass on to the full one, with
 * a headerAxis of 0 and no graphics by default. createPainterRenderContext returns a context with
 * the same component, spreadsheet and header axis, but no painters and no graphics.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.render.internal.spreadsheet.RenderContext;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.QCategoryContext;
import com.sytalin.render.api.grid.QRenderContext;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Collections;
import java.util.List;

public class SpreadsheetRenderContext extends RenderContext<QCategoryContext>
{
	/**
	 * Must be non-null before getScale is called, because getScale reads its projection.
	 */
	private StandAloneSpreadsheetComponent spreadsheet;
	public SpreadsheetRenderContext(List<? extends ICellPainter<QCategoryContext>> renderers, Component component, StandAloneSpreadsheetComponent spreadsheet )
	{
		this(renderers, component, spreadsheet, 0, null);
	}
	
	public SpreadsheetRenderContext(List<? extends ICellPainter<QCategoryContext>> renderers, Component component, StandAloneSpreadsheetComponent spreadsheet, int headerAxis)
	{
		this(renderers, component, spreadsheet, headerAxis, null);
	}
	
	public SpreadsheetRenderContext(List<? extends ICellPainter<QCategoryContext>> renderers, Component component, StandAloneSpreadsheetComponent spreadsheet, int headerAxis, Graphics graphics)
	{
		super(renderers, component, headerAxis, graphics);
		this.spreadsheet = spreadsheet;
	}

    public double getScale()
    {
    	return spreadsheet.getProjection().getScale();
    }

	public QRenderContext<QCategoryContext> createPainterRenderContext() {
		// The returned context has no painters of its own and is built without this context's
		// graphics.
		List<? extends ICellPainter<QCategoryContext>> painters = Collections.emptyList(); 
		return new SpreadsheetRenderContext(  painters, component, spreadsheet, headerAxis);
	}
    
	
}
