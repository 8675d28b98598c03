/*
 * Handles clicks on cells that hold a single image or anchor. A left double-click away from the
 * link or image opens an image or hyperlink dialog, and the result is written back as one
 * operation named by operationName. No inline editor is ever returned. Such cells are painted by
 * the render context's painter, while other cells use the inherited HTML painting.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.render.internal.spreadsheet.AbstractHtmlCellRenderer;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.engine.api.QCell;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.sytalin.ui.api.grid.render.ICellEditor;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.html.HtmlHandler;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.iapi.swing.ImageDialog;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class HtmlCellEditor extends AbstractHtmlCellRenderer implements ICellEditor<QTableCellContext>
{
    /**
     * Undo label for the change that startEditing makes.
     */
    protected String operationName = Messages.getString("HtmlEditor_SetHyperlinkUndoMessage"); //$NON-NLS-1$


    @Override
    public IEditor getEditorComponent(InputEvent event, final QTableCellContext cellContext, final QEditContext context)
    {
        if(isSingleImageOrAnchor(cellContext)) 
        {
            if (event instanceof MouseEvent) 
            {
                MouseEvent e = (MouseEvent)event;
                // Every mouse event on such a cell is consumed, whatever its button or click
                // count.
                e.consume();
                // Clicks on the hotspot are left to link handling; only a left double-click
                // elsewhere starts an edit.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1 && !isInHotspot(context, e.getPoint()))
                {
                    // The dialog opens after the current event has been handled, not inside the
                    // mouse handling.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            startEditing(cellContext.getCell(), cellContext.getStringValue(), context);
                        }
                    });
                }
            }
        }
        // Always null: edits happen through the dialogs, not through an inline component.
        return null;
    }

    private void startEditing(QCell cell, String value, final QEditContext target)
    {
        if (target != null) 
        {
            String result;
            try {
                // Image values go to the image dialog, and every other value goes to the hyperlink
                // dialog.
                if(HtmlHandler.isImage(value))
                    result = ImageDialog.showImgDialog(target.getComponent(), value);
                else
                    result = HyperlinkDialog.showHtmlDialog(target.getComponent(), value);
            } catch (OperationCanceledException e) {
                // A cancelled dialog leaves the cell unchanged.
                return;
            }
            // A null result also makes no change.
            if (result != null) 
            {
                final String text = result;
                // The new value is set inside performOperation so it is recorded under
                // operationName.
                target.performOperation(operationName, new VoidOperation() {
                    public void execute() {
                        target.setCurrentEditingValue(text);
                    }
                });
            }
        }
    }


    @Override
    public void paintContents(Graphics graphics, Rectangle rect, QTableCellContext cellContext,
            QRenderContext<QTableCellContext> context)
    {
        if(isSingleImageOrAnchor(cellContext))
        {
            QRenderContext<QTableCellContext> newContext = context.createPainterRenderContext();
            newContext.paintContents(graphics, rect, cellContext);
        }
        else
            super.paintContents(graphics, rect, cellContext, context);
    }


    /** The point is on the link or image of a body cell */
    @SuppressWarnings("unchecked")
    private static boolean isInHotspot(QEditContext context, java.awt.Point point)
    {
        // False for any other kind of component, so there every left double-click edits.
        return context.getComponent() instanceof MatrixGridBodyComponent
            && HTMLMouseHandler.isInHotspot((MatrixGridBodyComponent<QFullProjection>) context.getComponent(), point);
    }

    @Override
    public ICellPainter<QTableCellContext> copy()
    {
        return new HtmlCellEditor();
    }
}
