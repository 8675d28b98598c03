package com.sytalin.ui.iapi.axis;

import com.sytalin.engine.api.QCategory;
import com.sytalin.ui.api.grid.render.QEditContext;

import javax.swing.JComponent;

/**
 * A tile represents a QCategory, and is a view object for the category contained
 * within an axis.  It can take a number of different states, detailed below.  Further,
 * it implements QEditContext to faciliate label editing using the spreadsheet's regular
 * cell editing code.
 *
 */
public interface QCategoryTile extends QEditContext {
    /**
     * The axis that this element is part of.  May be null if the element is not
     * contained within an axis; for example, if it is being constructed as part
     * of an element request by an axis.
     * 
     * @return the axis containing this element, or null.
     */
    QCategoryAxisComponent<?> getAxis();
    
    /**
     * A ghost element is an element that is being displayed by an axis, such as a linked
     * category in a selector, but that can not actually have its state modified or other
     * actions performed on it.
     * @return true if the element is a ghost.
     */
    boolean isGhost();
    
    /**
     * Returns true if the element represents an entity that is linked from another place
     * in the model.
     * @return true if represents a linked element.
     */
    boolean isLinked();
    
    /**
     * Returns true if the element contains the specified point, which should be interpreted in
     * local element coordinates.
     * 
     * @param x
     * @param y
     * @return true if the element contains the point.
     */
    boolean contains(int x, int y);

    /**
     * Convenience method for retrieving the represented category
     */
    QCategory getCategory();
    
    /**
     * Get the component for this tile.
     * @return JComponent that backs this tile.
     */
    JComponent getComponent();

    /**
     * Marks the tile as the one a drop would replace, or clears the mark.
     */
    void markReplaceCandidate(boolean candidate);
    
    /**
     * A wrapper to facilitate category movement between different axes.
     */
    public static class CategoryTransferable {
        /**
         * Holds the tile rather than its category, so getCategory reads the tile's category at
         * each call.
         */
        QCategoryTile original;
        public CategoryTransferable(QCategoryTile original) {
            // A null tile is not rejected; getCategory would then throw NullPointerException.
            this.original = original;
        }

        /**
         * Gives a drop target the source tile, and so its axis and its ghost and linked state, not
         * just the category.
         */
        public QCategoryTile getOriginalTile() {
            return original;
        }

        public QCategory getCategory() {
            // Delegates to the tile, so the result follows any change to the tile's category after
            // wrapping.
            return original.getCategory();
        }
    }}
