/*
 * Keeps the formatting of a spreadsheet view in three parts: one default node format, a format
 * list for each formatted node, and a category format for each category, which is created the
 * first time it is asked for. Reads go through NodeFormatInfo objects built over this source and
 * the default format. Writes go through applyNodeFormatDelta, which swaps in a modified copy of
 * the node's list and then reports the old and new values to every QFormatSource.Listener. The
 * three stores are saved and loaded as XML tags, and didReadXML tidies the category entries once
 * loading ends. clone and synchronizeWith deep-copy both maps and point each category format back
 * at the receiving source.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.dornelix.general.core.iapi.property.Setter;
import com.sytalin.core.iapi.view.spreadsheet.QHasAxisNodeProperties;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QHasSecondarySizeInfo;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.format.QNodeFormat;
import com.sytalin.core.iapi.view.QInternalFormatSource;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.SubxMap;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.property.IDelta;
import com.dornelix.general.core.iapi.property.IFormat;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FormatSource
        extends AbstractNotifier
        implements QInternalFormatSource, QCategoryFormatOwner, SubxPublicCloneable, IXMLReadNotify {

    /**
     * Fallback for every property that a node's list leaves null. Loading XML merges the saved
     * default into it through apply.
     */
    protected NodeFormat defaultNodeFormat;

    /**
     * A node with no entry here takes all its values from defaultNodeFormat.
     */
    protected ChangeMap<QNode, NodeFormatList> nodeFormats = ChangeMap.create();
    /**
     * Filled on demand by getCategoryFormat. Each value is expected to have this source as its
     * owner.
     */
    protected ChangeMap<QCategory, CategoryFormat> categoryFormats = ChangeMap.create();

    /**
     * May be null; it is passed as it stands to cCanFormat.checkPermission.
     */
    protected IFormatable permissionContext;

    public FormatSource() {
        this(null);
    }

    public FormatSource(QNodeFormat defaultFormat) {

        // Both preference values are read even when a format is passed in, but they are only used
        // when none is.
        Font defaultFont = FontPreferences.getDefaultFont();
        Color defaultFontColor = FontPreferences.getDefaultFontColor();

        if (defaultFormat == null) {
            defaultFormat =

                    NodeFormat.cFactory.create(
                            defaultFont,
                            SubxColor.WHITE,
                            defaultFontColor,
                            Alignment.HorizontalAlignment.Automatic,
                            Alignment.VerticalAlignment.Middle,
                            new SpreadsheetLineStyle(Color.black, 1, XLineStyle.LinePattern.cNoLine, false, 0));
        }

        // A non-null argument must be a NodeFormat, or this cast throws ClassCastException.
        defaultNodeFormat = (NodeFormat) defaultFormat;
    }

    public void setPermissionContext(final IFormatable context) {
        // The field is written through a posted ValueChange that carries the old and new context,
        // not by plain assignment.
        new ValueChange<IFormatable>(permissionContext, context) {
            @Override
            protected void set(IFormatable value) {
                permissionContext = value;
            }
        }.post();
    }

    // QFormatSource

    public CategoryFormat getCategoryFormat(QCategory category) {
        return getCategoryFormat(category, 1.0d);
    }

    /**
     * The zoom level only counts when the entry is created. If a format was first made at zoom
     * 2.0, a later call at 1.0 returns that same object. A null category throws, and any category
     * given must be a QInternalCategory.
     */
    protected CategoryFormat getCategoryFormat(QCategory category, double zoomLevel) {
        if (category == null) {
            throw new NullPointerException("Category is null");
        }

        CategoryFormat format;
        format = categoryFormats.get(category);
        if (format == null) {
            format = new CategoryFormat((QInternalCategory) category, zoomLevel);
            // The owner is set before the format is stored, so it can reach this source from the
            // moment it is in the map.
            format.setOwner(this);
            categoryFormats.put(category, format);
        }

        return format;
    }

    public QItemDescriptorFormat getDescriptorFormat(QCategory category, String descriptor, double zoomLevel) {
        CategoryFormat format = getCategoryFormat(category, zoomLevel);

        return format.getDescriptorFormat(descriptor);
    }

    public QHasSecondarySizeInfo getSecondaryFormat(QCategory category, double zoomLevel) {
        return getCategoryFormat(category, zoomLevel);
    }

    public QHasSecondarySizeInfo getSecondaryFormat(QCategory category) {
        return getSecondaryFormat(category, 1.0d);
    }

    public QItemDescriptorFormat getDescriptorFormat(QCategory category, String descriptor) {
        return getDescriptorFormat(category, descriptor, 1.0d);
    }

    /**
     * This goes through getCategoryFormat, so asking for descriptors also creates and stores a
     * format for a category that has none.
     */
    public List<String> getDescriptors(QCategory category) {
        QHasSecondarySizeInfo format = getCategoryFormat(category);

        if (format != null) {
            return format.getVisibleDescriptors();
        }

        return Collections.emptyList();
    }

    public QNodeFormatMutable getNodeFormat(QNode node, QItemContext context) {
        return getNodeFormat(node, context, 1.0d);
    }

    /**
     * Each call builds a new NodeFormatInfo tied to this source, the current default format and
     * the given zoom. Nothing is cached here.
     */
    public QNodeFormatMutable getNodeFormat(QNode node, QItemContext context, double zoomLevel) {
        return NodeFormatInfo.cFactory.create(
                (QInternalNode) node,
                context,
                this,
                null,
                getDefaultNodeFormat(),
                zoomLevel);
    }

    public NodeFormat getDefaultNodeFormat() {
        return defaultNodeFormat;
    }

    protected <V> void applyNodeFormatDelta(
            QInternalNode node,
            QItemContext context,
            XProperty<? super QHasNodeFormat, V> property,
            IDelta<V> delta) {

        // Copy-on-write: the stored list is cloned, or a fresh one is made, and the copy is
        // changed. The list object already in the map is never altered.
        NodeFormatList list = nodeFormats.get(node);

        if (list == null) {
            list = new NodeFormatList();
        } else {
            list = list.clone();
        }

        // The old value is read before the list is replaced and the new value after. Both resolve
        // through getNodeFormatProperty, so a value that comes from the default counts as well.
        V oldValue = getNodeFormatProperty(node, context, property);
        list.apply(context, property, delta, defaultNodeFormat);
        setNodeFormatListFor(node, list);
        V newValue = getNodeFormatProperty(node, context, property);

        // Listeners are told even when the old and new values are equal; there is no equality
        // check.
        notifyNodeFormatChanged(node, context, property, oldValue, newValue);
    }

    protected NodeFormatList getNodeFormatListFor(QNode node) {
        return nodeFormats.get(node);
    }

    /**
     * Passing null removes the node's entry, so the node goes back to using only the default.
     */
    public void setNodeFormatListFor(QNode node, NodeFormatList list) {
        if (list == null) {
            nodeFormats.remove(node);
        } else {
            nodeFormats.put(node, list);
        }
    }

    public void notifyDescriptorsChanged(QCategoryFormat format) {
        for (QFormatSource.Listener listener : getListenerArray(QFormatSource.Listener.class)) {

            listener.descriptorsChanged(this, format);
        }
    }

    /**
     * Changes to secondary size reach listeners as categoryLevelFormatChanged.
     */
    public void notifySecondarySizeChanged(QCategoryFormat format) {
        for (QFormatSource.Listener listener : getListenerArray(QFormatSource.Listener.class)) {

            listener.categoryLevelFormatChanged(this, format);
        }
    }

    public void notifyCategoryFormatChanged(QCategoryFormat format) {
        for (QFormatSource.Listener listener : getListenerArray(QFormatSource.Listener.class)) {
            listener.categoryFormatChanged(this, format);
        }
    }

    public boolean canSetFormat(IFormat<?> format) {
        return IFormatable.cCanFormat.checkPermission(permissionContext, format);
    }

    /**
     * Yields exactly the nodes that have a stored format list, in the map's own order.
     */
    public Iterator<? extends QNode> getFormattedNodeIterator() {
        return nodeFormats.keySet().iterator();
    }

    public void removeNode(QNode node) {
        nodeFormats.remove(node);
    }

    public void removeCategory(QInternalCategory category) {
        categoryFormats.remove(category);
    }

    /**
     * Node lists are always dropped. Category formats go only when includeCategories is true.
     */
    public void clear(boolean includeCategories) {
        nodeFormats.clear();
        if (includeCategories) {
            categoryFormats.clear();
        }
    }

    @Override
    public FormatSource clone() {
        // The maps are then replaced with deep clones, so a change to one source's lists or
        // category formats does not show in the other.
        FormatSource ret = (FormatSource) super.clone();
        ret.nodeFormats = nodeFormats.deepClone();
        ret.categoryFormats = categoryFormats.deepClone();
        // Cloned category formats would otherwise still name the original as owner and send their
        // notifications there.
        for (CategoryFormat format : ret.categoryFormats.values()) {
            format.setOwner(ret);
        }
        return ret;
    }

    @Override
    public void synchronizeWith(QFormatSource formatSourceUnTyped) {
        FormatSource formatSource = (FormatSource) formatSourceUnTyped;
        nodeFormats = formatSource.nodeFormats.deepClone();
        categoryFormats = formatSource.categoryFormats.deepClone();
        for (CategoryFormat format : categoryFormats.values()) {
            format.setOwner(this);
        }
    }

    //********************************************************************************************************************
    // Persistent State
    //********************************************************************************************************************

    private final static XMLTag sDefaultNodeFormat = XMLObjectTag.createObjectTag("node-format", NodeFormat.cFactory);
    /**
     * Map keys are read as global category objects through the category factory, and values are
     * built as CategoryFormat instances.
     */
    private final static XMLTag sCategoryFormats = new XMLMapTag(
            "category-formats",
            XMLObjectTag.createGlobalObjectTag("category", (IFactory) QInternalCategory.cFactory),
            XMLObjectTag.createObjectTag("format", CategoryFormat.class));
    private final static XMLTag sNodeFormats = new NodeFormatMapTag("node-formats");

    /**
     * Returns a new list each call, in the order default format, category formats, node formats.
     */
    public List<XMLTag> getXMLTags() {
        ArrayList<XMLTag> list = CollectionUtilities.createArrayList();

        list.add(sDefaultNodeFormat);
        list.add(sCategoryFormats);
        list.add(sNodeFormats);

        return list;
    }

    public Object getXMLTagValue(XMLTag tag) {
        // Tags are matched by identity against the static instances above. Any other tag throws
        // InvalidTagException.
        if (tag == sDefaultNodeFormat) {
            return defaultNodeFormat;
        }

        if (tag == sCategoryFormats) {
            return categoryFormats;
        }

        if (tag == sNodeFormats) {
            return nodeFormats;
        }

        throw new InvalidTagException(this, tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sDefaultNodeFormat) {
            // The loaded format is merged into the current default, and the result of apply
            // becomes the new default.
            defaultNodeFormat = defaultNodeFormat.apply((NodeFormat) value);
        } else if (tag == sCategoryFormats) {
            // The loaded map is wrapped, and each format is then given the category it is keyed
            // under, because the key and the value are read separately.
            categoryFormats = ChangeMap.<QCategory, CategoryFormat>wrap((SubxMap<QCategory, CategoryFormat>) value);
            for (QCategory category : categoryFormats.keySet()) {
                categoryFormats.get(category).setCategory((QInternalCategory) category);
            }
        } else if (tag == sNodeFormats) {
            nodeFormats = ChangeMap.<QNode, NodeFormatList>wrap((SubxMap<QNode, NodeFormatList>) value);
        } else {
            throw new InvalidTagException(this, tag);
        }
    }

    public void willReadXML() {
    }

    public void didReadXML() {
        // Runs outside any transaction. Entries whose category is null or has no model are removed
        // through the iterator while walking, and any remaining non-null format gets this source
        // as its owner.
        TransactionManager.instance().performOutsideTransaction(new VoidOperation() {
            @Override
            public void execute() {
                Iterator<Map.Entry<QCategory, CategoryFormat>> iter = categoryFormats.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry<QCategory, CategoryFormat> entry = iter.next();
                    if (entry.getKey() == null || entry.getKey().getModel() == null) {
                        // category has been removed, so don't bother putting it back in
                        iter.remove();
                    } else {
                        if (entry.getValue() != null) {
                            // safety check for null
                            entry.getValue().setOwner(FormatSource.this);
                        }
                    }
                }
            }
        });
    }

    public <V> void notifyNodeFormatChanged(
            final QInternalNode node,
            final QItemContext context,
            final XProperty<? super QHasNodeFormat, V> property,
            final V oldValue,
            final V newValue) {
        for (QFormatSource.Listener listener : getListenerArray(QFormatSource.Listener.class)) {
            listener.nodeFormatChanged(this, node, context, property, oldValue, newValue);
        }
    }

    /**
     * The node, context and property are not consulted. The answer depends only on the permission
     * context, checked with a null format.
     */
    public boolean canApplyNodeFormatDelta(
            QInternalNode node,
            QItemContext context,
            XProperty<? super QHasNodeFormat, ?> property) {

        return IFormatable.cCanFormat.checkPermission(permissionContext, null);
    }

    /**
     * Lookup order: the node's list at zoom 1.0 first, then the default format when the list is
     * missing or yields null. So null comes back only if the default has no value either.
     */
    public <V> V getNodeFormatProperty(
            QNode node,
            QItemContext context,
            XProperty<? super QHasNodeFormat, V> property) {

        V value = null;

        NodeFormatList list = nodeFormats.get(node);

        if (list != null) {
            value = list.getValueForProperty(context, property, null, 1.0);
        }

        if (value == null) {
            value = defaultNodeFormat.get(property, null);
        }

        return value;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <V> V getInternalNodeFormatProperty(QNode node, QItemContext context, XProperty<QHasAxisNodeProperties, V> property) {
        // The raw cast lets an axis-node property use the same node format lookup.
        return (V) getNodeFormatProperty(node, context, (XProperty) property);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <V> void setInternalNodeFormatProperty(QNode node, QItemContext context, XProperty<QHasAxisNodeProperties, V> property, V value) {
        // Setting goes through applyNodeFormatDelta with a Setter delta, so the copy-on-write
        // update and listener notification both apply.
        applyNodeFormatDelta((QInternalNode) node, context, (XProperty) property, Setter.create(value));
    }
}
