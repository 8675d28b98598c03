/*
 * Handles drops of chart-grid views onto a canvas by creating a canvas object around a clone of
 * the dropped chart grid. acceptDrop reads the view from the transferable and rejects it, with a
 * deferred error dialog, when the canvas cannot add its projection's matrix; otherwise it defers
 * to the base handler. createCanvasObject builds the object only when the view's model is the same
 * instance as the target frame's model, and returns null otherwise. Only the chart-view data
 * flavor is supported.
 */
package com.sytalin.chartgrid.ui.internal.canvas.points;

import com.sytalin.canvas.core.iapi.QCanvasEnvironment;
import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QChartGridCanvasObject;
import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.actions.ActionUtilities;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.ui.iapi.AbstractCanvasComponentDropTargetHandler;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.ui.api.dnd.XDropContext;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ChartViewDropTargetHandler extends AbstractCanvasComponentDropTargetHandler {


    /**
     * True only for a non-null view, a model frame found for the target, and a model that is the
     * same instance.
     */
    protected boolean isSameModel(QChartGridView transferData) {
        if (transferData != null) {
        	QModelDocumentFrame mf = ActionUtilities.getModelFrame(target.getCanvasUI()); 
            if(mf!=null) {
            	 if(transferData.getChartGrid().getMatrix().getModel() == mf.getModel()) {
            		 return true;
                 } 
            }
 
        }
        return false;
    }

        public boolean acceptDrop(XDropContext dropContext) {

            try {
                // Any failure here, such as unsupported transfer data or a failed cast, is caught
                // below and rejects the drop.
                QChartGridView view = (QChartGridView)dropContext.getTransferable().getTransferData(QChartGridView.cChartViewFlavor);
                QInternalCanvas canvas=((QCanvasEnvironment)target.getCanvas().getCanvasEnvironment()).getSytalinCanvas();

                if (!canvas.canAddMatrixToCanvas(view.getProjection().getMatrix())) {
                    // The dialog is queued on the Swing event thread, so this method returns false
                    // without waiting for the user.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(target.getComponent(), Messages.getString("ChartViewDropTargetHandler_InvalidDropMessage"), Messages.getString("ChartViewDropTargetHandler_InvalidDropTitle"), JOptionPane.ERROR_MESSAGE);
                        }
                    });
                    return false;
                }

                return super.acceptDrop(dropContext);
            } catch (Exception e) {
            }
            // Reached when reading the transfer data or checking the canvas throws.
            return false;
        }


    /**
     * Returns null when the view comes from another model.
     */
    protected XCanvasObject createCanvasObject(Point dropLocation, Object transferData) {
        QChartGridView view = (QChartGridView)transferData;

        if (isSameModel(view)) {
            // The new canvas object works on a clone rather than the dragged view's own grid.
            QChartGrid chart = view.getChartGrid().clone();
            QChartGridCanvasObject model = QChartGridCanvasObject.cFactory.create(chart);

            // The object keeps its own size and places its top-left at the drop point; for
            // example, a drop at (100, 40) with a 300 by 200 object gives bounds x 100, y 40,
            // width 300, height 200.
            double chartWidth = model.getObjectWidth();
            double chartHeight = model.getObjectHeight();
            double chartX = dropLocation.getX();
            double chartY = dropLocation.getY();

            ((XInternalCanvasObject)model).setObjectBounds(new SubxRectangle(chartX, chartY, chartWidth, chartHeight));

            return model;
        }
        return null;
    }

    /**
     * Looks up the localized name for the drop action.
     */
    protected String getDropMessage() {
        return Messages.getString("ChartViewDropTargetHandler_DropUndoName"); //$NON-NLS-1$
    }

    @Override
	public boolean supportsFlavor(DataFlavor flavor) {
        // Accepts a flavor only when it matches the chart-view flavor.
        return QChartGridView.cChartViewFlavor.match(flavor);
    }

    @Override
	public DataFlavor getPreferredDataFlavor() {
        return QChartGridView.cChartViewFlavor;
    }
}
