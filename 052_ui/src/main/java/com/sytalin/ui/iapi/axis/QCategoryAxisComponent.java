package com.sytalin.ui.iapi.axis;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.engine.api.QCategory;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.selection.ISelectionManager;

import java.awt.Point;

import javax.swing.JComponent;

/**
 * The user interface wrapper that enables a row, column axis, or a slicer to be displayed and manipulated
 * in the UI.  Wraps a QCategoryAxis, which is the in-memory representation.
 * 
 *
 */
public interface QCategoryAxisComponent<T extends QCategoryAxis> {
    /**
     * The Swing component that displays this axis.
     */
    public JComponent getComponent();
    /**
     * Looks up the tile displaying a category in this axis.
     */
    public QCategoryTile getTileForCategory(QCategory category);
    /**
     * Position of a tile within this axis; it complements getIndexForCategory, which looks up by
     * category.
     */
    public int indexOf(QCategoryTile tile);
    public QFormatSource getFormatSource();
    public IActionContext getActionContext();
    /**
     * The wrapped in-memory axis. Filter trays narrow T to a sliced category axis.
     */
    public T getAxis();
   
    /**
     * Position of a category within this axis; it complements indexOf, which looks up by tile.
     */
    public int getIndexForCategory(QCategory category);

    /**
     * Given a drop point and a category, return the index at which the category would be dropped.
     * @param p
     * @param category
     * @return drop index
     */
    public int calculateCategoryDropIndex(Point p, QCategory category);
    
    /**
     * Perform the specified drop action at the given index
     * @param category dropped category
     * @param action (DropAction copy, move, link...)
     * @param sourceComponent the axis component the category came from
     * @param index drop index
     * @return true if the drop was successful
     */
    public boolean drop(QCategory category, DropAction action, QCategoryAxisComponent<?> sourceComponent, int index);
    
    /**
     * Create a tile for a category in this axis.
     * @param category
     * @param ghost
     * @return tile that corresponds to category
     */
    public QCategoryTile createTileForCategory(QCategory category, boolean ghost);

    /**
     * Return a selection manager for this axis
     * @return axis's selection manager
     */
    public ISelectionManager getSelectionSource();
    
}
