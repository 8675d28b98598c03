/*
 * Connects the canvas's filter tray to the canvas. The slicer comes from the owning component's
 * canvas. Tile moves are checked against the tray and against the projection of the spreadsheet
 * the tile comes from, and are carried out inside a named operation on the canvas UI. Tray
 * selection is kept as FilterTrayCategorySelection or FilterTrayNodeSelection objects in the
 * canvas UI's selection, and the selection queries read those back. Copy, link, insert and remove
 * are always refused or do nothing.
 */
package com.sytalin.canvas.ui.internal;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.axis.IFilterTrayManager;
import com.sytalin.ui.iapi.axis.QCategoryAxisComponent;
import com.sytalin.ui.iapi.axis.QCategoryTile;
import com.sytalin.ui.iapi.axis.QFilterTrayComponent;
import com.sytalin.ui.iapi.axis.QHasAxisComponents;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileComponent;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasUI;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.Component;
import java.util.List;

import javax.swing.SwingUtilities;

public class SytalinCanvasFilterTrayManager implements IFilterTrayManager<QCategorySlicer>
{

	/**
	 * The canvas component whose canvas, tray and canvas UI the methods below go through.
	 */
	SytalinCanvasComponent owner;
	
	public SytalinCanvasFilterTrayManager(SytalinCanvasComponent component)
	{
		owner = component;
	}
	
	/**
	 * Assumes a canvas has been set on the owner; before setCanvas, getCanvas() returns null.
	 */
	public QCategorySlicer getSlicer()
	{
		return owner.getCanvas().getSlicer();
	}

	public boolean isLegalCopy(QCategory transferCategory, QFilterTrayComponent<QCategorySlicer> categorySlicerComponent)
	{
		return false;
	}

	/**
	 * A tile already in this tray may always move, which reorders it. A tile from a spreadsheet
	 * inside this canvas component may move only if its projection allows the category onto the
	 * tray's axis. Tiles from anywhere else are refused. The original tile must be an
	 * AbstractCategoryTileComponent.
	 */
	public boolean isLegalMove(QCategoryTile.CategoryTransferable categoryTransfer, QFilterTrayComponent<QCategorySlicer> categorySlicerComponent)
	{
		AbstractCategoryTileComponent sourceTile = (AbstractCategoryTileComponent) categoryTransfer.getOriginalTile();
		if(sourceTile.getParent() == owner.getFilterTrayComponent())
			return true;

		Component comp = SwingUtilities.getAncestorOfClass(XCanvasComponent.class,sourceTile);
		if(comp == owner.getCanvasComponent())
		{
			return this.findProjection(sourceTile).canMoveCategory(categoryTransfer.getCategory(),owner.getFilterTrayComponent().getAxis());
		}
		return false;
	}

	public boolean canLink(QCategory category, QFilterTrayComponent<QCategorySlicer> categorySlicerComponent)
	{
		return false;
	}

	/**
	 * Always returns true, because the move itself runs inside the canvas UI's perform. A tile
	 * with no enclosing projection is reordered within the slicer at newIndex; a tile from a
	 * spreadsheet is moved onto that projection's page axis at newIndex.
	 */
	public boolean moveOrLinkCategory(final QCategory newCategory, final QCategoryAxisComponent<?> originalAxis, final int newIndex, QFilterTrayComponent<QCategorySlicer> categorySlicerComponent)
	{
		getCanvasUI().perform(
			Messages.getString("SytalinCanvasFilterTrayManager_MoveCategory"),
			new VoidOperation()
			{
				public void execute()
				{
					QCategoryTile original = originalAxis.getTileForCategory(newCategory);
					QProjection projection = findProjection(original);
					if(projection == null)
						getSlicer().moveCategory(newCategory, newIndex);
					else
						projection.moveCategory(newCategory, projection.getPageAxis(),newIndex);
				}
			});
		return true;
	}

	/**
	 * Walks up the Swing ancestors of the tile's component to the nearest QHasAxisComponents and
	 * returns its projection, or null if there is no such ancestor.
	 */
	protected QProjection findProjection(QCategoryTile tile)
	{
		QHasAxisComponents spreadsheet = (QHasAxisComponents) SwingUtilities.getAncestorOfClass(QHasAxisComponents.class,tile.getComponent());
		if(spreadsheet != null)
			return spreadsheet.getProjection();
		return null;
	}

	public boolean copyCategory(QCategory category, QCategoryAxisComponent<?> originalAxis, int newIndex, QFilterTrayComponent<QCategorySlicer> categorySlicerComponent)
	{
		return false;
	}

	private XCanvasUI getCanvasUI()
	{
		return owner.getCanvasComponent().getCanvasUI();
	}

	/**
	 * True only when the canvas UI is the current context and its selection is a category
	 * selection holding this very category object.
	 */
	public boolean isSelectedCategory(QCategory category)
	{
		ISelection selection = getCanvasUI().getSelection();
		if(getCanvasUI().isCurrentContext() && (selection instanceof FilterTrayCategorySelection) && ((FilterTrayCategorySelection)selection).getCategory() == category)
			return true;
		return false;
	}

	/**
	 * Same context check, but the selection must be a node selection that reports itself
	 * constrained by this axis node.
	 */
	public boolean isConstrainingNode(QAxisNode<?> stack)
	{
		ISelection selection = getCanvasUI().getSelection();
		if(getCanvasUI().isCurrentContext() && (selection instanceof FilterTrayNodeSelection) && ((FilterTrayNodeSelection)selection).isConstrainedBy(stack))
			return true;
		return false;
	}

	/**
	 * Compares the selection's target node with the stack's node by ObjectUtilities.equals, not by
	 * identity.
	 */
	public boolean isSelectedNode(QAxisNode<?> stack)
	{
		ISelection selection = getCanvasUI().getSelection();
		if(getCanvasUI().isCurrentContext() && (selection instanceof FilterTrayNodeSelection) && ObjectUtilities.equals(((FilterTrayNodeSelection)selection).getTargetNode(), stack.getNode()))
			return true;
		return false;
	}

	/**
	 * Unlike the is-checks above, this does not require the canvas UI to be the current context. A
	 * node selection yields its target node's category, and any other selection yields null.
	 */
	public QCategory getSelectedCategory()
	{
		ISelection selection = getCanvasUI().getSelection();
		if(selection instanceof FilterTrayCategorySelection)
			return ((FilterTrayCategorySelection)selection).getCategory();
		else if(selection instanceof FilterTrayNodeSelection)
			return ((FilterTrayNodeSelection)selection).getTargetNode().getCategory();
		else return null;
	}

	public void selectCategory(QCategory category)
	{
		getCanvasUI().setCurrentSelection(new FilterTrayCategorySelection(owner,category));
	}

	/**
	 * A node without a category clears the selection. An existing node selection is extended
	 * through createViaSelect with the add and selected flags; any other selection is replaced by
	 * a new single-node selection.
	 */
	public void selectNode(QAxisNode<? extends QNode> stack, boolean add, boolean selected)
	{
		if(stack.getNode().getCategory() == null)
		{
			clearSelection();
		}
		else
		{
			ISelection selection = getCanvasUI().getSelection();
			if(selection instanceof FilterTrayNodeSelection)
				getCanvasUI().setCurrentSelection(((FilterTrayNodeSelection)selection).createViaSelect(stack,add,selected));
			else
				getCanvasUI().setCurrentSelection(new FilterTrayNodeSelection(owner,stack));
		}
	}

	public boolean canInsertCategory()
	{
		return false;
	}

	public boolean canRemoveCategory(QCategory selectedCategory)
	{
		return false;
	}

	public void insertCategory(QCategory selectedCategory)
	{
	}

	public void removeCategory(QCategory selectedCategory)
	{
	}

	/**
	 * A null owner falls back to the null action context.
	 */
	public IActionContext getActionContext()
	{
		return owner != null? owner.getCanvasUI() : IActionContext.cNullContext;
	}

	public void clearSelection()
	{
		getCanvasUI().clearSelection();
	}

	/**
	 * Keeps the canvas's matrix objects whose projection has the category on its page axis, then
	 * maps each to its matrix. For example, if two of three tables page on the category, a list of
	 * those two matrices is returned. The cast assumes every matrix is a QInternalMatrix.
	 */
	public List<QInternalMatrix> getTablesSlicedOn(final QCategory category)
	{
		List<QMatrixCanvasObject> filtered = 
			CollectionUtilities.filteredList(
				getCanvasUI().getCanvas().findCanvasObjects(QMatrixCanvasObject.class),
				new Filter<QMatrixCanvasObject>()
				{
					@Override
					public boolean accept(QMatrixCanvasObject obj)
					{
						return obj.getProjection().getPageAxis().hasCategory(category);
					}
				});
		
		return CollectionUtilities.convertToList(filtered, new Converter<QMatrixCanvasObject, QInternalMatrix>()
		{
			@Override
			public QInternalMatrix convert(QMatrixCanvasObject obj)
			{
				return (QInternalMatrix)obj.getProjection().getMatrix();
			}
		});
		
	}
}
