/*
 * Holds per-cell paint state that renderers read through QCellContext: most fields are public and
 * set directly by callers, and the getters only return them. The string value is set only through
 * its setter. The matrix is not stored but taken from the projection.
 */
package com.sytalin.render.internal.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.render.api.grid.QCellContext;
import com.dornelix.general.core.api.value.Alignment;

public abstract class AbstractCellContext implements QCellContext
{
    public boolean selected = false;
    public boolean focused = false;
    public boolean highlit = false;
    public boolean printing = false;
    public Alignment.HorizontalAlignment automaticAlignment;
    public QFormat.Single format;
    protected String stringValue;
    public QProjection projection;

    public boolean isFocused()
    {
        return focused;
    }

    public boolean isHighlit()
    {
        return highlit;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public Alignment.HorizontalAlignment getAutomaticAlignment()
    {
        return automaticAlignment;
    }

    public boolean isPrinting()
    {
        return printing;
    }

    public QFormat.Single getFormat()
    {
        return format;
    }

    public void setStringValue(String stringValue)
    {
        this.stringValue = stringValue;
    }

    public String getStringValue()
    {
        return stringValue;
    }

    public QProjection getProjection()
    {
        return projection;
    }

    public QMatrix getMatrix()
    {
        // Null when no projection has been set.
        return projection != null ? projection.getMatrix() : null;
    }

}
