/*
 * A cursor source for grid components; priority sets its order in MatrixCursorRegistry, and
 * isActive gates getCursor.
 */
package com.sytalin.ui.iapi.spreadsheet;

import java.awt.Cursor;
import java.awt.Point;

public interface IMatrixCursorProvider
{
	public int getPriority();

	public boolean isActive(QBodyOrHeaderComponent component, Point p);

	public Cursor getCursor(QBodyOrHeaderComponent component, Point p);
}
