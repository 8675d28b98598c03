/*
 * Column axis of a projection. Its categories are never filtered, and it reports no outline mode.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.iapi.view.spreadsheet.QInternalColumnAxis;
import com.sytalin.engine.api.QCategory;

public class ProjectionColumnAxis extends ProjectionAxis implements QInternalColumnAxis
{
	public ProjectionColumnAxis()
	{
		super();
	}
	
	public ProjectionColumnAxis(AbstractProjection view)
	{
		super(view);
	}

	public ProjectionColumnAxis(AbstractProjection columnView, boolean isTotalDefined)
	{
		super (columnView, isTotalDefined);
	}

	/**
	 * The projection's filters hide rows and pages, so the items of column categories stay shown.
	 */
	@Override
	public boolean canFilterCategory(QCategory category)
	{
		return false;
	}

	public ProjectionColumnAxis clone()
	{
		return (ProjectionColumnAxis) super.clone();
	}
	
	@Override
	public boolean isOutlineMode()
	{
		// Because this returns false, the axis cache never adds outline heights on column axes.
		return false;
	}
	
	@Override
	public String getAxisHint()
	{
		return "column";
	}
}
