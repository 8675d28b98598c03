/*
 * Places a selection of model-browser nodes on two clipboards. The application clipboard gets this
 * object under the browser-nodes key, and the paste queries it answers (foreign-model check,
 * source document, node copies) are delegated to the wrapped ClipboardModelBrowserSelection. The
 * system clipboard offers only plain string data, namely the node list's text. The same object
 * acts as both contents and owner on each clipboard. Losing system-clipboard ownership also
 * releases the application-clipboard ownership.
 */
package com.sytalin.core.internal.view.browser;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.internal.ModelDocument;
import com.sytalin.core.internal.clipboard.ClipboardModelBrowserSelection;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

public class ModelBrowserClipboardWriter implements ApplicationClipboardOwner, Transferable
{
    ClipboardModelBrowserSelection clipboardSelection;
    String selectedNodeNames;

    public ModelBrowserClipboardWriter(QModelDocument doc, List<QModelDocumentNode> selectedNodes)
    {
        clipboardSelection = new ClipboardModelBrowserSelection(doc, selectedNodes);
        // The text is captured once at construction, so later edits to the nodes don't change what
        // the system clipboard hands out.
        selectedNodeNames = selectedNodes.toString();
    }

    public void writeToApplicationClipboard()
    {
        ApplicationClipboard theAppClipboard = ApplicationClipboard.instance();
        theAppClipboard.post(ModelDocument.cClipboardBrowserNodes, this, this);
    }

    public void writeToSystemClipboard()
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Passing this as owner makes lostOwnership fire once other contents replace it on the
        // system clipboard.
        clipboard.setContents(this, this);
    }

    public boolean canPasteToForeignModel()
    {
        return clipboardSelection.canPasteToForeignModel();
    }

    public QModelDocument getSourceModelDocument()
    {
        return clipboardSelection.getSourceModelDocument();
    }

    public QFolderNode getClipboardNodes(QModelDocument targetModelDocument, boolean alternate)
    {
        return clipboardSelection.getClipboardNodes(targetModelDocument, alternate);
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
        // Keeps the two clipboards in step: when the system clipboard drops this object, the
        // application clipboard is told to drop it as well.
        ApplicationClipboard.instance().lostOwnership(this);

    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
        // Only the string flavor matches, and any other flavor, such as a file list, raises
        // UnsupportedFlavorException.
        if (isDataFlavorSupported(flavor))
            return selectedNodeNames;
        else
            throw new UnsupportedFlavorException(flavor);
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { DataFlavor.stringFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return flavor.match(DataFlavor.stringFlavor);
    }
}
