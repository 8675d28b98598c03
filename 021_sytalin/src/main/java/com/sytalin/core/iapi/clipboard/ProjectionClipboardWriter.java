/*
 * Copies a spreadsheet projection, or a selected range of it, to the system or the application
 * clipboard. Two concrete modes exist: Selection copies only the selected range, while ViewLink
 * copies the whole view and forces headers. Transfer data is gathered lazily into one
 * SubxTransferableCollection on first use and reused by every later flavor query or clipboard
 * write. The writer also acts as clipboard owner and forwards loss of ownership to the application
 * clipboard.
 */
package com.sytalin.core.iapi.clipboard;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;
import com.dornelix.general.core.iapi.clipboard.IDataFlavorContributor;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public abstract class ProjectionClipboardWriter
    implements ApplicationClipboardOwner
{
    protected QInternalProjection view;

    protected QInternalProjectionRange selection;

    SubxTransferableCollection transferables;

    public static class Selection
        extends ProjectionClipboardWriter
    {
        public Selection(QProjection aView, QInternalProjectionRange selection)
        {
            super(aView, selection);
        }

        public boolean isSelectionOnly()
        {
            return true;
        }

        public boolean isForceIncludeHeaders()
        {
            return false;
        }
    }

    public static class ViewLink
        extends ProjectionClipboardWriter
    {
        public ViewLink(QProjection aView, QInternalProjectionRange selection)
        {
            super(aView, selection);
        }

        public boolean isSelectionOnly()
        {
            return false;
        }

        public boolean isForceIncludeHeaders()
        {
            return true;
        }
    }

    public ProjectionClipboardWriter(QProjection aView, QInternalProjectionRange selection)
    {
        // The cast requires the projection to be a QInternalProjection; any other QProjection
        // throws ClassCastException.
        this.view = (QInternalProjection) aView;
        this.selection = selection;
    }

    public abstract boolean isSelectionOnly();

    public abstract boolean isForceIncludeHeaders();

    protected void ensureTransferables()
    {
        if (transferables == null)
        {
            // Filled in a local first and stored only after gathering returns, so an exception
            // leaves transferables null and the next call gathers again.
            SubxTransferableCollection t = new SubxTransferableCollection();
            gatherTransferData(t);
            transferables = t;
        }
    }

    public Object getTransferData(DataFlavor iFlavor)
        throws UnsupportedFlavorException
    {
        ensureTransferables();
        try
        {
            return this.transferables.getTransferData(iFlavor);
        }
        catch (IOException e)
        {
            // IOException is wrapped unchecked; an unsupported flavor still surfaces as
            // UnsupportedFlavorException.
            throw new RuntimeException(e);
        }
    }

    public DataFlavor[] getAvailableDataFlavors()
    {
        ensureTransferables();
        return transferables.getTransferDataFlavors();
    }

    public void writeToSystemClipboard()
    {
        ensureTransferables();
        // Gathering happens at the current scale, but the data is read with the view at scale 1.0,
        // and finally restores the previous scale even if the copy throws; e.g. at 0.75 the view
        // goes to 1.0 and back to 0.75.
        double scale = view.getScale();
        if (scale != 1.0)
            view.setScale(1.0);
        try
        {
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            beginCopy();
            transferables.readAll();
            cb.setContents(transferables, this);
            copyComplete();
        }
        finally
        {
            if (scale != 1.0)
                view.setScale(scale);
        }
    }

    protected void beginCopy()
    {
    }

    protected void copyComplete()
    {
    }

    protected void gatherTransferData(SubxTransferableCollection transferableManager)
    {
        // Without a selection, or in whole-view mode, only a view that implements
        // IDataFlavorContributor adds data; otherwise the collection stays empty.
        if (selection == null || !isSelectionOnly())
        {
            if (view instanceof IDataFlavorContributor)
                ((IDataFlavorContributor) view).contributeTransferables(transferableManager);
        }
        else
        {
            selection.contributeTransferables(transferableManager);
        }
    }

    public void writeToApplicationClipboard()
    {
        ensureTransferables();
        // Requires a non-null selection, unlike the system clipboard path.
        selection.postDataToApplicationClipboard(ApplicationClipboard.instance(), this);
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
        ApplicationClipboard.instance().lostOwnership(this);
    }
}
