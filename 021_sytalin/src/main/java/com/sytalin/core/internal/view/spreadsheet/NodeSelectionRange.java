/*
 * Describes a run of sibling nodes under the anchor's parent, bounded by an anchor and an end node
 * in either order, and whether that run is selected. from() and to() order the two ends by child
 * index, and every range query walks the parent's children between them. The anchor, end and flag
 * are read and written through three XML tags; an instance is restored with the no-argument
 * constructor followed by setXMLTagValue. Equality compares anchor and end by identity.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.iapi.view.spreadsheet.QNodeSelectionRange;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A range of sibling nodes between an anchor and an end node, marked as selected or not.
 */
public class NodeSelectionRange implements Cloneable, QNodeSelectionRange, IXMLable {

    /**
     * getXMLTagValue and setXMLTagValue match these tags by identity.
     */
    private static final XMLTag cAnchorTag = XMLObjectTag.createGlobalObjectTag("anchor", QNode.cRegistry); //$NON-NLS-1$
    private static final XMLTag cEndTag = XMLObjectTag.createGlobalObjectTag("end", QNode.cRegistry); //$NON-NLS-1$
    private static final XMLTag cSelectedTag = new XMLBooleanTag("selected", false); //$NON-NLS-1$

    public NodeSelectionRange() {
        // constructor required for serialization
    }

    public NodeSelectionRange(final QNode anchor, final QNode end, final boolean selected) {
        _anchor = anchor;
        _end = end;
        _selected = selected;
    }

    @Override
    public NodeSelectionRange clone() {
        // Object.clone makes a shallow copy, so the copy shares the same anchor and end nodes.
        try {
            return (NodeSelectionRange) super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Create a selection range ending at peer.
     * If peer's parent matches this one's parent, this one's anchor is used.
     * Otherwise peer will be used as both the anchor and the end.
     */
    public NodeSelectionRange createViaSelection(final QNode peer, final boolean selected) {
        final QNode anchor = peer.getParent() == anchor().getParent() ? _anchor : peer;
        return new NodeSelectionRange(anchor, peer, selected);
    }

    @Override
    public QParentNode parent() {
        return anchor().getParent();
    }

    @Override
    public int size() {
        // Inclusive count: an anchor at index 5 and an end at 2 give 5 - 2 + 1 = 4.
        return to().getChildIndex() - from().getChildIndex() + 1;
    }

    @Override
    public QNode anchor() {
        return _anchor;
    }

    @Override
    public QNode end() {
        return _end;
    }

    @Override
    public QNode from() {
        // With equal indices, from() and to() both return nodes at that same index.
        if (anchor().getChildIndex() < end().getChildIndex()) {
            return anchor();
        }
        return end();
    }

    @Override
    public QNode to() {
        if (anchor().getChildIndex() < end().getChildIndex()) {
            return end();
        }
        return anchor();
    }

    /**
     * Climbs from node to its ancestor that is a sibling of the anchor, then checks that
     * ancestor's index against the range, so descendants of nodes in the range count as contained.
     */
    boolean containsNode(QNode node) {
        // scan up node parents until we find it or a ancestor of it
        while (node.getParent() != null && node.getParent() != anchor().getParent()) {
            node = node.getParent();
        }
        if (node.getParent() == anchor().getParent()) { // found it
            final int nodeIdx = node.getChildIndex();
            int fromIndex = anchor().getChildIndex();
            int toIndex = end().getChildIndex();
            if (toIndex < fromIndex) {
                final int tmp = toIndex;
                toIndex = fromIndex;
                fromIndex = tmp;
            }

            if (fromIndex <= nodeIdx && nodeIdx <= toIndex) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int depth() {
        int maxChildDepth = 0;
        // Deepest subtree among the siblings in range, offset by the anchor's level.
        for (int temp, ct = from().getChildIndex(), end = to().getChildIndex(); ct <= end; ct++) {
            temp = ((QInternalNode) anchor().getParent().getChildren().get(ct)).getDepth();
            if (temp > maxChildDepth) {
                maxChildDepth = temp;
            }
        }
        return maxChildDepth + ((QInternalNode) anchor()).getLevel();
    }

    @Override
    public int itemCount() {
        int itemCount = 0;
        for (int ct = from().getChildIndex(), end = to().getChildIndex(); ct <= end; ct++) {
            // Sums the item counts of all siblings in range.
            itemCount+= anchor().getParent().getChildren().get(ct).getItemCount();
        }
        return itemCount;
    }

    @Override
    public boolean containsOrContainsAncestorOf(final QNode node) {
        final QInternalNode iNode = (QInternalNode) node;
        // True if any sibling in range is the node itself or one of its ancestors.
        for (int ct = from().getChildIndex(), end = to().getChildIndex(); ct <= end; ct++) {
            if (((QInternalNode) anchor().getParent().getChildren().get(ct)).isAncestorOfOrEqualTo(iNode)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public QNode[] getNodes() {
        final QParentNode parent = parent();

        final int length = size();
        final QNode[] nodes = new QNode[length];
        final int start = from().getChildIndex();
        // Copies siblings in child-index order, lowest first.
        for (var ct = 0; ct < length; ct++){
            nodes[ct] = parent.getChildAt(start + ct);
        }
        return nodes;
    }

    @Override
    public boolean isSelected() {
        return _selected;
    }

    @Override
    public boolean equals(final Object object) {
        if (object instanceof NodeSelectionRange) {
            final NodeSelectionRange other = (NodeSelectionRange) object;
            // Nodes are compared by identity, not by equals.
            return _anchor == other._anchor &&
                    _end == other._end &&
                    _selected == other._selected;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Throws if anchor or end is null.
        return _anchor.hashCode() ^ _end.hashCode() ^ (_selected ? 0 : 1);
    }

    @Override
    public String toString() {
        return MessageFormat.format("NodeSelectionRange[{0}..{1}]", _anchor, _end); //$NON-NLS-1$
    }

    /**
     * Written by the constructor and by setXMLTagValue.
     */
    public QNode _anchor;
    public QNode _end;
    public boolean _selected;

    // IXMLable
    @Override
    public List<XMLTag> getXMLTags() {
        final List<XMLTag> tags = new ArrayList<>();
        tags.add(cAnchorTag);
        tags.add(cEndTag);
        tags.add(cSelectedTag);
        return tags;
    }


    @Override
    public Object getXMLTagValue(final XMLTag tag) {
        if (tag == cAnchorTag) {
            return _anchor;
        } else if (tag == cEndTag) {
            return _end;
        } else if (tag == cSelectedTag) {
            return _selected;
        } else {
            // Any tag other than the three returned by getXMLTags is rejected.
            throw new InvalidTagException(this, tag);
        }
    }

    @Override
    public void setXMLTagValue(final XMLTag tag,
                               final Object value) {
        if (tag == cAnchorTag) {
            // Restored anchor and end nodes must be QInternalNode instances, or the cast throws.
            _anchor = (QInternalNode) value;
        } else if (tag == cEndTag) {
            _end = (QInternalNode) value;
        } else if (tag == cSelectedTag) {
            _selected = (Boolean) value;
        } else {
            throw new InvalidTagException(this, tag);
        }
    }
}
