/*
 * Converts scripting API objects back to the internal engine and view objects they wrap. Each
 * method casts the API interface to its one implementation class and reads the wrapped object from
 * it. The two dispatch methods pick a single-type mapper by instanceof checks. Passing an object
 * of any other implementation class fails with a ClassCastException.
 */
package com.sytalin.scripting.core.api;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.range.QProjectionCellRange;
import com.sytalin.core.api.grid.range.QProjectionItemDescriptorRange;
import com.sytalin.core.api.grid.range.QProjectionNodeRange;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.CategoryOrGroupOrItem;
import com.sytalin.scripting.core.sapi.Cell;
import com.sytalin.scripting.core.sapi.CellSelection;
import com.sytalin.scripting.core.sapi.Chart;
import com.sytalin.scripting.core.sapi.Formula;
import com.sytalin.scripting.core.sapi.Group;
import com.sytalin.scripting.core.sapi.GroupOrItemSelection;
import com.sytalin.scripting.core.sapi.Item;
import com.sytalin.scripting.core.sapi.ItemDescriptorSelection;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.MatrixView;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.Presentation;
import com.sytalin.scripting.core.sapi.ProjectedView;
import com.sytalin.scripting.core.sapi.ProjectedViewSelection;
import com.sytalin.scripting.core.sapi.View;
import com.sytalin.scripting.core.sapi.impl.CategoryImpl;
import com.sytalin.scripting.core.sapi.impl.CellImpl;
import com.sytalin.scripting.core.sapi.impl.CellSelectionImpl;
import com.sytalin.scripting.core.sapi.impl.ChartImpl;
import com.sytalin.scripting.core.sapi.impl.FormulaImpl;
import com.sytalin.scripting.core.sapi.impl.GroupImpl;
import com.sytalin.scripting.core.sapi.impl.GroupOrItemSelectionImpl;
import com.sytalin.scripting.core.sapi.impl.ItemDescriptorSelectionImpl;
import com.sytalin.scripting.core.sapi.impl.ItemImpl;
import com.sytalin.scripting.core.sapi.impl.MatrixImpl;
import com.sytalin.scripting.core.sapi.impl.MatrixViewImpl;
import com.sytalin.scripting.core.sapi.impl.ModelImpl;
import com.sytalin.scripting.core.sapi.impl.PresentationImpl;
import com.sytalin.scripting.core.sapi.impl.ViewImpl;

/**
 * This class is not part of the public scripting api nor meant to be called by
 * the user or type checked against the scripts. Its sole purpose is to provide
 * a static set of methods for mapping between API domain objects and their
 * internal counterparts.
 */
public class ScriptingObjectMapper {

	/**
	 * Returns the document itself rather than its model, for callers that need document-level
	 * operations.
	 */
	public static QModelDocument getModelDocument(Model model) {
		return ((ModelImpl) model).getDocument();
	}
	
	/**
	 * Gets the engine model through the wrapped document, so a null document or model surfaces
	 * here as a NullPointerException.
	 */
	public static QModel mapModel(Model model) {
		return ((ModelImpl) model).getDocument().getModel();
	}

	public static QDocumentView mapDocumentView(View view) {
		return ((ViewImpl) view).getView();
	}
	
	public static QPresentationView mapPresentationView(Presentation view) {
		return ((PresentationImpl) view).getView();
	}
	
	public static QChartGridView mapChartGrid(Chart chart) {
		return ((ChartImpl) chart).getView();
	}

	/**
	 * Overloaded with the Matrix version below: a MatrixView yields a plain matrix view, while a
	 * Matrix yields a modeling matrix view.
	 */
	public static QMatrixView mapMatrixView(MatrixView matrix) {
		return ((MatrixViewImpl) matrix).getView();
	}

	public static QModelingMatrixView mapMatrixView(Matrix matrix) {
		return ((MatrixImpl) matrix).getView();
	}

	/**
	 * Needs no cast, because the projection is available through the interface itself and works
	 * for any ProjectedView implementation.
	 */
	public static QProjection getProjection(ProjectedView projectedView) {
		return projectedView.getProjection();
	}

	/**
	 * Resolves to this overload rather than the one above when the static type is MatrixView, and
	 * returns the full projection held by the implementation.
	 */
	public static QFullProjection getProjection(MatrixView matrixView) {
		return ((MatrixViewImpl) matrixView).getFullProjection();
	}

	public static QCategory mapCategory(Category category) {
		return ((CategoryImpl) category).getWrapped();
	}

	/**
	 * The wrapped object is cast again to QGroup, so a GroupImpl wrapping some other node type
	 * fails here with a ClassCastException.
	 */
	public static QGroup mapGroup(Group group) {
		return (QGroup) ((GroupImpl) group).getWrapped();
	}

	public static QItem mapItem(Item item) {
		return ((ItemImpl) item).getInternalItem();
	}

	/**
	 * Checks run in the order category, group, item, so an object implementing more than one of
	 * these interfaces maps by the first match. A null argument fails every instanceof check and
	 * reaches the IllegalStateException.
	 */
	public static QNode mapCategoryOrGroupOrItem(CategoryOrGroupOrItem cgi) {
		if ( cgi instanceof Category ) {
			return mapCategory((Category) cgi);
		} else if ( cgi instanceof Group ) {
			return mapGroup((Group) cgi);
		} else if ( cgi instanceof Item ) {
			return mapItem((Item) cgi);
		} else {
			throw new IllegalStateException("Object passed in is not a category, group or item");
		}
	}
	
	public static QProjectionCellRange mapCellSelection(CellSelection selection) {
		return ((CellSelectionImpl)selection).getCellRange();
	}
	
	public static QProjectionNodeRange mapGroupOrItemSelection(GroupOrItemSelection selection) {
		return ((GroupOrItemSelectionImpl)selection).getNodeRange();
	}
	
	public static QProjectionItemDescriptorRange mapItemDescriptorSelection(ItemDescriptorSelection selection) {
		return ((ItemDescriptorSelectionImpl)selection).getDescriptorRange();
	}

	/**
	 * Unlike the node mapper above, an unrecognized selection type, or null, returns null instead
	 * of throwing, so callers must check the result. The first matching type wins, starting with
	 * cell selections.
	 */
	public static QProjectionRange mapSelection(ProjectedViewSelection selection) {
		if ( selection instanceof CellSelection ) {
			return mapCellSelection((CellSelection)selection);
		} else if ( selection instanceof GroupOrItemSelection ) {
			return mapGroupOrItemSelection((GroupOrItemSelection)selection);
		} else if ( selection instanceof ItemDescriptorSelection) {
			return mapItemDescriptorSelection((ItemDescriptorSelection)selection);
		} else {
			return null;
		}
	}

	/**
	 * Returns the cell that the CellImpl points at, read through its target accessor.
	 */
	public static QCell mapCell(Cell cell) {
		return ((CellImpl)cell).getTarget();
	}

	public static QFormula mapFormula(Formula formula) {
		return ((FormulaImpl)formula).getFormula();
	}
	
	
}
