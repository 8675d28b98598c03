package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.iapi.wrap.ObjectBroker;

import java.util.List;

/**
 * Also a brokered type, so node instances can be handed out through ObjectBroker.
 */
public interface QInternalNode extends QInternalNamed, QNode, ObjectBroker.BrokeredType {

    /**
     * Sets the name, checking permission.
     *
     * @param pName
     */
    void forceNameWithPermission(String pName);

    List<? extends QInternalItem> getItems();

    /**
     * Returns the parent category.
     */
    QInternalCategory getCategory();

    /**
     * Returns the index of this item within the children.
     */
    @Override
    int getChildIndex();

    /**
     * Returns the items held at this node.
     *
     * @return the child item list.
     */
    @Override
    List<? extends QInternalNode> getChildren();

    /**
     * Returns the depth of the item, which is the maximum distance from any leaf. Leaves have a depth of zero.
     *
     * @return the depth of the item.
     */
    int getDepth();

    /**
     * Returns the first leaf node, if any.
     */
    QInternalItem getFirstItem();

    /**
     * Leaf item at position n, alongside getItemCount and getFirstItem.
     */
    QInternalItem getItemAt(int n);

    /**
     * Returns the total number of leaf children.
     */
    @Override
    int getItemCount();

    /**
     * Returns the total number of items before this node, or the index at which this node would be inserted by index in
     * a 'flattened' item list. This will be zero if the node has no previous siblings.
     */
    int getItemCountBefore();

    /**
     * Returns the last leaf child node (the last child node might itself be a leaf).
     */
    QInternalItem getLastItem();

    /**
     * Returns the distance to the root.
     */
    int getLevel();

    QInternalModel getModel();

    /**
     * Returns the next sibling.
     */
    QInternalNode getNextSibling();

    /**
     * Returns this item's parent.
     *
     * @return the parent item, or null if none.
     */
    QInternalParentNode getParent();

    /**
     * Returns the previous sibling.
     */
    QInternalNode getPreviousSibling();

    List<? extends QInternalMatrix> getMatrices();

    Double getValue();

    @Override
    boolean hasChildren();

    /**
     * Test whether a item lies within a hierarchy.
     *
     * @param pItem item to be tested
     * @return true, if the item lies within the hierarchy
     */
    boolean isAncestorOfOrEqualTo(QInternalNode pItem);

    boolean isLastChild();

    int getAncestorChildIndex(QInternalNode pItem);

    boolean isSummaryItem();

    /**
     * The node's own name, without its parents', in the quoting style.
     */
    String getLocalName(QuotingStyle quotingStyle);

    /**
     * Method for visiting. See visitor templates.
     *
     * @param pVisitor
     */
    void visit(INodeVisitor pVisitor);

    /**
     * Visits the children of this node.
     *
     * @param pVisitor
     */
    void visitChildren(INodeVisitor pVisitor);

    /**
     * escapeName and unescapeName are inverses for names made only of ordinary characters, '\\'
     * and '.'.
     */
    public static class Util {

        /**
         * Escapes each \ and . with a preceding \.
         */
        public static String escapeName(String name) {
            // Stays null until an escape is needed, so a name with no '\\' or '.' is returned
            // without copying. name must not be null.
            StringBuffer buffer = null;
            int spot = name.indexOf('\\');
            if (spot >= 0) {
                buffer = new StringBuffer(name);
                // After the insert, the original backslash sits at spot + 1. The next search
                // starts at spot + 2 so that pair is not matched again.
                buffer.insert(spot, '\\');
                while ((spot = buffer.indexOf("\\", spot + 2)) >= 0) {
                    buffer.insert(spot, '\\');
                }
            }
            // Backslashes are escaped before dots. In the reverse order, the backslashes added
            // before dots would themselves be doubled. Example: "a.b\\c" becomes "a\\.b\\\\c".
            spot = (buffer == null ? name.indexOf('.') : buffer.indexOf("."));
            if (spot < 0) {
                return (buffer == null ? name : buffer.toString());
            }
            if (buffer == null) {
                buffer = new StringBuffer(name);
            }
            buffer.insert(spot, '\\');
            // The same skip of two positions steps past the inserted backslash and the dot it
            // guards.
            while ((spot = buffer.indexOf(".", spot + 2)) >= 0) {
                buffer.insert(spot, '\\');
            }
            return buffer.toString();
        }

        /**
         * Substitute all \\ with \, and then \. with .
         */
        public static String unescapeName(String name) {
            // Each backslash is dropped and the character after it is kept literally. Example:
            // "a\\.b\\\\c" becomes "a.b\\c". A lone trailing backslash is simply removed.
            int spot = name.indexOf('\\');
            if (spot >= 0) {
                StringBuffer buffer = new StringBuffer(name);
                buffer.deleteCharAt(spot);
                // After the delete, the escaped character sits at spot. Searching from spot + 1
                // keeps an escaped backslash from being removed as well.
                while ((spot = buffer.indexOf("\\", spot + 1)) >= 0) {
                    buffer.deleteCharAt(spot);
                }
                return buffer.toString();
            }
            return name;

        }

    }

    /**
     * Returns a string representing this item (and all its ancestors).
     */
    String getHierarchyString();

    /**
     * Returns the minimum name for this item.
     *
     * @return the minimum unique name for this item.
     */
    String getMinimalName(QuotingStyle quotingStyle);

    /**
     * Returns the minimum name for this item, using the given level.
     */
    String getMinimalName(QuotingStyle quotingStyle, int level);

    /**
     * Matrix-aware overloads of getMinimalName. level selects the level to name from.
     */
    String getMinimalName(QMatrix matrix, QuotingStyle quotingStyle);

    String getMinimalName(QMatrix matrix, QuotingStyle quotingStyle, int level);

}
