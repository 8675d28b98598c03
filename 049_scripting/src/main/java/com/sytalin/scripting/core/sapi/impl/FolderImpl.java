/*
 * Wraps a folder node of the model browser tree for scripts, supporting renaming, listing
 * children, creating subfolders, deletion, and moving views or folders into it. Children are
 * wrapped on demand: folder nodes become FolderImpl and view nodes go through ViewWrapperRegistry.
 * A move checks the target index and the tree shape before it detaches the node from its current
 * parent and inserts it here.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.scripting.core.sapi.Folder;
import com.sytalin.scripting.core.sapi.SNamedList;
import com.sytalin.scripting.core.sapi.View;
import com.sytalin.scripting.core.sapi.ViewOrFolder;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class FolderImpl implements Folder {

    protected QFolderNode    folder;

    public FolderImpl(QFolderNode folder) {
        this.folder = folder;
    }

    @Override
    public String getName() {
        return folder.getName();
    }

    @Override
    public void setName(String name) {
        folder.setName(name);
    }

    @Override
    public boolean canSetName() {
        return folder.canSetName();
    }

    @Override
    public SNamedList<ViewOrFolder> getChildren() {
        return AbstractSNamedList.wrap((List) folder.getChildren().stream().map(this::wrap).collect(Collectors.toList()));
    }

    /**
     * Any node that is neither a folder nor a view node makes getChildren throw.
     */
    private ViewOrFolder wrap(QModelDocumentNode node) {
        if (node instanceof QFolderNode) {
            return new FolderImpl((QFolderNode) node);
        }
        else if (node instanceof QViewNode) {
            return ViewWrapperRegistry.wrap(((QViewNode) node).getViewModel());
        }
        throw new RuntimeException("Unexpected model browser entity: " + node);
    }

    @Override
    public Folder createFolder(String name) {
        QFolderNode child = QFolderNode.cFactory.create();
        folder.addChild(child, folder.getChildCount());
        child.setName(name);
        return new FolderImpl(child);
    }

    @Override
    public void delete() {
        // A folder without a parent is the root of the model tree, which scripts may not remove.
        if (folder.getParent() == null) {
            throw new UnsupportedOperationException("Cannot delete the model");
        }
        folder.getModelDocument().removeNodes(Collections.singletonList(folder));
    }

    @Override
    public void move(ViewOrFolder viewOrFolder) {
        move(viewOrFolder, folder.getChildCount());
    }

    @Override
    public void move(ViewOrFolder viewOrFolder, int index) {
        if (index < 0) {
            throw new RuntimeException("index must be at least 0");
        }
        if (index > folder.getChildCount()) {
            throw new RuntimeException("index must be at most " + folder.getChildCount());
        }
        QModelDocumentNode node = getNode(viewOrFolder);
        // Walks from this folder up to the root. Finding the node on the way means it is this
        // folder or one of its ancestors, and moving it here would put a folder inside itself.
        for (QModelDocumentNode ancestor = folder; ancestor != null; ancestor = ancestor.getParent()) {
            if (node == ancestor) {
                throw new RuntimeException("Cannot move a folder inside itself");
            }
        }
        if (node.getParent() == null) {
            throw new RuntimeException("Cannot move the model");
        }
        // Removing a node from this same folder shifts every later child down by one. Example:
        // with children [A, B, C], move(A, 3) finds A at 0, so the index becomes 2; after removal,
        // [B, C] gets A at 2, giving [B, C, A].
        if (node.getParent() == folder && folder.getChildren().indexOf(node) < index) {
            index--;
        }
        node.getParent().removeChild(node);
        folder.addChild(node, index);
    }

    /**
     * Expects the FolderImpl and ViewImpl implementations; a view is located through its model
     * document's node for that view.
     */
    private QModelDocumentNode getNode(ViewOrFolder viewOrFolder) {
        if (viewOrFolder instanceof Folder) {
            return ((FolderImpl) viewOrFolder).folder;
        }
        else if (viewOrFolder instanceof View) {
            QDocumentView view = ((ViewImpl) viewOrFolder).getView();
            return view.getModelDocument().findDocumentViewNode(view);
        }
        throw new RuntimeException("Unexpected type: " + viewOrFolder);
    }

    @Override
    public String toString() {
        return MessageFormat.format("|{0}|", folder.getName());
    }

}
