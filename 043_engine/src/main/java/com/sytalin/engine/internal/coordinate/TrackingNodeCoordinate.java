package com.sytalin.engine.internal.coordinate;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QTrackingNodeCoordinate;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.change.Change;

import java.util.List;

/**
 * QTrackingNodeCoordinate that tracks a specific item, even as it moves.
 */
public class TrackingNodeCoordinate extends NodeCoordinate implements QTrackingNodeCoordinate {
    
    /**
     * Creates a TrackingNodeCoordinate referencing the specified list of items.
     * The matrix containing the items is also required so we can listen to 
     * notifications about new categories being added along or removed.
     * @param m
     * @param nodes
     */
    public TrackingNodeCoordinate(Matrix m, List<? extends QNode> nodes) {
        super(m, nodes);
    }

    /**
     * Creates a TrackingNodeCoordinate referencing the specified cellname. 
     * The coordinate will keep track of the specified cellname as its categories
     * move or added/removed.
     * 
     * @param cellname
     */
    public TrackingNodeCoordinate(String cellname) {
        this.cellName = cellname;     
    }
   

    @Override
    protected void respondToCategoryWillRemove(QMatrix sender, QCategory cat, int axis) {
        // Specialized behavior:
        // If removed category corresponds to the leaf of one of our 
        // items, remove the item from our list.
        
        QInternalItem iwCategory = (QInternalItem)cat.getFirstItem();        
        // A category is handled here only when the coordinate is valid and the category's first
        // item is the one held for it. The item is removed as a do/undo pair so the removal can be
        // undone. Every other case uses the inherited handling.
        if (isValid() && iwCategory.equals(getItemForCategory(cat))) {
            Change.post(() -> items.remove(iwCategory), () -> items.add(iwCategory));
        } else {
            super.respondToCategoryWillRemove(sender, cat, axis);
        }
    }
    
    @Override
    public void respondToCategoryDidAdd(QMatrix sender, QCategory category, int axis) {    	
        // Specialized behavior:
        // If the coordinate is valid, add the first item of the newly added
        // category to our list (undoably).
    	
    	QInternalItem iwCategory = (QInternalItem)category.getFirstItem(); 
    	// The added item is posted as a do/undo pair so the addition can be undone. Unlike
    	// removal, the superclass handler below runs in every case, valid or not.
    	if (isValid()) {
    		Change.post(() -> items.add(iwCategory), () -> items.remove(iwCategory));
    	}
    	super.respondToCategoryDidAdd(sender, category, axis);
    }        
    
}
