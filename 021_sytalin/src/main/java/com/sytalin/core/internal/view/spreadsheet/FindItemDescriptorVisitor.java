/*
 * Searches and replaces text in the visible descriptor values of the items along one projection
 * axis. The walk starts at the node at offset 0 and moves with getNextItemNode; when that runs out
 * it climbs to the first ancestor whose category has visible descriptors, and that climb reloads
 * the shared descriptors and category fields. ItemDescriptorFindContext stores the descriptor
 * index and text offset, so a search resumes inside the same item and descriptor. replace checks
 * that the value is unchanged before writing it.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QProjectionRowColumnAxis;
import com.sytalin.core.iapi.view.QProjectedViewFindVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalItemDescriptor;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.dornelix.general.core.api.find.FindLocation;
import com.dornelix.general.core.api.find.FindUtilities;
import com.dornelix.general.core.api.find.FindVisitor;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.find.XFindOptions;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.List;

public class FindItemDescriptorVisitor extends FindVisitor
        implements QProjectedViewFindVisitor {
    ProjectionAxis axis;
    /**
     * Visible descriptor names of category, or null when the ancestor walk found no node. Items
     * reached through getNextItemNode use this list as it stands.
     */
    List<String> descriptors;
    QCategory category;

    public FindItemDescriptorVisitor(QProjectionRowColumnAxis axis,
            String contextName) {
        super(contextName);
        this.axis = (ProjectionAxis)axis;
    }

    @Override
    public IFindLocation findNext(IFindLocation startAt, String string,
            XFindOptions settings, boolean wrap) {
        // Descriptor values are searched only when the options include the other type.
        if (!settings.getTypes().contains(IFindable.cOtherType))
            return null;

        ItemDescriptorFindContext idf;
        if (startAt instanceof ItemDescriptorFindContext)
            idf = (ItemDescriptorFindContext)startAt;
        else
            idf = new ItemDescriptorFindContext();
        
        QInternalAxisNode<QInternalItem>nextItem = null;

        // Resuming: the node of the matched descriptor is searched again from the stored
        // descriptorIndex, using the descriptors left by the earlier search.
        if (idf.getContextObject() != null) {
            QInternalItemDescriptor desc = (QInternalItemDescriptor)idf
                    .getContextObject();
            nextItem = (QInternalAxisNode<QInternalItem>)ObjectUtilities
                    .cast(desc.getAxisNode());
        } else {
            nextItem = nextItem(null);
            // No node along the axis has visible descriptors, so there is nothing to search.
            if (nextItem == null || descriptors.size() == 0)
                return null;
        }

        if (findNextMatchWithinCurrentItem(nextItem, idf, string,
                settings))
            return idf;

        for (  nextItem = nextItem(nextItem); nextItem != null; nextItem = nextItem(nextItem)) {

            // Each newly reached item starts from its first descriptor.
            idf.descriptorIndex = 0;
            if (findNextMatchWithinCurrentItem(nextItem, idf, string,
                    settings))
                return idf;

        }

        return null;
    }

    /**
     * With null it starts at the node at offset 0; otherwise it takes the next item node and, when
     * there is none, the first ancestor, or an ancestor above it, that has visible descriptors.
     * Null ends the walk.
     */
    protected QInternalAxisNode<QInternalItem> nextItem(QInternalAxisNode<QInternalItem> currentItem) {
        QInternalAxisNode<QInternalItem> nextItem;
        if (currentItem == null) {
            nextItem = findFirstAncestorWithDescriptors(axis
                    .getAxisNodeAtOffset(0));

        } else {
            nextItem = currentItem.getNextItemNode(false);
            if (nextItem == null) {
                QInternalAxisNode<QInternalItem> ancestor = currentItem.getFirstAncestorItemNode();
                nextItem = findFirstAncestorWithDescriptors(ancestor);
            }
        }
        return nextItem;
    }

    /**
     * Tests potential itself first, then each ancestor, and counts an empty list as none. For
     * example, if the node's category has no visible descriptors but its parent's category has
     * two, the parent is returned and descriptors holds those two.
     */
    private QInternalAxisNode<QInternalItem>findFirstAncestorWithDescriptors(QInternalAxisNode<QInternalItem>potential) {
        descriptors = null;
        while (descriptors == null && potential != null) {
            category = potential.getNode().getCategory();
            descriptors = axis.getProjection().getCategoryFormatFor(category)
                    .getVisibleDescriptors();

            if (descriptors == null || descriptors.size() == 0) {
                potential = potential.getFirstAncestorItemNode();
                descriptors = null;
            }
        }
        return potential;
    }

    protected boolean findNextMatchWithinCurrentItem(QInternalAxisNode<QInternalItem>currentItem,
            ItemDescriptorFindContext startAt, String string,
            XFindOptions settings) {
        // Resumes at the stored index and leaves it on the matching descriptor, so the next
        // findNext retries that descriptor from one past the offset. Descriptors with a null value
        // are skipped.
        for (; startAt.descriptorIndex < descriptors.size(); startAt.descriptorIndex++) {
            QItemDescriptor desc = new ItemDescriptor(currentItem,
                    descriptors.get(startAt.descriptorIndex));
            String value = desc.getValue();
            if (value != null) {
                startAt.setOffset(FindUtilities.match(value, string,
                        startAt.getOffset() + 1, settings));

                if (startAt.getOffset() >= 0) {
                    startAt.setContextObject(desc);
                    // The descriptor name is kept for the permission check in canReplace.
                    startAt.descriptor = desc.getDescriptor();
                    startAt.setContextString(value);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public IFindLocation replace(IFindLocation startAt, int length,
            String replaceString, XFindOptions settings, boolean wrap) {
        ItemDescriptorFindContext idf = (ItemDescriptorFindContext)startAt;
        QItemDescriptor dd = (QItemDescriptor)idf.getContextObject();
        String value = dd.getValue();

        if (!ObjectUtilities.equals(idf.getContextString(), value)) {
            // something has changed, so abort
            return startAt;
        }
        value = FindUtilities.replace(value, replaceString, idf.getOffset(), length);

        // The edited value is written through the descriptor, and the location keeps the new text
        // for the next comparison.
        dd.setValue(value);
        idf.setContextString(value);

        // Moves to the replacement's last character, as the next search starts one past it. For
        // example, a match at 3 replaced by "abc" gives 5, and the search resumes at 6.
        idf.setOffset(idf.getOffset() + replaceString.length() - 1);
        return startAt;
    }

    public boolean canReplace(IFindLocation here, int length,
            String replaceString, XFindOptions settings) {
        if (here instanceof ItemDescriptorFindContext) {
            // Asks the category last loaded by the ancestor walk whether values of the matched
            // descriptor may be edited; other location types cannot be replaced.
            return category.canEditDescriptorValues(((ItemDescriptorFindContext)here).descriptor);
        }
        return false;

    }

    /**
     * A find location that also remembers the matched descriptor, by index for resuming and by
     * name for the edit-permission check.
     */
    public static class ItemDescriptorFindContext extends FindLocation {
        public int descriptorIndex = 0;
        public String descriptor;
    }
}
