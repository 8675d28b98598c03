/*
 * Anchors a line end to a body cell of the spreadsheet, found from the client's actual coordinate.
 * Scrolling the grid recomputes the position. A coordinate change shows and updates the line or
 * hides it, depending on hasValidLocation. When the coordinate is about to become invalid, the
 * line is removed. wire adds the coordinate listener and then the scroll listener, and unwire
 * removes them in reverse before the superclass unwires.
 */
package com.sytalin.canvas.ui.internal.canvas;

import com.sytalin.canvas.core.iapi.MatrixLineEndPoint;
import com.sytalin.canvas.core.iapi.RowColumnLinePoint;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.general.core.api.region.XCoordinate;

public class SheetBodyLinePoint extends AbstractSpreadsheetLinePoint {

    protected QMatrixGridComponent.ScrollListener scrollListener = new QMatrixGridComponent.ScrollListener() {
        @Override
        public void scrollPositionChanged(QMatrixGridComponent<?> sender) {
            update();
        }
    };

    protected QNodeCoordinate.Listener coordinateListener = new QNodeCoordinate.ListenerAdapter() {

        @Override
        public void nodeCoordinateDidChange(QNodeCoordinate sender) {
            // showLine comes before update so a line hidden earlier, for example by a collapse,
            // becomes visible again at its new place.
            if (hasValidLocation()) {
                getClient().showLine();
                update();
            } else {
                getClient().hideLine();
            }
        }

        @Override
        public void nodeCoordinateWillInvalidate(QNodeCoordinate sender) {
            getClient().removeLine();
        }
    };

    public SheetBodyLinePoint() {
    }

    public SheetBodyLinePoint(MatrixCanvasObjectUI objectUI, MatrixLineEndPoint client) {
        super(objectUI, client);
        update();
    }

    @Override
    public void unwire() {
        spreadsheet.getMatrixGrid().removeListener(scrollListener);
        getClient().getCoordinate().removeListener(coordinateListener);
        super.unwire();
    }


    @Override
    protected void wire() {
        super.wire();
        getClient().getCoordinate().addListener(coordinateListener);
        spreadsheet.getMatrixGrid().addListener(scrollListener);
    }

    private RowColumnLinePoint getClient() {
        return (RowColumnLinePoint)client;
    }

    @Override
    protected RowColumn getCell() {
        XCoordinate coordinate = getClient().getActualCoordinate();
        // A missing actual coordinate gives no cell.
        return (coordinate != null) ? getProjection().getCellForLocation(coordinate) : null;
    }

    @Override
    public boolean hasValidLocation() {
        XCoordinate coordinate = getClient().getActualCoordinate();
        if (coordinate == null) {
            return false;
        }
        QInternalFullProjection projection = (QInternalFullProjection)spreadsheet.getMatrixGrid().getProjection();
        RowColumn rc = projection.getCellForLocation(coordinate);
        // A cell whose row or column is collapsed is not a valid location, even though the
        // coordinate still resolves to it.
        return !projection.isCellCollapsed(rc.row, rc.column);
    }
    
}
