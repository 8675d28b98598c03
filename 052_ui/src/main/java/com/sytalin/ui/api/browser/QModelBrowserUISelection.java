/*
 * Declares the model browser's selection, which combines generic selection with copy-paste and
 * select actions. It exposes the selected nodes and document views, the open state, folder
 * insertion and paste. Changes to the selection go through factory methods that return a
 * QModelBrowserUISelection.
 */
package com.sytalin.ui.api.browser;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.general.core.api.actionable.ICanCopyPaste;
import com.dornelix.general.core.api.actionable.ICanSelect;
import com.dornelix.general.ui.api.selection.ISelection;

import java.util.List;

/**
 * A QModelBrowserUISelection represents the selection of nodes in the model browser.
 *
 */
public interface QModelBrowserUISelection extends ISelection, ICanCopyPaste, ICanSelect
{
    public boolean canSetOpen();

    public void setOpen(boolean open);

    public boolean isOpen();

    public QModelBrowserUISelection createByClearing();

    /**
     * unSelectExpando lists nodes to drop and selectExpandos lists nodes to add, and the outcome
     * comes back as a selection object.
     */
    public QModelBrowserUISelection createByModifyingSelection(List<QModelDocumentNode> unSelectExpando,
            List<QModelDocumentNode> selectExpandos);

    List<QModelDocumentNode> getSelectedNodes();

    /**
     * The filter class narrows the returned views to those of type T.
     */
    public <T extends QDocumentView> List<T> getSelectedDocumentViews(Class<T> filter);

    QModelDocumentNode getLeadSelectedNode();

    QDocumentView getSelectedDocumentView();

    void insertFolder();

    boolean canInsertFolder();

    void paste(boolean insertCopy);
}
