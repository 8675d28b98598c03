/*
 * Turns a single-column cell selection in a grid into a pick filter on that column. The selection
 * is fetched as a cell range and translated into a target coordinate that fixes only the
 * column-header axes. That coordinate is paired with pick options built from the selected cells.
 * performAction replaces any filters already on the coordinate with the new one and then signals a
 * context change. isEnabled uses the same translation, so the action is offered only when it
 * succeeds and the projection can filter.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.iapi.view.filter.QPickFilter;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionRange;
import com.sytalin.core.internal.view.filter.PickFilter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.ContextChangeSupport;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class FilterSelectionAction extends AbstractContextAction {

	/**
	 * Empty when the context has no MatrixGridUISelection or that selection has no cell range.
	 */
	private Optional<QInternalFullProjectionRange> getCellSelection(IActionContext context) {
		return Optional.ofNullable(context.getInterface(MatrixGridUISelection.class)).flatMap(target -> Optional
			.ofNullable(target.getInterface(QInternalFullProjectionCellRange.class)));
	}

	/**
	 * Builds the options from the selection's contiguous ranges and copies them into a new list.
	 */
	private List<QPickFilter.QPickFilterOption> getFormattedValues(QInternalFullProjectionRange range) {
		return new ArrayList<>(
			PickFilter.buildOptions(range.getProjection(), range.getContiguousCoordinateRanges(), false));
	}

	/**
	 * Translates the specified range into a filter target by returning a
	 * coordinate holding the range's column header positions, with all other
	 * dimensions unset, or an empty optional when the range is not
	 * translatable.
	 */
	private Optional<XCoordinate> getTarget(QInternalFullProjectionRange range) {
		// This breaks up compound column headers into their constituent categories
		List<? extends QCategory> columnCats = range.getProjection().getColumnAxis().getCategories();
		QMatrix matrix = range.getProjection().getMatrix();
		XCoordinate.Mutable target = XCoordinate.cFactory.createMutable(range.getProjection().getMatrix().getArity());
		// Integer.MIN_VALUE marks every dimension as unset; only the column-header axes are filled
		// in below.
		target.setAllDimensions(Integer.MIN_VALUE);

		// For all the categories in the column header, assure that the range has just one
		// column.
		for (QCategory columnCat : columnCats) {
			int axis = matrix.getAxisOf(columnCat);
			List<XRange> cellRanges = range.getContiguousCoordinateRanges();
			// Each contiguous range must span a single position on this axis, and all ranges must
			// share that position. For example, ranges at column 3 and 3 give 3, while ranges at 3
			// and 5, or one range from 3 to 4, give empty.
			if (cellRanges.stream().anyMatch(cellRange -> cellRange.getMin(axis) != cellRange.getMax(axis))) {
				return Optional.empty();
			}
			if (cellRanges.stream().mapToInt(cellRange -> cellRange.getMin(axis)).distinct().count() > 1) {
				return Optional.empty();
			}
			// Any range would supply the same value here, since all have been shown to agree.
			target.setDimensionValue(axis, cellRanges.get(0).getMin(axis));
		}
		return Optional.of(target);
	}

	@Override
	public void performAction(IActionContext context, XActionEvent event) {
		getCellSelection(context).ifPresent(range -> {
			QInternalFullProjection projection = range.getProjection();
			XCoordinate target = getTarget(range).get();
			QPickFilter filter = QPickFilter.cFactory.create(target, getFormattedValues(range));
			Optional<ISpreadsheetFilter> oldFilter;
			// Removes filters on the target one at a time until the lookup finds none, so stacked
			// filters are all cleared before the new one is added.
			while ((oldFilter = projection.getFilter(target, ISpreadsheetFilter.class)).isPresent()) {
				oldFilter.ifPresent(projection::removeFilter);
			}
			projection.addFilter(filter);
			// Notifies the ContextChangeSource with ACTION_FIRED, if the context has one.
			Optional
				.ofNullable(
					context.getInterface(ContextChangeSupport.ContextChangeSource.class))
				.ifPresent(src -> src.fireActionContextChanged(
					IActionContext.ContextChangeType.ACTION_FIRED));
		});
	}

	/**
	 * Enabled only when a cell selection exists, its projection can filter, and getTarget yields a
	 * coordinate.
	 */
	@Override
	protected boolean isEnabled(IActionContext context) {
		return getCellSelection(context).filter(s -> s.getProjection().canFilter())
			.flatMap(this::getTarget)
			.isPresent();
	}
}
