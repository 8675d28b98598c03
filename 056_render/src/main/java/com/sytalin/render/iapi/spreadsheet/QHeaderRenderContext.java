package com.sytalin.render.iapi.spreadsheet;

import com.sytalin.core.api.grid.QCategoryAxis;

import java.awt.Component;

/**
 * A row or column header whose nodes and item descriptors a SpreadsheetHeaderRenderer paints and
 * measures. The axis is a projection's row or column axis.
 */
public interface QHeaderRenderContext
{
	public QCategoryAxis getAxis();

	public boolean isColumnHeader();

	/** One of the header axis constants of QRenderContext */
	public int getHeaderAxis();

	/** The component painted into, or null where the header paints without one */
	public Component getComponent();

	public void repaint();
}
