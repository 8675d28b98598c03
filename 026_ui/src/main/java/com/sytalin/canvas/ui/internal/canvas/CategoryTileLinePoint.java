/*
 * Keeps a line end anchored to a category tile of the spreadsheet and moves it when the matrix
 * reports changes. A listener on the projection's matrix recomputes the position when a category's
 * number format changes or when another category is removed. It deletes the line when its own
 * category is removed. wire adds that listener after the superclass wiring, and unwire takes it
 * off before the superclass unwires.
 */
package com.sytalin.canvas.ui.internal.canvas;

import com.sytalin.canvas.core.iapi.CategoryLinePoint;
import com.sytalin.canvas.core.iapi.MatrixLineEndPoint;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;

public class CategoryTileLinePoint extends AbstractSpreadsheetLinePoint {

    public CategoryTileLinePoint() {
    }

    
    public CategoryTileLinePoint(MatrixCanvasObjectUI objectUI,  MatrixLineEndPoint client) {
        super(objectUI, client);
        update();
    }


    /**
     * If the category being removed is the one this point sits on, the line is removed rather than
     * updated, because there is no tile left to anchor to. Removing any other category can shift
     * the tiles, so the position is recomputed.
     */
    private QInternalMatrix.Listener listener = new QInternalMatrix.ListenerAdapter() {

        @Override
        public void categoryItemNumberFormatDidChange(QMatrix sender, QCategory category) {
            update();
        }

        @Override
        public void categoryWillRemove(QMatrix sender, QCategory category, int axis) {
            if (getClient().getCategory() == category) {
                getClient().removeLine();
            } else {
                update();
            }
        }

    };
    
    
    protected CategoryLinePoint getClient() {
        return (CategoryLinePoint)client;
    }
    
    @Override
    protected QInternalCategory getCell() {
        return getClient().getCategory();
    }

    @Override
    public boolean hasValidLocation() {
        QProjection projection = spreadsheet.getMatrixGrid().getProjection();
        // Both must hold. Hidden category tiles, or a category that is no longer in the matrix's
        // categories, make the location invalid.
        if (!projection.isHideCategoryTiles() && projection.getMatrix().getCategories().contains(getClient().getCategory())) {
            return true;
        }
        return false;
    }
    

    @Override
    protected void wire() {
        super.wire();
        getProjection().getMatrix().addListener(listener);
    }
    

    @Override
    public void unwire() {
        // The listener is taken off before the superclass unwires, which is the reverse of wire's
        // order.
        getProjection().getMatrix().removeListener(listener);
        super.unwire();
    }
    
    
}
