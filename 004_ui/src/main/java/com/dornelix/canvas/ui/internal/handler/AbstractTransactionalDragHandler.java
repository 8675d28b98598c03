/*
 * Wraps a drag gesture in one long undoable transaction on the canvas UI. beginDrag suspends
 * context-changed notifications and opens a transaction named by the subclass; endDrag commits it,
 * or cancelDrag rolls it back, after resuming notifications. Subclasses that override these
 * methods call super so the transaction is opened and closed.
 */
package com.dornelix.canvas.ui.internal.handler;

import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.iapi.IDragHandler;
import com.dornelix.canvas.ui.internal.CanvasComponent;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

public abstract class AbstractTransactionalDragHandler implements IDragHandler {
    ITransaction transaction;
    CanvasComponent canvas;

    protected AbstractTransactionalDragHandler(XCanvasComponent component) {
        // The cast accepts only a CanvasComponent; any other XCanvasComponent throws
        // ClassCastException here.
        canvas = (CanvasComponent) component;
    }

    public void beginDrag(SubxMouseEvent e) {
        canvas.getCanvasUI().suppressContextChanged();
        transaction = canvas.getCanvasUI().beginLongTransaction(getTransactionName());
    }

    protected abstract String getTransactionName();

    public void endDrag(SubxMouseEvent e) {
        canvas.getCanvasUI().resumeContextChanged();
        if (transaction != null) {
            try {
                transaction.commit();
            } finally {
                // Clearing in finally means a failing commit still drops the transaction, so a
                // later endDrag or cancelDrag does not commit or roll back the same one again.
                transaction = null;
            }
        }
    }

    public void cancelDrag() {
        canvas.getCanvasUI().resumeContextChanged();
        if (transaction != null) {
            try {
                transaction.rollback();
            } finally {
                transaction = null;
            }
        }
    }
}
