/*
 * Wraps a matrix grid made by the grid factory around a renderer, and forwards component, cell
 * lookup and bounds calls to that grid. When the grid body is a MatrixGridBodyComponent, an HTML
 * mouse handler is attached to it. Wiring gives one projection to both the renderer and the grid,
 * and unwiring releases them in the reverse order. For printing, a separate print component is
 * wired to a clone of the live projection. The caller must pass that component back to
 * doneWithPrintEquivalent so it gets unwired.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.ui.iapi.grid.QInternalMatrixGridComponent;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.grid.QMatrixGridPrintComponent;
import com.sytalin.ui.iapi.spreadsheet.ICellHighlighter;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetGridComponent;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.dornelix.general.core.iapi.print.SubxPageable;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * A QInternalMatrixGridComponent created using a SpreadsheetGridUIRenderer.
 * SpreadsheetGridComponent should be wired to a QFullProjection before it
 * can be used.
 */
public class SpreadsheetGridComponent implements QSpreadsheetGridComponent
{
    /**
     * The same renderer object is handed to the grid factory, so wiring or highlighting it here
     * changes what the grid paints.
     */
    SpreadsheetGridUIRenderer renderer;
    QInternalMatrixGridComponent<QFullProjection> grid;
    
    public SpreadsheetGridComponent()
    {
        this.renderer = new SpreadsheetGridUIRenderer();
        grid = QInternalMatrixGridComponent.cFactory.create(renderer);
        // Links and images in cells open on a click in the body.
        if (grid.getBody() instanceof MatrixGridBodyComponent)
            new HTMLMouseHandler().init(ObjectUtilities.<MatrixGridBodyComponent<QFullProjection>>cast(grid.getBody()));
    }
    
    public JComponent getComponent()
    {
        return grid.getComponent();
    }
    
    public QMatrixGridComponent<QFullProjection> getMatrixGrid()
    {
        return grid;
    }
    
    /**
     * The grid is released before the renderer, the reverse of the order in wire.
     */
    public void unwire()
    {
        grid.unwire();
        renderer.unwire();
    }
    
    /**
     * The renderer is wired first, so it already holds the projection when the grid starts using
     * it.
     */
    public void wire(QFullProjection projection)
    {
        renderer.wire(projection);
        grid.wire(projection);
    }

    public void setExternalHighlighter(ICellHighlighter highlighter)
    {
        renderer.setHighlighter(highlighter);
    }
    public Object getCellAtLocation(Point point)
    {
        return grid.getCellAtLocation(point);
    }

    public Rectangle getCellBounds(Object cell)
    {
        return grid.getCellBounds(cell);        
    }
    
    /**
     * The print component is wired to a clone of the grid's current projection, not to the
     * projection the grid itself uses.
     */
    public SubxPageable getPrintEquivalent()
    {
        QMatrixGridPrintComponent<QFullProjection> printComp = grid.createPrintEquivalent();
        
        QFullProjection projection = grid.getProjection().clone();
        printComp.wire(projection);
        
        return printComp;
    }
    /**
     * Expects the object returned by getPrintEquivalent; any other SubxPageable fails the cast
     * with a ClassCastException.
     */
    public void doneWithPrintEquivalent(SubxPageable printComponent)
    {
        ((QMatrixGridPrintComponent)printComponent).unwire();
    }
}
