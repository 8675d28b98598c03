/*
 * Keeps the formats of a category's outline levels in one list: the first getDepth() entries
 * format the group levels, and the entries after them format the visible item descriptors.
 * Descriptor formats also sit in a name-keyed map that keeps hidden ones, so a descriptor that is
 * hidden and shown again gets its earlier format back. Group and descriptor changes reshape the
 * list toward a size of depth plus visible descriptor count. When an owner is set, it is told of
 * descriptor, property and secondary-size changes. The XML methods save and restore the list, the
 * visible names and the map, and apply older per-level size tags to the levels once reading ends.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.format.QLevelFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalHasSecondarySizeInfo;
import com.sytalin.core.iapi.view.spreadsheet.QInternalItemDescriptorFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalLevelFormat;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.change.ChangeSet;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.SubxArrayList;
import com.dornelix.general.core.iapi.collection.SubxList;
import com.dornelix.general.core.iapi.collection.SubxMap;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.property.BasicTextFormat;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.xml.XMLIntegerReader;
import com.dornelix.general.core.iapi.xml.XMLIntegerWriter;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringReader;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.core.iapi.xml.XMLStringWriter;

import java.awt.Color;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * This implementation is not thread-safe.
 *
 */
@SuppressWarnings("unused")
public class CategoryFormat extends BasicTextFormat<QCategoryFormatOwner, CategoryFormat> implements
        SubxPublicCloneable, QCategoryFormat, QInternalHasSecondarySizeInfo, IXMLReadNotify {
    /** List of {@link LevelFormat}. */
    ChangeList<QInternalLevelFormat> levels = ChangeList.create();
    /**
     * Descriptor formats by descriptor name, hidden ones included; created lazily by
     * getItemDescriptorLevelFormat, so it can be null after construction.
     */
    SubxMap<String, QInternalItemDescriptorFormat> descriptorMap;
    /**
     * Names of the visible descriptors, unordered; the display order comes from the category in
     * getVisibleDescriptors. It is null until first needed.
     */
    Set<String> itemDescriptors;
    /**
     * Supplies the depth that splits group levels from descriptor levels, and the descriptor
     * order; most level arithmetic here needs it to be non-null.
     */
    protected QInternalCategory category;
    /** The scale to apply to secondary sizes. */
    protected double scale;

    /**
     * Default constructor
     */
    public CategoryFormat() {
        // The cast picks the category overload; with a null category, fillWithDefaults adds no
        // levels.
        this((QInternalCategory) null);
    }

    public CategoryFormat(QInternalCategory inCategory) {
        // A scale of 1 leaves secondary sizes as stored.
        this(inCategory, 1);
    }

    public CategoryFormat(QInternalCategory inCategory, double scale) {
        super(FontPreferences.getDefaultFont(), FontPreferences.getDefaultFontColor(), true);
        // Must be assigned before fillWithDefaults, which reads the category to size the level
        // list.
        category = inCategory;
        fillWithDefaults();
        this.scale = scale;
    }

    /**
     * Copies another format; unlike the other constructors it does not call fillWithDefaults, so
     * the copy keeps the source's level list shape as it is.
     */
    public CategoryFormat(CategoryFormat catFormat) {
        super(catFormat.getFont(), catFormat.getForegroundColor(), true);
        setBackgroundColor(catFormat.getBackgroundColor());

        // Each cloned level is re-owned so its notifications reach this copy rather than the
        // source.
        levels = catFormat.levels.deepClone();
        for (QInternalLevelFormat lvlFormat : levels) {
            lvlFormat.setOwner(this);
        }

        if (catFormat.itemDescriptors != null) {
            // A new set, so showing or hiding descriptors on one format does not change the other.
            itemDescriptors = ChangeSet.create(CollectionUtilities.createHashSet(catFormat.itemDescriptors));
        }

        if (catFormat.descriptorMap != null) {
            descriptorMap = catFormat.descriptorMap.deepClone();
        }
        category = catFormat.category;

        scale = catFormat.scale;
    }

    @Override
    public CategoryFormat clone() {
        // super.clone gives shallow fields; the collections are then replaced so the clone does
        // not share them with this format.
        CategoryFormat fmt = (CategoryFormat) super.clone();
        fmt.levels = levels.deepClone();
        for (QInternalLevelFormat lvlFormat : fmt.levels) {
            lvlFormat.setOwner(fmt);
        }

        if (itemDescriptors != null) {
            fmt.itemDescriptors = ChangeSet.create(CollectionUtilities.createHashSet(itemDescriptors));
        }

        if (descriptorMap != null) {
            fmt.descriptorMap = descriptorMap.deepClone();
        }
        return fmt;
    }

    /**
     * After switching category, fillWithDefaults pads the level list at the front until it reaches
     * the new depth plus visible descriptor count; it never shrinks the list.
     */
    public void setCategory(QInternalCategory inCategory) {
        category = inCategory;
        fillWithDefaults();
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#getCategory()
     */
    public QInternalCategory getCategory() {
        return category;
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#getDescriptorFormat(java.lang.String)
     */
    public QInternalItemDescriptorFormat getDescriptorFormat(String descriptorName) {
        // Same as getItemDescriptorLevelFormat, so asking for an unknown name creates and stores a
        // new format for it.
        return getItemDescriptorLevelFormat(descriptorName);
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#setDescriptorFormat(java.lang.String, com.sytalin.core.api.grid.format.QItemDescriptorFormat)
     */
    public void setDescriptorFormat(String descriptorName, QItemDescriptorFormat format) {
        // The map keeps the format even when the descriptor is hidden, so it is used when the
        // descriptor is shown later.
        descriptorMap.put(descriptorName, (QInternalItemDescriptorFormat) format);

        // if it's visible, we need to update its level format
        int idx = getVisibleDescriptors().indexOf(descriptorName);
        if (idx >= 0) {
            // Descriptor levels come after the group levels, so visible index 1 with depth 2 is
            // level 3.
            levels.set(idx + category.getDepth(), (QInternalItemDescriptorFormat) format);
        }
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#getVisibleDescriptors()
     */
    public SubxList<String> getVisibleDescriptors() {
        // Copies the category's descriptors in their order and filters them by the visible set;
        // for example category [a, b, c] with visible {c, a} gives [a, c].
        SubxList<String> toReturn = new SubxArrayList(CollectionUtilities.createArrayList(category.getDescriptors()));
        toReturn.retainAll(_getVisibleDescriptors());
        return toReturn;
    }

    private Set<String> _getVisibleDescriptors() {
        if (itemDescriptors == null) {
            // Created on first use so callers need not check for null.
            itemDescriptors = ChangeSet.createHashChangeSet();
        }
        return itemDescriptors;
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#setVisibleDescriptors(java.util.List)
     */
    public void setVisibleDescriptors(List<String> descriptorList) {
        // The list is turned into a set, so duplicates and the list's order are dropped; level
        // order follows the category.
        _setDescriptors(ChangeSet.create(CollectionUtilities.createHashSet(descriptorList)));
        notifyDescriptorChanged();
    }

    public void addDescriptor(String descriptor) {
        if (!_getVisibleDescriptors().contains(descriptor)) {
            _getVisibleDescriptors().add(descriptor);
            // The new descriptor's level is appended at the end of the level list.
            levels.add(getItemDescriptorLevelFormat(descriptor));
            notifyDescriptorChanged();
        }
    }

    public QInternalItemDescriptorFormat getItemDescriptorLevelFormat(String descriptor) {
        if (descriptorMap == null) {
            descriptorMap = ChangeMap.create();
        }
        QInternalItemDescriptorFormat toReturn = descriptorMap.get(descriptor);

        if (toReturn == null) {
            // Each new format is created with this format passed in.
            toReturn = ItemDescriptorFormat.cFactory.create(this);
            descriptorMap.put(descriptor, toReturn);
        }

        return toReturn;
    }

    public void hideDescriptor(String descriptor) {
        // The index must be read before the name is removed from the set; afterwards indexOf would
        // give -1 and the level would be left in place.
        int catIdx = getVisibleDescriptors().indexOf(descriptor);
        _getVisibleDescriptors().remove(descriptor);
        // only a visible descriptor has a level of its own
        if (catIdx >= 0) {
            // Visible index plus depth gives the position of the descriptor's level.
            levels.remove(catIdx + category.getDepth());
        }
        notifyDescriptorChanged();
    }

    public void removeDescriptor(String descriptor) {
        // Hiding drops the level, and removing from the map then drops the stored format too, so a
        // later show starts from a fresh format.
        hideDescriptor(descriptor);
        if (descriptorMap != null) {
            descriptorMap.remove(descriptor);
        }
        notifyDescriptorChanged();
    }

    /**
     * Does nothing while no owner is set.
     */
    private void notifyDescriptorChanged() {
        if (owner != null) {
            owner.notifyDescriptorsChanged(this);
        }
    }

    protected void _setDescriptors(Set<String> descriptors) {
        (new ValueChange<Set<String>>(_getVisibleDescriptors(), descriptors) {

            @Override
            protected void set(Set<String> value) {
                // The posted change assigns the set through this callback.
                itemDescriptors = value;
            }
        }).post();

        // Drops every descriptor level and keeps the group levels. The tail is then rebuilt from
        // the new set, in the category's descriptor order.
        int startIdx = category.getDepth();
        // Removing at the same index repeatedly shortens the list until only the depth group
        // levels are left.
        while (levels.size() > startIdx) {
            levels.remove(startIdx);
        }

        for (String desc : getVisibleDescriptors()) {
            levels.add(getItemDescriptorLevelFormat(desc));
        }
    }

    /**
     * Inserts new LevelFormat entries at groupIdx until the list reaches depth plus visible count.
     * For example depth 3 (after the add) with 2 visible descriptors wants 5; a list of 4 gets one
     * insert at groupIdx.
     */
    public void groupAdded(int groupIdx) {
        if (category != null) {
            int desiredDepth = calculateDesiredDepth();

            if (groupIdx >= levels.size()) {
                // An index past the end of the list falls back to inserting at the front.
                groupIdx = 0;
            }
            while (levels.size() < desiredDepth) {
                levels.add(groupIdx, new LevelFormat(this));
            }
        }
    }

    /**
     * Removes entries at groupIdx until the list is no longer than depth plus visible count, so
     * the levels that follow shift down into that slot.
     */
    public void groupRemoved(int groupIdx) {
        if (category != null) {
            int desiredDepth = calculateDesiredDepth();
            while (levels.size() > desiredDepth) {
                levels.remove(groupIdx);
            }
        }
    }

    private int calculateDesiredDepth() {
        return category.getDepth() + getVisibleDescriptors().size();
    }

    public void fillWithDefaults() {
        // The padding is run through the transaction manager's outside-transaction path.
        TransactionManager.instance().performOutsideTransaction(new Runnable() {

            public void run() {
                if (category != null) {
                    int desiredDepth = calculateDesiredDepth();
                    while (levels.size() < desiredDepth) {
                        // Pads at the front with plain LevelFormat entries. For example depth 2,
                        // one visible descriptor and an empty list gives three inserts at index 0.
                        levels.add(0, new LevelFormat(CategoryFormat.this));
                    }
                }
            }
        });
    }

    public int getTotalDescriptorHeight() {
        int totalHeight = 0;
        int start = category.getDepth();
        // The end is clamped to the list size, so a list shorter than depth plus visible count
        // sums only the levels it has.
        int end = Math.min(levels.size(), start + getVisibleDescriptors().size());

        for (int ct = start; ct < end; ct++) {
            // Each descriptor level adds its scaled height, rounded, plus its line thickness. With
            // scale 1.5, heights 10 and 13 and thickness 1: 15+1 plus 20+1 gives 37.
            totalHeight += (int) Math.round(levels.get(ct).getSecondaryHeight() * scale)
                    + levels.get(ct).getSecondaryLineThickness();
        }

        return totalHeight;
    }

    public int getTotalDescriptorWidth() {
        int totalWidth = 0;

        int start = category.getDepth();
        int end = Math.min(levels.size(), start + getVisibleDescriptors().size());

        for (int ct = start; ct < end; ct++) {
            // Same sum as the height, using secondary widths scaled and rounded, plus each level's
            // line thickness.
            totalWidth += (int) Math.round(levels.get(ct).getSecondaryWidth() * scale)
                    + levels.get(ct).getSecondaryLineThickness();
        }

        return totalWidth;
    }

    public boolean canSetHorizontalAlignment() {
        // Alignment cannot be set on a category format, so the alignment getters return null and
        // the setters do nothing.
        return false;
    }

    public boolean canSetVerticalAlignment() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#getHorizontalAlignment()
     */
    public Alignment.HorizontalAlignment getHorizontalAlignment() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#getVerticalAlignment()
     */
    public Alignment.VerticalAlignment getVerticalAlignment() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#setVerticalAlignment(com.dornelix.general.core.api.value.Alignment.VerticalAlignment)
     */
    public void setVerticalAlignment(Alignment.VerticalAlignment vAlign) {
        // ignore
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#setHorizontalAlignment(com.dornelix.general.core.api.value.Alignment.HorizontalAlignment)
     */
    public void setHorizontalAlignment(Alignment.HorizontalAlignment hAlign) {
        // ignore
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#canSetDescriptorFormat()
     */
    public boolean canSetDescriptorFormat() {
        // The descriptor, visibility and background checks all defer to the shared canSetFormat
        // rule.
        return canSetFormat();
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#canSetVisibleDescriptors()
     */
    public boolean canSetVisibleDescriptors() {
        return canSetFormat();
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#canSetBackgroundColor()
     */
    public boolean canSetBackgroundColor() {
        return canSetFormat();
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#setBackgroundColor(com.dornelix.general.core.api.paint.SubxPaint)
     */
    public void setBackgroundColor(SubxPaint bgColor) {
        set(backgroundColor, bgColor);
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#getBackgroundColor()
     */
    public SubxPaint getBackgroundColor() {
        // Falls back to white when no background colour is stored.
        return get(backgroundColor, SubxColor.wrap(Color.white));
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.api.grid.format.QCategoryFormat#getFormatForLevel(int)
     */
    public QInternalLevelFormat getFormatForLevel(int idx) {
        // Index 0 to depth-1 are group levels; higher indexes are visible descriptors.
        return levels.get(idx);
    }

    public void setFormatForLevel(int levelIdx, QLevelFormat fmt) {
        QInternalLevelFormat levelFormat = (QInternalLevelFormat) fmt;
        // Indexes within the depth replace a group level directly and re-own the new format.
        if (levelIdx >= 0 && levelIdx < category.getDepth()) {
            levelFormat.setOwner(this);
            levels.set(levelIdx, levelFormat);
        } else {
            // we might be setting a descriptor's format
            String descriptorName = getVisibleDescriptors().get(levelIdx - category.getDepth());
            setDescriptorFormat(descriptorName, (QItemDescriptorFormat) levelFormat);
        }

        // Sent for both branches so the owner can re-measure secondary sizes.
        notifyLevelChanged();
    }

    public QInternalLevelFormat getDesriptorLevelFormat(int levelIdx) {
        // levelIdx counts from the first descriptor level, so 0 is the level at index depth.
        return levels.get(category.getDepth() + levelIdx);
    }

    public int findLevel(QNode node, String nodeDescriptor) {
        QInternalNode inode = (QInternalNode) node;
        int levelIdx;

        // A node with children uses its own level; a leaf uses the last group level, depth-1.
        if (inode.hasChildren()) {
            levelIdx = inode.getLevel();
        } else {
            levelIdx = inode.getCategory().getDepth() - 1;
        }

        if (nodeDescriptor != null) {
            // Adds the descriptor's visible position plus one. For a leaf in a depth-3 category, a
            // descriptor at visible index 0 gives 3; a descriptor that is not visible gives
            // indexOf -1, leaving the base level.
            levelIdx += getVisibleDescriptors().indexOf(nodeDescriptor) + 1;
        }

        return levelIdx;
    }

    // XML

    private static final XMLTag sLevelFormatsTag = XMLObjectArrayTag.createObjectArrayTag("level-formats",
            LevelFormat.class, "level-format", false);
    /**
     * Visible descriptor names are stored as a list of string elements.
     */
    private static final XMLTag sDescriptorsTag = new XMLObjectArrayTag("descriptors", new XMLStringReader(),
            new XMLStringWriter(), "descriptor");
    /**
     * Descriptor formats are stored as a map with string keys and values built by the item
     * descriptor factory.
     */
    private static final XMLTag sDescriptorFormatsTag = new XMLMapTag("descriptor-formats", new XMLStringTag("key",
            true), XMLObjectTag.createObjectTag("value", ItemDescriptorFormat.cFactory));

    @Override
    public java.util.List<XMLTag> getXMLTags() {
        java.util.List<XMLTag> superList = super.getXMLTags();
        superList.add(sLevelFormatsTag);
        superList.add(sDescriptorsTag);
        superList.add(sDescriptorFormatsTag);
        return superList;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sLevelFormatsTag) {
            return levels;
        } else if (tag == sDescriptorsTag) {
            // Written in category order, not in the set's order.
            return getVisibleDescriptors();
        } else if (tag == sDescriptorFormatsTag) {
            return descriptorMap;
        }

        return super.getXMLTagValue(tag);
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object tagValue) {
        if (tag == sLevelFormatsTag) {
            // The read list replaces the levels, and every entry is re-owned so its changes reach
            // this format.
            levels = ChangeList.create((SubxList) tagValue);
            for (QInternalLevelFormat level : levels) {
                level.setOwner(this);
            }

            return;
        } else if (tag == sDescriptorsTag) {
            // Stored directly, without posting a change or rebuilding levels; the level list is
            // restored from its own tag.
            itemDescriptors = ChangeSet.create(CollectionUtilities.createHashSet((Collection) tagValue));

            return;
        } else if (tag == sDescriptorFormatsTag) {
            // Each read format is re-owned, hidden descriptors included.
            descriptorMap = (SubxMap) tagValue;
            for (QInternalItemDescriptorFormat format : descriptorMap.values()) {
                format.setOwner(this);
            }

            return;
        }

        super.setXMLTagValue(tag, tagValue);
    }

    /**
     * Old per-level size tags, only read, whose values are applied to the levels in didReadXML.
     */
    private static final XMLTag sSecondaryHeightsTag = new XMLObjectArrayTag("secondary-heights",
            new XMLIntegerReader(), new XMLIntegerWriter(), "height").deprecate();
    private static final XMLTag sSecondaryWidthsTag = new XMLObjectArrayTag("secondary-widths", new XMLIntegerReader(),
            new XMLIntegerWriter(), "width").deprecate();
    private static final XMLTag sOutlineIndentsTag = new XMLObjectArrayTag("outline-indents", new XMLIntegerReader(),
            new XMLIntegerWriter(), "indent").deprecate();

    @Override
    public XMLTag findDeprecatedTag(String tagName) {
        // these tags are only recognized in files older than tag version 3000
        if (XMLContext.getCurrentContext().getTagVersion() < 3000) {
            if (sSecondaryHeightsTag.getName().equals(tagName)) {
                return sSecondaryHeightsTag;
            }
            if (sSecondaryWidthsTag.getName().equals(tagName)) {
                return sSecondaryWidthsTag;
            }
            if (sOutlineIndentsTag.getName().equals(tagName)) {
                return sOutlineIndentsTag;
            }
        }

        return super.findDeprecatedTag(tagName);
    }

    @Override
    public String resolveNameForTag(XMLTag deprecatedTag, Object value) {
        if (deprecatedTag == sSecondaryWidthsTag) {
            // Old values are kept in the per-object cache rather than applied now, since the
            // levels may not be read yet; null means no renamed property.
            getContextCache().widths = (List) value;
        } else if (deprecatedTag == sSecondaryHeightsTag) {
            getContextCache().heights = (List) value;
        } else if (deprecatedTag == sOutlineIndentsTag) {
            getContextCache().indents = (List) value;
        } else {
            return super.resolveNameForTag(deprecatedTag, value);
        }

        return null;
    }

    private XMLContextCache getContextCache() {
        // The cache is keyed by this object's toString, so every call during one read on this
        // object returns the same cache.
        XMLContextCache cache = (XMLContextCache) XMLContext.getCurrentContext().peek(this.toString());
        if (cache == null) {
            cache = new XMLContextCache();
            XMLContext.getCurrentContext().push(this.toString(), cache);
        }

        return cache;
    }

    private class XMLContextCache {
        public List<Integer> widths = CollectionUtilities.createArrayList();

        public List<Integer> heights = CollectionUtilities.createArrayList();

        public List<Integer> indents = CollectionUtilities.createArrayList();
    }

    /**
     * Runs after reading: ensures enough levels exist, then copies each old indent, width and
     * height onto its level by index, skipping indexes past a list's end and null entries.
     */
    public void didReadXML() {
        XMLContextCache cache = getContextCache();

        if (category == null) {
            // With no category the level count is taken from the longest old list, for example
            // widths of 3 and heights of 5 give 5 levels.
            int numLevels = Math
                    .max(Math.max(cache.widths.size(), cache.heights.size()), cache.indents.size());
            while (levels.size() < numLevels) {
                levels.add(new LevelFormat(this));
            }
        } else {
            // With a category, the list is padded to depth plus visible count instead.
            fillWithDefaults();
        }

        for (int ct = 0; ct < levels.size(); ct++) {
            if ((ct < cache.indents.size()) && cache.indents.get(ct) != null) {
                levels.get(ct).setIndent(cache.indents.get(ct).intValue());
            }
            if ((ct < cache.widths.size()) && cache.widths.get(ct) != null) {
                levels.get(ct).setSecondaryWidth(cache.widths.get(ct).intValue());
            }
            if ((ct < cache.heights.size()) && cache.heights.get(ct) != null) {
                levels.get(ct).setSecondaryHeight(cache.heights.get(ct).intValue());
            }
        }
    }

    public void willReadXML() {
    }

    /**
     * Only solid backgrounds are allowed for a category format.
     */
    public boolean allowGradientFill() {
        return false;
    }

    public boolean allowNoFill() {
        return false;
    }

    @Override
    public <V> void set(XProperty<? super CategoryFormat, V> property, V value) {
        // Every property change through this setter also reports a category format change to the
        // owner, when one is set.
        super.set(property, value);
        if (owner != null) {
            owner.notifyCategoryFormatChanged(this);
        }
    }

    /**
     * Called by setFormatForLevel, and public so level changes elsewhere can report secondary-size
     * changes too.
     */
    public void notifyLevelChanged() {
        if (owner != null) {
            owner.notifySecondarySizeChanged(this);
        }
    }
}
