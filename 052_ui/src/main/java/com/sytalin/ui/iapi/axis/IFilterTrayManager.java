package com.sytalin.ui.iapi.axis;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QSlicedCategoryAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.List;

/**
 * Strategy object that describes what drag and drop operations are valid, and what to do when they occur.
 * 
 *
 */
public interface IFilterTrayManager<T extends QSlicedCategoryAxis> {

    /**
     * Drag-and-drop policy for the tray. The category may come from any axis component.
     */
    boolean canLink(QCategory category, QFilterTrayComponent<T> tray);
    
    boolean isLegalCopy(QCategory category, QFilterTrayComponent<T> tray);
    /**
     * Unlike isLegalCopy, a move receives the CategoryTransferable, which gives access to the
     * original tile as well as its category.
     */
    boolean isLegalMove(QCategoryTile.CategoryTransferable category, QFilterTrayComponent<T> tray);
    
    /**
     * sourceAxis is the axis the category is dragged from; targetIndex is a position in the tray.
     */
    boolean copyCategory(QCategory category, QCategoryAxisComponent<?> sourceAxis, int targetIndex,
    		QFilterTrayComponent<T> tray);
    /**
     * Moving and linking share one entry point.
     */
    boolean moveOrLinkCategory(QCategory category, QCategoryAxisComponent<?> sourceAxis, int targetIndex,
    		QFilterTrayComponent<T> tray);
    
    /**
     * Return true if the category can be removed from this filter set.  (Generally, that the
     * category seems to be present in the axis, we can get a slicer ID, and maybe if it's not a filter
     * element.)  It's ok to be too conservative, but not to return true if a non-freefloating element could
     * possibly be removed.
     */
    boolean canRemoveCategory(QCategory category);
    /**
     * Pair this with canRemoveCategory: that check may be conservative, but a true result must
     * never permit removing a non-free-floating element.
     */
    void removeCategory(QCategory category);
    boolean canInsertCategory();
    /**
     * Pair this with canInsertCategory, which takes no category, so the check cannot depend on
     * which category is inserted.
     */
    void insertCategory(QCategory category);

    /**
     * toggle and extend select how the node combines with the existing selection.
     */
    void selectNode(QAxisNode<? extends QNode> node, boolean toggle, boolean extend);
    boolean isSelectedNode(QAxisNode<? extends QNode> node);
    boolean isConstrainingNode(QAxisNode<? extends QNode> node);
    void clearSelection();
    QCategory getSelectedCategory();
    void selectCategory(QCategory category);
    boolean isSelectedCategory(QCategory category);
    
    /**
     * This is the context the tray's actions are resolved against.
     */
    IActionContext getActionContext();
    
    /**
     * If this filterset manages a slicer in a table, then return all linked tables.
     * @param category
     * @return the tables sliced on the category
     */
    List<? extends QMatrix> getTablesSlicedOn(QCategory category);
    
}
