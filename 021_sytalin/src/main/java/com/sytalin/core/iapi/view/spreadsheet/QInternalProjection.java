/*
 * Declares the internal projection contract, a view of a matrix that places categories on row,
 * column, page and Z axes. It holds format sources, node formats, filters and item constraints. It
 * creates and looks up node, cell, item-descriptor and empty ranges. Constants here define
 * property keys, variable names and the XML context tag. Listeners get a no-op default for changes
 * to hiding empty offsets.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.dornelix.general.core.api.role.IGrantTargetImplies;
import com.sytalin.core.api.grid.IProjectionOwner;
import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.range.QProjectionNodeRange;
import com.sytalin.core.iapi.view.QInternalFormatSource;
import com.sytalin.core.iapi.view.filter.QCanHideEmptyOffsets;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.iapi.Environment;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.property.IHasBindableProperties;

import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.internal.view.filter.EvaluationFilter;
import java.util.Iterator;
import java.util.Optional;
import java.util.List;

public interface QInternalProjection extends QProjection, QEnvironment.Owner, IHasBindableProperties, IGrantTargetImplies
	{
	/**
	 * Void-typed property key on QProjection, named genericProperty.
	 */
	final static XProperty<QProjection, Void> genericProperty = XProperty.cFactory.createVoid(QProjection.class, "genericProperty");
	/**
	 * Names of the page-category-item and page-item variables.
	 */
	final static String cPageCategoryItemVariable = "PageCategoryItem";
	final static String cPageItemVariable = "PageItem";
	final static XAnonymousProperty<String> categoryAxisHint =
		XAnonymousProperty.cFactory.get("categoryAxisHint", null, String.class, false, false);
	/**
	 * Hint strings for the row, column and page axes.
	 */
	final static String cRowAxisHint = "row";
	final static String cColumnAxisHint = "column";
	final static String cPageAxisHint = "page";
	/**
	 * The tag is the interface's fully qualified class name, so moving or renaming the interface
	 * changes its value.
	 */
	final static String cProjectionXMLContextTag = QInternalProjection.class.getName();

	QInternalMatrix getMatrix();
	QInternalProjection clone();
	QInternalProjection createCopy();
	Environment getEnvironment();
	QInternalFormatSource getFormatSource();
	QInternalProjectionRowColumnAxis getRowColumnAxis(QNode in_forNode);
	QInternalCategory createCategory(QInternalCategory in_processedCategory, boolean in_fullCopy);
	/**
	 * This overload also takes the desired axis and a snapshot flag.
	 */
	QInternalCategory createCategory(QInternalCategory in_processedCategory, QCategoryAxis in_desiredAxis, boolean in_creatingSnapshot);
	void replaceCategory(QInternalCategory in_processedCategory, QInternalCategory in_replacement);
	/**
	 * Like the two-argument form, but the item formats carried to the replacement are read from
	 * the given format source; null reads them from this projection.
	 */
	void replaceCategory(QInternalCategory in_processedCategory, QInternalCategory in_replacement, QFormatSource in_formatSource);
	/**
	 * Moves the category to the slot just after the predecessor, on the predecessor's axis.
	 */
	void moveCategoryAfterCategory(QInternalCategory in_category, QCategory in_predecessor);
	/**
	 * Z-axis items are read and set either per category or as a whole list.
	 */
	QInternalItem getZAxisItem(QInternalCategory in_category);
	List<QInternalItem> getZAxisItems();
	void setZAxisItems(List<QInternalItem> in_items);
	void setZAxisItem(QInternalCategory in_category, QInternalItem in_item);
	QInternalRowAxis getRowAxis();
	QInternalColumnAxis getColumnAxis();
	QItemDescriptorFormat getDescriptorFormat(QItemDescriptor in_item);
	/**
	 * Overload with a flag named for whether a missing format may be created.
	 */
	QItemDescriptorFormat getDescriptorFormat(QItemDescriptor in_item, boolean in_canCreate);
	QInternalProjectionNodeRange getNodeRange(String in_nodeRangeIdentifier);
	QInternalProjectionNodeRange createNodeRange();
	QProjectionNodeRange createNodeRange(QNode in_startNode, QNode in_endNode);
	QInternalProjectionNodeRange createNodeRange(QAxisNode<? extends QNode> in_axisNode);
	QInternalProjectionCellRange createCellRange(int in_startRow, int in_startColumn, int in_endRow, int in_endColumn);
	QInternalProjectionCellRange createCellRange(int in_row, int in_column);
	QItemDescriptorSelection createItemDescriptorRange(QAxisNode<? extends QItem> in_axisNode, String in_descriptor);
	QInternalProjectionEmptyRange createEmptyRange();
	QInternalProjectionPageAxis getPageAxis();
	void setIgnoreCollapsed(boolean in_ignore);
	boolean isIgnoreCollapsed();
	ISpreadsheetFilter getFilter(XCoordinate in_item);
	/**
	 * The first filter of the given type constraining exactly this coordinate.
	 */
	default <T extends ISpreadsheetFilter> Optional<T> getFilter(final XCoordinate in_item, final Class<T> in_filterClass)
	{
		// Walks getFilters in order and returns the first filter that is both of the requested
		// class and an EvaluationFilter whose constraint equals the coordinate. Example: filters
		// are [a T that is not an EvaluationFilter, an EvaluationFilter of type T constrained to
		// c1]. Asking for c1 returns the second filter; asking for c2 returns empty.
		for (final ISpreadsheetFilter filter : getFilters())
		{
			// Because && short-circuits, in_item.equals runs only for EvaluationFilters of the
			// requested class; a null in_item then throws NullPointerException.
			if (in_filterClass.isInstance(filter) && filter instanceof EvaluationFilter
					&& in_item.equals(((EvaluationFilter) filter).getConstraint()))
			{
				// This cast cannot fail, because isInstance was checked first.
				return Optional.of(in_filterClass.cast(filter));
			}
		}
		// Also reached when getFilters is empty.
		return Optional.empty();
	}
	ISpreadsheetFilter getFilter(QAxisNode<? extends QNode> in_axisNode);
	void setOwner(IProjectionOwner in_projectionOwner);
	QHasNodeFormat.SingleMutable getNodeFormatFor(QAxisNode<? extends QNode> in_axisNode);
	QNodeFormatList getNodeFormatListFor(QNode in_node);
	Iterator<? extends QNode> getFormattedNodeIterator();
	XCoordinate getCurrentCoordinate();
	void activate();
	void deactivate();

	/**
	 * canSetItemConstraint is the query paired with setItemConstraint; constraints are addressed
	 * by category.
	 */
	boolean canSetItemConstraint();
	QInputCellConstraint getItemConstraint(QCategory in_category);
	void setItemConstraint(QCategory in_category, QInputCellConstraint in_constraint);
	/**
	 * Takes a RowColumn argument named to be filled, and returns a RowColumn.
	 */
	RowColumn getCellForLocation(XCoordinate in_toLocate, RowColumn in_toFill);
	QInternalProjectionRange getRange(String in_identifier);
	boolean canSort();
	boolean hasCollapsedItems();
	/**
	 * The axes of this projection: row, column, page, then any non-projected ones.
	 */
	List<? extends QCategoryAxis> getAxes();
	/**
	 * Tells the listeners that one of the axes began or stopped hiding empty offsets.
	 */
	void hideEmptyOffsetsChanged(QCanHideEmptyOffsets axis, boolean hide);
	@Override
	boolean isIgnoreFilters();

	interface Listener extends QProjection.Listener
		{
		/**
		 * The default body does nothing, so existing listeners need not implement it.
		 */
		default void hideEmptyOffsetsChanged(QInternalProjection sender, QCanHideEmptyOffsets axis, boolean hide) {}
		}
	}
