/*
 * Abstract drop handler that keeps the component it serves and maps drag positions onto it: it
 * converts points into that component's coordinates and picks its axis nearest a tile origin, as a
 * tile container.
 */
package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.ui.iapi.axis.QHasAxisComponents;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.iapi.dnd2.IDropTarget;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.Component;
import java.awt.Point;

public abstract  class AbstractSpreadsheetCategoryDropTarget<T extends QHasAxisComponents> implements IDropTargetHandler<T> {
	protected T target;
    protected IDropTarget currentDropTarget = null;
	
	/**
	 * Set the drop target delegate.
	 * @param target
	 */
	@Override
	public void setTarget(T target) {
		this.target = target;
	}
    /**
     * setTarget must have run first, since both helpers read target and would fail on null.
     */
    protected Point getLocalPoint(Component component, Point location) {
        return SubxSwingUtilities.convertPoint(component, location, target.getComponent());
    }
    
	/**
	 * The cast requires the nearest axis to be an AbstractCategoryTileContainer.
	 */
	protected AbstractCategoryTileContainer<?> calculateCategoryDrop(Point tileOrigin) {
		return (AbstractCategoryTileContainer<?>) target.getNearestAxis(tileOrigin);
	}

}
