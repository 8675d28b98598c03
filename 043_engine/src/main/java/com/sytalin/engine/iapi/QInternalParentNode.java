package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;

import java.util.List;

public interface QInternalParentNode extends QInternalNode, QParentNode {

    @Override
    boolean hasChildren();

    @Override
    List<? extends QInternalNode> getChildren();

    @Override
    int getChildCount();

    QInternalNode getChildAt(int pIndex);

    QInternalNode getFirstChild();

    QInternalNode getLastChild();

    QInternalNode getPreviousChild(QInternalNode pItem);

    QInternalNode getNextChild(QInternalNode pItem);

    /**
     * Check this before createChildItem(QInternalNode) for the same node.
     */
    boolean canCreateChildItem(QInternalNode item);

    QInternalItem createChildItem(QInternalNode child);

    /**
     * Adds the listed nodes, starting at pFirstItem.
     */
    void addChildNodes(QInternalNode pFirstItem, List<? extends QNode> pItemList);

    /**
     * Check this before createSummaryItem.
     */
    boolean canCreateSummaryItem();

    QInternalItem createSummaryItem(SummaryType summaryType);

    QInternalItem createChildItem(String ofName);

    QInternalItem createChildItem();

    /**
     * Creates pCount child items at position pIndex, narrowed to QInternalItem.
     */
    @Override
    List<? extends QInternalItem> createChildItems(int pCount, int pIndex);

    /**
     * @param aCategory the node at which to add the items
     * @param aCount the number of items to add
     * @return a list of the new items
     */
    List<? extends QInternalItem> addChildItems(QInternalNode aCategory, int aCount);

    /**
     * Groups childCount consecutive children starting at firstChildIndex into one new group.
     */
    QInternalGroup groupChildNodes(int firstChildIndex, int childCount);
}
