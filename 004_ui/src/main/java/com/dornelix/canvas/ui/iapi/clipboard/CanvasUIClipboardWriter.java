/*
 * Turns a canvas component's state into clipboard contents in two ways: a GraphicsTransferable for
 * the system clipboard, rendered through a viewport over a rectangle of the component, and a
 * ClipboardCanvas of the selected objects posted to the application clipboard. View captures the
 * whole canvas's minimum bounding rectangle. Selection captures the selection bounds and paints
 * through a viewport that switches the component to selection-only painting. The writer acts as
 * owner on both clipboards and, when it loses system clipboard ownership, tells the application
 * clipboard.
 */
package com.dornelix.canvas.ui.iapi.clipboard;

import com.dornelix.canvas.core.iapi.clipboard.ClipboardCanvas;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.canvas.ui.internal.CanvasComponent;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;
import com.dornelix.general.core.iapi.print.SubxPrintContext;
import com.dornelix.general.ui.iapi.clipboard.ClipboardViewport;
import com.dornelix.general.ui.iapi.clipboard.GraphicsTransferable;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.SwingUtilities;

/**
 * Wraps conversion of a live Canvas state to the GraphicsTransferable format used by the system out-of-process clipboard.
 */
public abstract class CanvasUIClipboardWriter implements ApplicationClipboardOwner {
    /**
     * Key under which the selected objects are posted to the application clipboard.
     */
    public static final ApplicationClipboard.Type<ClipboardCanvas> cClipboardCanvasSelection = ApplicationClipboard.Type.create("clipboardCanvasSelection");

    /**
     * Holds the concrete class because the constructor casts to it; any other XCanvasComponent
     * fails there with a ClassCastException.
     */
    CanvasComponent canvasComponent;

    /**
     * Replaced on each writeToApplicationClipboard call with a new snapshot.
     */
    private ClipboardCanvas clipboardCanvas;

    public static class View extends CanvasUIClipboardWriter {

        public View(XCanvasComponent canvas) {
            super(canvas);
        }

        @Override
        public boolean selectionOnly() {
            return false;
        }

        @Override
        public GraphicsTransferable makeGraphicsTransferable() {
            Rectangle bounds = canvasComponent.getCanvas().getMinimumBoundingRect().getBounds();
            // grow(1, 1) adds one on every side. For example, 10x20 at (5,5) becomes 12x22 at
            // (4,4), and an empty rectangle becomes 2x2.
            bounds.grow(1, 1); // just making sure at least one pixel-square is in there...
            return new GraphicsTransferable(new ClipboardViewport(canvasComponent, bounds), selectionOnly());
        }

        @Override
        public void writeToSystemClipboard() {
            super.writeToSystemClipboard();
        }

    }

    public static class Selection extends CanvasUIClipboardWriter {
        private XCanvasSelection selection;

        public Selection(XCanvasSelection selection) {
            // The selection's canvas UI must supply a canvas component of the concrete
            // CanvasComponent type.
            super(selection.getCanvasUI().getCanvasComponent());
            this.selection = selection;
        }

        @Override
        public boolean selectionOnly() {
            return true;
        }

        @Override
        public GraphicsTransferable makeGraphicsTransferable() {
            Rectangle bounds = selection.getSelectionBounds().getBounds();
            // Only a zero dimension grows. For example, 0x30 at (5,5) becomes 2x30 at (4,5), while
            // 10x30 is left unchanged.
            bounds.grow(bounds.width == 0 ? 1 : 0, bounds.height == 0 ? 1 : 0); // just making sure at least one pixel-square is in there...
            // Unlike View, this paints through the selection-only viewport.
            return new GraphicsTransferable(new CanvasClipboardViewport(canvasComponent, bounds), selectionOnly());
        }
    }

    /**
     * Creates from a design canvas.
     */
    public CanvasUIClipboardWriter(XCanvasComponent canvas) {
        this.canvasComponent = (CanvasComponent) canvas;
    }

    public abstract boolean selectionOnly();

    public abstract GraphicsTransferable makeGraphicsTransferable();

    /**
     * Both flavor queries delegate to GraphicsTransferable's static flavor support.
     */
    public static DataFlavor[] getSupportedDataFlavors() {
        return GraphicsTransferable.getSupportedFlavors();
    }

    public static boolean supportsFlavor(DataFlavor flavor) {
        return GraphicsTransferable.supportsFlavor(flavor);
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        ApplicationClipboard.instance().lostOwnership(this);
    }

    public void writeToSystemClipboard() {
        // The transferable and its bounds are built now on the calling thread; only the clipboard
        // write is deferred.
        final GraphicsTransferable transfer = makeGraphicsTransferable();
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // the clipboard contents are set later on the event dispatch thread
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                // Passing this writer as owner is what makes lostOwnership above run later.
                clipboard.setContents(transfer, CanvasUIClipboardWriter.this);
            }
        });
    }

    public void writeToApplicationClipboard() {
        // The objects come from the component's own canvas UI selection, whichever subclass is
        // writing.
        clipboardCanvas = new ClipboardCanvas(canvasComponent.getCanvas(),
                canvasComponent.getCanvasUI().getCanvasSelection().getSelectedCanvasObjects());
        ApplicationClipboard.instance().post(cClipboardCanvasSelection, clipboardCanvas, this);
    }

    /** Paints and prints the canvas in selection-only mode. */
    private static class CanvasClipboardViewport extends ClipboardViewport {
        XInternalCanvasComponent canvas;

        public CanvasClipboardViewport(XInternalCanvasComponent container, Rectangle targetRect) {
            super(container.getComponent(), targetRect);
            this.canvas = container;
        }

        @Override
        public void paint(Graphics g) {
            // The finally block restores normal painting even if painting throws.
            canvas.setPaintSelectionOnly(true);
            try {
                super.paint(g);
            } finally {
                canvas.setPaintSelectionOnly(false);
            }
        }

        @Override
        public void print(Graphics g) {
            canvas.setPaintSelectionOnly(true);
            try {
                // endPrinting and the flag reset run in finally, so both happen even when printing
                // throws.
                SubxPrintContext.beginPrinting();
                super.print(g);
            } finally {
                canvas.setPaintSelectionOnly(false);
                SubxPrintContext.endPrinting();
            }
        }
    }
}
