/*
 * Represents one category tile on a spreadsheet axis and ties it to its sheet for context menus,
 * selection and undoable operations. The render context is built from the sheet and from the role
 * of the tile's axis (row, column or page). Changes to selection or drag state mark the tile's
 * buffer invalid. Before painting, the category context receives the axis projection, and that
 * projection's matrix becomes its single linked-table exception.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.render.internal.spreadsheet.RenderContext;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.render.api.grid.QCategoryContext;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileComponent;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.iapi.clipboard.ClipboardCopyContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;
import com.dornelix.general.ui.iapi.selection.ContextSource;

import java.awt.Component;

import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;

/**
 * Renders an individual category tile.
 */

public class CategoryTileComponent extends AbstractCategoryTileComponent implements ContextSource {
	
	/**
	 * A null sheet skips context-menu setup in the constructor.
	 */
	protected StandAloneSpreadsheetComponent sheet;
	
	/**
	 * Spacer tiles get no context menu. The render context is created only after the sheet field
	 * is set, because createRenderContext passes the sheet on.
	 */
	public CategoryTileComponent(StandAloneSpreadsheetComponent sheet, AxisComponent axisComp, QInternalCategory category, boolean isSpacer) {
		super(axisComp, category, isSpacer);
		this.sheet = sheet;
        if (!isSpacer && sheet != null) {
        	ContextMenuFactory.setupContextMenu(this, sheet, this);
        }
        
        context = createRenderContext();
	}

	public AxisComponent getAxis() {
		return (AxisComponent)axis;
	}
	
	@Override
	protected RenderContext<QCategoryContext> createRenderContext() {
		return new SpreadsheetRenderContext(renderers, this, sheet, getHeaderAxis());
	}

	/**
	 * Only a real change invalidates the buffer, so setting the same value again forces no redraw.
	 */
	public void setIsSelected(boolean selected) {
		if (selected != isSelected) {
			isSelected = selected;
			isBufferValid = false;
		}
	}
	
	@Override
	protected void selectCategory(QInternalCategory category) {
		sheet.selectCategory(category);
	}
	
	@Override
	public void fillCategoryContext() {
		super.fillCategoryContext();
		// The category context must be a CategoryRenderContext; any other type makes this cast
		// throw ClassCastException.
		CategoryRenderContext context = (CategoryRenderContext) categoryContext;
		context.projection = getAxis().getProjection();
		context.setLinkedTableExceptions(CollectionUtilities.<QInternalMatrix>singletonList((QInternalMatrix)getAxis().getProjection().getMatrix()));
	}

	/**
	 * All three conditions must hold. The sheet has a selection; the tile is flagged selected or
	 * is a target category of the sheet's spreadsheet selection; and no clipboard copy is in
	 * progress.
	 */
	@Override
	protected boolean isSelected() {
		// Selected, unless copying to the clipboard
		if ( sheet.hasSelection() &&
			 (isSelected || sheet.getMatrixGrid().getSpreadsheetSelection().isTargetCategory(category)) &&
			 !ClipboardCopyContext.isCopyToClipboard() ) {
			return true;
		}
		
		return false;
	}

	/**
	 * Gets set to true if this tile is currently being dragged
	 */
	public void setIsDragged(boolean dragged) {
		if (dragged != isDragged) {
			isDragged = dragged;
			isBufferValid = false;
		}
	}
	
	@Override
	public String getContextMenuType() {
		return "Category";
	}
	
	@Override
    public MenuConfiguration getDefaultConfiguration() {
        return MenuManager.instance().getConfiguration("Category");
    }
	
	/**
	 * Walks up the parent chain to the first JDesktopPane and returns null when there is none.
	 */
	protected JLayeredPane findDragField() {
		Component parent = this;
		while (parent != null && !(parent instanceof JDesktopPane)) {
			parent = parent.getParent();
		}
		
		return (JLayeredPane) parent;
	}
	
	/**
	 * Walks up the parents to the enclosing AxisComponent, or returns null when none encloses the
	 * tile.
	 */
	AxisComponent findAxisComponent() {
		Component parent = this;
		while (parent != null && !(parent instanceof AxisComponent)) {
			parent = parent.getParent();
		}
		
		return (AxisComponent) parent;
	}
	
	/**
	 * Returns 1 for the row axis, 2 for the column axis, 3 for the page axis,
	 * and 0 otherwise.
	 */
	public int getHeaderAxis() {
		// The axis is compared by identity with the projection's row, column and page axes, in
		// that order, and the first match decides the result. A missing axis or projection gives
		// 0.
		if (axis == null || axis.getAxis() == null) {
			return 0;
		}
		
		QProjection projection = getAxis().getProjection();
		if (projection != null) {
			if (axis.getAxis() == projection.getRowAxis()) {
				return 1;
			}
			
			if (axis.getAxis() == projection.getColumnAxis()) {
				return 2;
			}
			
			if (axis.getAxis() == projection.getPageAxis()) {
				return 3;
			}
		}
		
		return 0;
	}

	@Override
	public <T> void performOperation(String name, IOperation<Void> operation) {
		// The operation runs through the sheet under the given name.
		sheet.perform(name, operation);
	}
	
	public StandAloneSpreadsheetComponent getSpreadsheet() {
		return sheet;
	}
}
