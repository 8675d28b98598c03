/*
 * Handles dropping a dragged category tile onto a view node in the model browser tree. While the
 * tile hovers, updateDrag finds the child of the drop parent at the drop index and selects that
 * view. It then reports whether the view's matrix can add the category (Copy) or link it, turning
 * every other action into Link. acceptDrop repeats the lookup and runs an undoable operation
 * through the browser tree. That operation either appends a clone of the category to the view's
 * column axis or links the original there. setTarget must be called first, because both methods
 * resolve nodes through the target field.
 */
package com.sytalin.ui.internal.browser;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.iapi.axis.QCategoryTile;
import com.sytalin.ui.iapi.browser.QBrowserTreeModel;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileComponent;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.api.dnd.XDropContext;
import com.dornelix.general.ui.iapi.swing.SubxDraggableTreeModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class BrowserCategoryDropHandler implements IDropTargetHandler<QBrowserTreeModel> {
	/**
	 * Tree model used to turn the drop parent and index into a node; while it is null the lookup
	 * throws, the exception is swallowed, and the drop is refused.
	 */
	QBrowserTreeModel target;

	public BrowserCategoryDropHandler() {
		super();
	}

	public boolean acceptDrop(final XDropContext dropContext) {
		Transferable bt = dropContext.getTransferable();
		if (bt.isDataFlavorSupported(AbstractCategoryTileComponent.cCategoryTileFlavor)) {
			try {
				// Only tree drop contexts carry a parent and index; any other context fails this
				// cast and ends in the catch, which returns false.
				SubxDraggableTreeModel.XTreeDropContext treeDropContext = (SubxDraggableTreeModel.XTreeDropContext) dropContext;
				Object nobj = treeDropContext.getParent();
				int index = treeDropContext.getIndex();

				// The index must name an existing child, because the drop lands on that child
				// rather than between children. Example: under a parent with 3 children, index 3
				// is rejected.
				if (index < 0 || index >= target.getChildCount(nobj))
					return false;
				final QCategoryTile.CategoryTransferable td = (QCategoryTile.CategoryTransferable) bt
						.getTransferData(AbstractCategoryTileComponent.cCategoryTileFlavor);

				Object dropTarget = target.getChild(nobj, index);
				final ModelBrowserTree mbt = (ModelBrowserTree) dropContext.getComponent();
				// Nodes that cannot be adapted to a projected view yield null, and the drop is
				// refused below.
				final QProjectedView pv = AdaptableUtilities.getInterface(dropTarget,
						QProjectedView.class);
				if (pv == null || td == null)
					return false;

				final QCategoryAxis axis = pv.getProjection().getColumnAxis();
				final QCategory category = td.getCategory();

				if (dropContext.getDropAction() == DropAction.Copy) {
					// Appending position. Example: with 4 categories on the column axis, catIndex
					// is 4, so the copy goes after the last one. It is read before the operation
					// runs.
					final int catIndex = pv.getProjection().getColumnAxis().getCategories().size();
					mbt.perform(Messages.getString("ModelBrowserTree_CopyCategoryLabel"), new VoidOperation() {
						public void execute() {
							// The clone is added to the matrix first and only then moved onto the
							// column axis at catIndex.
							QCategory newCategory = category.clone();
							axis.getProjection().getMatrix().addCategory(newCategory);
							axis.getProjection().moveCategory(newCategory, axis, catIndex);
						}
					});
					// The target view is selected only after the operation has been performed.
					mbt.selectView(pv);
					return true;
				}

				// A category already held by the view's matrix cannot be linked again. Copy skips
				// this check because it adds a clone rather than the category itself.
				if (axis.getProjection().getMatrix().getCategories().contains(category))
					return false;

				// The format source comes from the axis of the tile being dragged, and
				// linkCategory receives it.
				final QFormatSource formatSource = td.getOriginalTile().getAxis().getFormatSource();
				final int catIndex = pv.getProjection().getColumnAxis().getCategories().size();
				mbt.perform(Messages.getString("ModelBrowserTree_LinkCategoryLabel"), new VoidOperation() {
					public void execute() {
						axis.getProjection().linkCategory(category, axis, catIndex, formatSource);
					}
				});
				mbt.selectView(pv);
				return true;
			} catch (Exception ex) {
			}
		}
		// Reached for other flavors and after any exception above, such as a failed cast, a
		// missing target or a bad transfer, so every failure counts as a refused drop.
		return false;
	}

	public boolean updateDrag(XDropContext dropContext) {
		Transferable bt = dropContext.getTransferable();
		if (bt.isDataFlavorSupported(AbstractCategoryTileComponent.cCategoryTileFlavor)) {
			try {
				final QCategoryTile.CategoryTransferable td = (QCategoryTile.CategoryTransferable) bt
						.getTransferData(AbstractCategoryTileComponent.cCategoryTileFlavor);
				SubxDraggableTreeModel.XTreeDropContext treeDropContext = (SubxDraggableTreeModel.XTreeDropContext) dropContext;
				Object nobj = treeDropContext.getParent();
				int index = treeDropContext.getIndex();

				if (index < 0 || index >= target.getChildCount(nobj))
					return false;

				Object dropTarget = target.getChild(nobj, index);
				final ModelBrowserTree mbt = (ModelBrowserTree) dropContext.getComponent();
				// The internal view interface is needed here because it exposes the matrix checks
				// canAddCategory and canLinkCategory.
				final QInternalProjectedView pv = AdaptableUtilities.getInterface(dropTarget,
						QInternalProjectedView.class);
				if (pv == null || td == null)
					return false;
				// The view under the cursor is selected while hovering, even when the answer below
				// is false.
				mbt.selectView(pv);
				if (dropContext.getDropAction() == DropAction.Copy)
					return pv.getMatrix().canAddCategory(td.getCategory());
				// Any action other than Copy, including a plain move, is rewritten to Link before
				// the check.
				dropContext.setDropAction(DropAction.Link);
				boolean b = pv.getMatrix().canLinkCategory((QInternalCategory) td.getCategory());
				((AbstractCategoryTileComponent) td.getOriginalTile()).forceLinked(b);
				return b;
			} catch (Exception ex) {
			}
		}
		return false;
	}

	public void dragExit(XDropContext dropContext) {
	}

	public void setTarget(QBrowserTreeModel target) {
		this.target = target;
	}

	public boolean supportsFlavor(DataFlavor df) {
		// The handler supports exactly one flavor, the category tile flavor, which
		// getPreferredDataFlavor also returns.
		return AbstractCategoryTileComponent.cCategoryTileFlavor.match(df);
	}

	public DataFlavor getPreferredDataFlavor() {
		return AbstractCategoryTileComponent.cCategoryTileFlavor;
	}
}
