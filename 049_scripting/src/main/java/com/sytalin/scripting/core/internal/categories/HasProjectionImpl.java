/*
 * Script-visible static functions for a MatrixChartOrTableView delegate. They work through two
 * projections the delegate exposes: getProjection and getFullProjection. Category lists are views
 * that read the matrix or axis on each access. Display flags are read and written on one
 * projection, except hide-collapsed, which spans both. getMatrix resolves the modeling matrix view
 * through the model document. The create functions build a new view, add it to the same model
 * document and return it wrapped.
 */
package com.sytalin.scripting.core.internal.categories;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.Chart;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.MatrixChartOrTableView;
import com.sytalin.scripting.core.sapi.MatrixView;
import com.sytalin.scripting.core.sapi.SNamedAddList;
import com.sytalin.scripting.core.sapi.impl.AbstractSNamedAddList;
import com.sytalin.scripting.core.sapi.impl.CategoryImpl;
import com.sytalin.scripting.core.sapi.impl.ChartImpl;
import com.sytalin.scripting.core.sapi.impl.MatrixImpl;
import com.sytalin.scripting.core.sapi.impl.MatrixViewImpl;
import com.sytalin.scripting.core.sapi.impl.ProjectionAxisList;
import com.dornelix.scripting.core.api.IScriptingCategory;
import com.dornelix.scripting.core.api.ScriptVisible;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class HasProjectionImpl implements IScriptingCategory {
	@ScriptVisible(doc = "The list of all categories in the matrix referenced by this view.")
	public static SNamedAddList<Category> getCategories(final MatrixChartOrTableView delegate) {
		final QInternalProjection projection = delegate.getProjection();
		// The projection is captured once, but the matrix and its categories are fetched on every
		// get and size. Later matrix changes therefore show up in the list.
		return new AbstractSNamedAddList<Category>() {
			@Override
			public Category get(int index) {
				// Each get builds a new CategoryImpl around the engine category at that index.
				return new CategoryImpl(projection,
						(QCategory) projection.getMatrix().getCategories().get(index));
			}

			@Override
			public int size() {
				// The list length is the matrix arity, which the list relies on to match the
				// number of categories.
				return projection.getMatrix().getArity();
			}

			@Override
			public void addAt(int index, Category element) {
				// The index is not used; the category is handed to the matrix's addCategory, and
				// the element must be a CategoryImpl.
				projection.getMatrix().addCategory(((CategoryImpl)element).getWrapped());
			}
		};
	}

	@ScriptVisible(doc = "The list of categories in the row tray.")
	public static SNamedAddList<Category> getRowTrayCategories(MatrixChartOrTableView delegate) {
		// Row and column trays use the same ProjectionAxisList type, each over its own projection
		// axis.
		return new ProjectionAxisList(delegate.getProjection().getRowAxis());
	}

	@ScriptVisible(doc = "The list of categories in the column tray.")
	public static SNamedAddList<Category> getColumnTrayCategories(MatrixChartOrTableView delegate) {
		return new ProjectionAxisList(delegate.getProjection().getColumnAxis());
	}

	@ScriptVisible(doc = "Expands all items in this view.")
	public static void expandAll(MatrixChartOrTableView delegate) {
		// Expanding, input cells, and the create functions below work on the full projection, not
		// the plain one.
		delegate.getFullProjection().expandAllNodes();
	}

	@ScriptVisible(doc = "True if input cells are currently shown for this view.")
	public static boolean isShowInputCells(MatrixChartOrTableView delegate) {
		return delegate.getFullProjection().isShowingInputCells();
	}

	public static void setShowInputCells(MatrixChartOrTableView delegate,
			boolean showInputCells) {
		delegate.getFullProjection().setShowingInputCells(showInputCells);
	}

	@ScriptVisible(doc = "True if category tiles are currently hidden for this view.")
	public static boolean isHideCategoryTiles(MatrixChartOrTableView delegate) {
		return delegate.getProjection().isHideCategoryTiles();
	}

	public static void setHideCategoryTiles(MatrixChartOrTableView delegate,
			boolean hideCategoryTiles) {
		delegate.getProjection().setHideCategoryTiles(hideCategoryTiles);
	}

	@ScriptVisible(doc = "True if this view is currently set to hide collapsed items.")
	public static boolean isHideCollapsedItems(MatrixChartOrTableView delegate) {
		// This is true only when both projections hide collapsed items: true on one and false on
		// the other reads as false.
		return delegate.getProjection().isHideCollapsed() && delegate.getFullProjection().isHideCollapsed();
	}

	public static void setHideCollapsedItems(MatrixChartOrTableView delegate,
			boolean hideCollapsedItems) {
		// The setter writes both projections, so the getter afterwards returns the value just set.
		delegate.getProjection().setHideCollapsed(hideCollapsedItems);
		delegate.getFullProjection().setHideCollapsed(hideCollapsedItems);
	}

	@ScriptVisible(doc = "True if this view is currently set to hide empty rows.")
	public static boolean isHideEmptyRows(MatrixChartOrTableView delegate) {
		return delegate.getProjection().isHideEmptyRows();
	}

	public static void setHideEmptyRows(MatrixChartOrTableView delegate,
			boolean hideEmptyRows) {
		delegate.getProjection().setHideEmptyRows(hideEmptyRows);
	}

	@ScriptVisible(doc = "True if this view is currently set to hide empty columns.")
	public static boolean isHideEmptyColumns(MatrixChartOrTableView delegate) {
		return delegate.getProjection().isHideEmptyColumns();
	}

	public static void setHideEmptyColumns(MatrixChartOrTableView delegate,
			boolean hideEmptyColumns) {
		delegate.getProjection().setHideEmptyColumns(hideEmptyColumns);
	}

	@ScriptVisible(doc = "The matrix on which this view is based.")
	public static Matrix getMatrix(MatrixChartOrTableView delegate) {
		// The model document maps the projection's matrix to its modeling matrix view, which
		// MatrixImpl then wraps.
		return new MatrixImpl(
				delegate.getView().getModelDocument().getModelingMatrixViewFor(delegate.getProjection().getMatrix()));
	}

	@ScriptVisible(doc = "Creates a new matrix view based on this view.")
	public static MatrixView createMatrixView(MatrixChartOrTableView delegate) {
		// The new matrix view gets a clone of the full projection rather than this view's own
		// projection object.
		QMatrixView mv = QMatrixView.cFactory.create(delegate.getFullProjection().clone());
		delegate.getView().getModelDocument().addDocumentView(mv);
		return new MatrixViewImpl(mv);
	}

	@ScriptVisible(doc = "Creates a new chart based on this view.")
	public static Chart createChart(MatrixChartOrTableView delegate) {
		// The block runs under AccessController.doPrivileged, so permission checks stop at this
		// code's protection domain instead of including the calling script's.
		return AccessController.doPrivileged((PrivilegedAction<Chart>) () -> {
			// The chart is built from the matrix alone, unlike createMatrixView, which uses the
			// projection.
			final QChartGridView cgv = QChartGridView.cFactory.create(delegate.getProjection().getMatrix());
			delegate.getView().getModelDocument().addDocumentView(cgv);

			return new ChartImpl(cgv);
		});
	}
}
