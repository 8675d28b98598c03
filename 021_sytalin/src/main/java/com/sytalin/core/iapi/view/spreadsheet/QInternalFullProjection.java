/*
 * Declares the internal contract of a full projection, the grid form of a matrix. It maps row and
 * column indices to coordinates, cells, items and node coordinates. It reads and writes formatted
 * cell values and resolves cell formats and format properties. It also creates and looks up the
 * node ranges and cell ranges that the other interfaces in this package type against. Instances
 * come from the shared factory, not from a constructor.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.ValidationException;
import com.sytalin.core.api.grid.format.QFormulaFormat;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.internal.view.spreadsheet.Projection;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNodeCoordinate;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

public interface QInternalFullProjection extends QInternalProjection, QFullProjection
	{
	/**
	 * Shared factory backed by Projection.Factory; its create method narrows the result to this
	 * internal type.
	 */
	static Factory cFactory = new Projection.Factory();

	public static interface Factory extends QFullProjection.Factory
		{
		QInternalFullProjection create(QMatrix in_forMatrix);
		}

	QInternalFullProjection createCopy();
	/**
	 * Row and column are grid indices; a mutable coordinate goes in as an in-out argument and a
	 * coordinate is returned.
	 */
	XCoordinate getCoordinateAt(int in_row, int in_column,
		XCoordinate.Mutable inout_values);
	QInternalCell getCellAt(int in_row, int in_column);
	QInternalCell getCellAt(int in_row, int in_column,
		QInternalCell in_reuseCell);

	/**
	 * Validated write: a rejected value surfaces as ValidationException, whereas
	 * setUnvalidatedFormattedValueAt declares no checked exception.
	 */
	void setFormattedValueAt(String in_value, XCoordinate in_coordinate)
		throws ValidationException;

	void setUnvalidatedFormattedValueAt(String in_value,
		XCoordinate in_coordinate);

	QFormulaFormat getFormulaFormatFor(QFormula formula);
	String getFormattedValueFor(XCoordinate in_coordinate, boolean in_forEdit);
	/**
	 * Takes the cell and its format directly instead of a coordinate.
	 */
	String getFormattedValueFor(QInternalCell in_cell, QSingleCellFormat in_cellFormat, boolean in_forEdit);
	QSingleCellFormat getCellFormatFor(XCoordinate in_cell);
	QInternalItem[] getCellItems(int in_row, int in_column, QInternalItem[] inout_items);
	QInternalNodeCoordinate getNodeCoordinate(int in_row, int in_column);
	QHasCellFormatProperties.Single getDefaultCellFormat();

    /**
     * Both clone and createCopy are narrowed to this interface, so callers need no cast.
     */
    QInternalFullProjection clone();
    
    /**
     * The three createNodeRange overloads build a node range from an axis node, from a coordinate
     * range, or from a start node and an end node.
     */
    QInternalFullProjectionNodeRange createNodeRange(QAxisNode<? extends QNode> in_axisNode);

    QInternalFullProjectionNodeRange createNodeRange(XRange in_coordinateRange);

    QInternalFullProjectionNodeRange createNodeRange(QNode in_fromNode, QNode in_toNode);

    QInternalFullProjectionCellRange createCellRange(
        int in_fromRow, int in_fromColumn, int in_toRow, int in_toColumn);

	QInternalFullProjectionCellRange createCellRange(int in_row, int in_column);

	/**
	 * Lookups by string identifier, one for cell ranges and one for node ranges.
	 */
	QInternalFullProjectionCellRange getCellRange(String in_identifier);
    QInternalFullProjectionNodeRange getNodeRange(String in_identifier);
    
    <T> T getCellFormatPropertyFor(
        XProperty<? super QHasCellFormatProperties, T> in_property, XCoordinate in_position);

    /**
     * Takes the base range type, so the cell formats of any projection range can be cleared.
     */
    void clearCellFormats(QInternalProjectionRange in_range);
    boolean hasConditionalFormats();

    /**
     * Whether the cell's format wraps its text.
     */
    boolean isWordWrap(XCoordinate location);

    /**
     * Whether any cell of the projection wraps its text.
     */
    boolean hasWordWrap();

    /**
     * Applies several format changes, laying the projection out once afterwards.
     */
    void setFormatsInBatch(Runnable changes);
	boolean hasCollapsedItems();
	}
