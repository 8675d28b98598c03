/*
 * Holds the per-cell state that a renderer reads: row and column, the cell, its selection range,
 * hover and highlight paint, and the full projection. Most queries pass through to the cell or the
 * projection, returning null or false when no cell is set. The format and the projection are
 * narrowed by cast to their cell-specific types.
 */
package com.sytalin.render.internal.spreadsheet;

import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.render.api.grid.QTableCellContext;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.render.api.WrapStyle;

public class CellRenderContext extends AbstractCellContext implements QTableCellContext
{
	/**
	 * Row and column stay at -1 until they are assigned.
	 */
	public int row = -1;
	public int column = -1;
    protected QInternalCell cell;
	public SubxPaint highlitPaint;
	/** The mouse is pressed on the cell */
	public boolean hovered;
	/**
	 * Handed to the projection on every getCellItems call and replaced by whatever array it
	 * returns.
	 */
	private QInternalItem[] cellItems;
	private QProjectionRange selection;
	
    public CellRenderContext( QInternalFullProjection projection )
    {
        this.projection = projection;
    }

    @Override
    public QSingleCellFormat getFormat()
    {
        return (QSingleCellFormat) format;
    }

    /** Words wrap where the projection wraps the cell's words */
    @Override
    public WrapStyle getWrapStyle()
    {
        // With no cell, the wrap style is ONLY_AT_BREAKS without asking the projection, and the
        // null check keeps getLocation from running.
        return cell != null && getProjection().isWordWrap( getLocation() ) ? WrapStyle.INSIDE_LONG_WORDS : WrapStyle.ONLY_AT_BREAKS;
    }

    public SubxPaint getHighlitPaint()
    {
        return highlitPaint;
    }

    @Override
    public QProjectionRange getSelection()
    {
        return selection;
    }

    public void setSelection( final QProjectionRange selection )
    {
        this.selection = selection;
    }

    public void setProjection( QInternalFullProjection view )
    {
        this.projection = view;
    }

    /**
     * The cell itself serves as the value, and the result is null when no cell is set.
     */
    public QValue getValue() {
		if (cell != null) {
			return cell;
		}
		
		return null;
	}

	public QCell getCell() {
		return cell;
	}

	public void setCell( QInternalCell value ) {
		this.cell = value;
	}

	public <T> T getProperty( XAnonymousProperty<T> property )
    {
    	// Both a projection and a cell are required; otherwise the result is null.
    	if (projection != null && cell != null) {
    		return cell.getCellProperty( property );
    	}
    	
        return null;
    }

    public int getColumn()
    {
        return column;
    }

    public int getRow()
    {
        return row;
    }

	public QInternalItem[] getCellItems() {
		if (cell == null || projection == null) {
			return null;
		} 
		
		// Items are fetched by the stored row and column rather than by the cell's location.
		cellItems = getProjection().getCellItems(row, column, cellItems);
		
		return cellItems;
	}

	public boolean getFlag1() {
		if (cell != null && cell.getFlag1()) {
			return true;
		}
		
		return false;
	}

	public boolean getFlag2() {
		if (cell != null && cell.getFlag2()) {
			return true;
		}
		
		return false;
	}

	public boolean isCellCalculated() {
		// Asks the projection by row and column, so both must already be assigned.
		return getProjection().isCellCalculated(row, column );
	}
	
	public XCoordinate getLocation() {
		// A cell must be set first, because this dereferences it.
		return cell.getLocation();
	}
	
	@Override
	public QInternalFullProjection getProjection() {
		return (QInternalFullProjection) projection;
	}
	
	@Override
	public QInputCellConstraintList getValueConstraints() {
		// The constraints are looked up on the projection's matrix at the cell's location, so a
		// projection and a cell must both be set.
		return getProjection().getMatrix().getCellValueConstraint(getLocation());
	}
}
