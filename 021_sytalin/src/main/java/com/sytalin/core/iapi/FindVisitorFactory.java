package com.sytalin.core.iapi;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.internal.view.spreadsheet.FindCellVisitor;
import com.sytalin.core.internal.view.spreadsheet.FindItemDescriptorVisitor;
import com.sytalin.core.internal.view.spreadsheet.FindNodeVisitor;
import com.dornelix.general.core.iapi.find.IFinder;

/**
 * @cmember Creates the find visitors used to find item descriptors,
 * node names and cell values.
 */


public class FindVisitorFactory  {
	
	/**
	 * Returns a finder that searches item descriptors on the target axis. info is passed to the
	 * visitor unchanged.
	 */
	public static IFinder createItemDescriptorFinder(QCategoryAxis target, QInternalProjectedView originator, String info) {
		return new FindItemDescriptorVisitor(target, originator, info);
	}
	/** @cmember Returns a find instance used to find
	 * data block or category node names.
	 * @parameter originator
	 * The view originating the find
	 * @returns
	 * The find visitor.
	 */
	public static IFinder createNodeFinder(QCategoryAxis target, QInternalProjectedView originator, String info) {
		return new FindNodeVisitor(target, originator, info);
	}
	/**
	 * Same as the three-argument form, but the caller chooses whether categories are included. The
	 * other overload leaves that choice to the FindNodeVisitor default.
	 */
	public static IFinder createNodeFinder(QCategoryAxis target, QInternalProjectedView originator, String info, boolean includeCategories) {
		return new FindNodeVisitor(target, originator, info, includeCategories);
	}

	/** @cmember Returns a find instance used to find
	 * cell values.
	 * @parameter originator
	 * The view originating the find
	 * @returns
	 * The find visitor.
	 */
	public static IFinder createCellFinder(QInternalFullProjection target,QInternalProjectedView originator) {
		// This factory always passes null as the first FindCellVisitor argument.
		return new FindCellVisitor(null, target, originator);
	}
	
	
}
