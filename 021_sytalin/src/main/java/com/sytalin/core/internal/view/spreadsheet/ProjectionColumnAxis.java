package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.iapi.view.spreadsheet.QInternalColumnAxis;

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

	public ProjectionColumnAxis clone()
	{
		return (ProjectionColumnAxis) super.clone();
	}
	
	@Override
	public boolean isOutlineMode()
	{
		// Column axes never reserve outline header space between groups.
		return false;
	}
	
	@Override
	public String getAxisHint()
	{
		// Hint string identifying this as the column axis.
		return "column";
	}
}
