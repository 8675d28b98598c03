/*
 * Keeps one shared set of formats for a category position on an axis and pushes edits made through
 * it to the matching category formats of every projection that a ProjectionAxisSynchronizer
 * tracks. Levels are addressed as one run: indices below the category depth reach level wrappers,
 * and the indices after them reach descriptor wrappers in the order of the descriptor list. Each
 * wrapper forwards reads and writes to a wrapped format and multiplies sizes by a zoom factor.
 * After each tracked write, a wrapper calls back into the node, which clones the changed format
 * into the other projections. The parent synchronizer must be set before any tracked setter runs,
 * because the synchronize methods read its category formats, projections and secondary axes.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.core.iapi.view.spreadsheet.QInternalHasSecondarySizeInfo;
import com.sytalin.core.iapi.view.spreadsheet.QInternalItemDescriptorFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalLevelFormat;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.transaction.EmptyTransaction;
import com.dornelix.general.core.iapi.transaction.TransactionManager;

import java.awt.Color;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class CategoryFormatNode
{
    
    /**
     * One wrapper per level of the category, at an index equal to the level depth; update() finds
     * a wrapper's level by indexOf here, which also matches a scaled copy because wrapper equality
     * compares targets.
     */
    protected ChangeList<LevelFormatWrapper> levelFormats = ChangeList.create();
    /**
     * Descriptor names in the order they follow the category levels; position i stands for level
     * levelFormats.size() + i.
     */
    protected ChangeList<String> itemDescriptors = ChangeList.create();
    /**
     * Wrappers keyed by descriptor name; a name set through setDescriptorFormat can sit here
     * without being in itemDescriptors, and the number of entries here is what getDepth adds.
     */
    protected ChangeMap<String, DescriptorFormatWrapper> descriptorFormats = ChangeMap.create();
    /**
     * Read by synchronizeLevel and synchronizeDescriptor for the category format list, the
     * projections and each projection's secondary axis.
     */
    private ProjectionAxisSynchronizer parent;

    /**
     * Read only by toString in this class.
     */
    private CategoryFormat categoryFormat;

    
    /**
     * Creates a new CategoryFormatNode object for a CategoryFormat
     * @param format the CategoryFormat
     * @param synchronizer the parent synchronizer
     * @param axis the axis the CategoryFormat is on.
     */
    public CategoryFormatNode(CategoryFormat format, ProjectionAxisSynchronizer synchronizer, ProjectionAxis axis)
    {
        // The setup runs between begin and commit of an empty transaction; the finally block
        // commits even on the early return below or on an exception.
        TransactionManager.instance().begin(new EmptyTransaction());
        try
        {
            this.setParent(synchronizer);
            this.categoryFormat = format;
            // One wrapper per depth, each around the format's own level object, so edits through
            // the node write straight into this category format.
            int end = format.getCategory().getDepth();
            for (int ct = 0; ct < end; ct++)
            {
                this.levelFormats.add(new LevelFormatWrapper(format.getFormatForLevel(ct)));
            }
            // In outline mode, when the category's first item has children, the node keeps only
            // level wrappers and itemDescriptors stays empty, so no level past the depth resolves
            // to a descriptor.
            if (axis.isOutlineMode() && axis.hasChildren(format.getCategory().getFirstItem())) // descriptors are not exposed for items with children in outline mode
                return;
            // The order from getVisibleDescriptors fixes the level each descriptor takes after the
            // category levels.
            for (String descriptor : format.getVisibleDescriptors())
            {
                this.itemDescriptors.add(descriptor);
                this.descriptorFormats.put(descriptor, new DescriptorFormatWrapper(descriptor, format.getDescriptorFormat(descriptor)));
            }
        }
        finally
        {
            TransactionManager.instance().commit();
        }
    }

    /**
     * Sets the parent synchronizer
     * @param synchronizer
     */
    public void setParent(ProjectionAxisSynchronizer synchronizer)
    {
        this.parent = synchronizer;
    }

    /**
     * @param level the depth into the category
     * @return the local ILevelFormat for that level
     */
    public QInternalLevelFormat getLevelFormat(int level)
    {
        // Indices past the category depth resolve into the descriptor list: with 3 levels and
        // descriptors [A, B], level 4 gives list index 1 and returns B's stored wrapper.
        if (level >= this.levelFormats.size())
        {
            String descriptor = this.itemDescriptors.get(level - this.levelFormats.size());
            return this.descriptorFormats.get(descriptor);
        }
        return this.levelFormats.get(level);
    }

    /**
     * @param level the depth into the category
     * @param scale scale to apply to level format
     * @return the local ILevelFormat for that level, scaled by the specifie value
     */    
    public QInternalLevelFormat getLevelFormat(int level,double scale)
    {
        // Same split as getLevelFormat(int), but returns a new wrapper on the same target at the
        // given scale instead of the stored one, so the stored wrappers keep scale 1.0.
        if (level >= this.levelFormats.size())
        {
            int index = level - this.levelFormats.size();
            String descriptor = this.itemDescriptors.get(index);
            DescriptorFormatWrapper wrapper = this.descriptorFormats.get(descriptor);
            return wrapper.scale(scale);
        }
        LevelFormatWrapper wrapper = this.levelFormats.get(level);
        return wrapper.scale(scale); 
    }
    
    /**
     * Set the local ILevelFormat at a given level
     * @param level the depth in the category
     * @param format the format
     */
    public void setLevelFormat(int level, QInternalLevelFormat format)
    {
        // Replaces the stored wrapper without calling update, so the new format is not copied to
        // the other projections here.
        this.levelFormats.set(level, new LevelFormatWrapper(format));
    }
    
    /**
     * @param rawName the name of the descriptor
     * @param scale zoom scale to apply
     * @return the local ILevelFormat object for a given descriptor
     */
    public QInternalLevelFormat getDescriptorLevelFormat(String rawName, double scale)
    {
        // Lookup by name; gives null when the name has no wrapper.
        return this.getItemDescriptorFormat(rawName, scale);
    }

    /**
     * @param index index of the level format to return
     * @return the local ILevelFormat object for a given descriptor
     */
    public QInternalLevelFormat getDescriptorLevelFormat(int index)
    {
        // Scale 1.0 gives a wrapper whose getters and setters pass sizes through unchanged.
        return this.getDescriptorLevelFormat(index, 1.0);
    }
    
    /**
     * @param index index of the level format to return
     * @param scale zoom scale to apply
     * @return the local ILevelFormat object for a given descriptor
     */
    public QInternalLevelFormat getDescriptorLevelFormat(int index, double scale)
    {
        // The index counts within the descriptor list, not across levels, so 0 is the first
        // descriptor whatever the category depth.
        return this.getItemDescriptorFormat(itemDescriptors.get(index), scale);
    }

    /**
     * Retrieve an ItemDescriptorFormat by name.
     * @param descriptorName the descriptor name 
     * @return the ItemDescriptorFormat for the category given
     */
    public QInternalItemDescriptorFormat getItemDescriptorFormat(String descriptorName)
    {
        // Returns the stored, unscaled wrapper, or null when the name is absent.
        return this.descriptorFormats.get(descriptorName);
    }

    /**
     * Retrieve an ItemDescriptorFormat by name with specified scale
     * @param descriptorName the descriptor name
     * @param scale a double value  
     * @return the ItemDescriptorFormat for the category given
     */
    protected QInternalItemDescriptorFormat getItemDescriptorFormat(String descriptorName, double scale)
    {
        DescriptorFormatWrapper format = this.descriptorFormats.get(descriptorName);
        // A missing name returns null before scale is called.
        if (format == null)
            return format;
        return format.scale(scale);
    }

    /**
     * Delegating method to add the descriptor formats and level formats from the provided CategoryFormat.
     * @param otherFormat the CategoryFormat to add to the local state
     */
    public void addCategoryFormat(CategoryFormat otherFormat)
    {
        // Merges another category format into this node: levels already held here are copied out
        // to it, deeper ones are adopted, and descriptor sizes are widened.
        int end = otherFormat.getCategory().getDepth();
        for (int ct = 0; ct < end; ct++)
        {
            if (ct < this.levelFormats.size())
            {
                // For shared depths the local format wins; clone returns an unwrapped copy of the
                // target, so setOwner reaches a real format rather than the wrapper's no-op, and
                // the copy replaces otherFormat's own entry in its levels list.
                QInternalLevelFormat format = this.levelFormats.get(ct).clone();
                format.setOwner(otherFormat);
                otherFormat.levels.set(ct, format);
            }
            else
            {
                // Levels deeper than any seen so far are adopted by wrapping otherFormat's own
                // level objects, so the node's depth grows to that of the deepest merged category.
                this.levelFormats.add(new LevelFormatWrapper(otherFormat.getFormatForLevel(ct)));
            }
        }
        // Descriptors are matched by name; end counts up from the other format's depth, so it is
        // the level that descriptor has in otherFormat: depth 2 with descriptors [A, B] reads A at
        // level 2 and B at level 3.
        for (String descriptor : otherFormat.getVisibleDescriptors())
        {
            int index = this.itemDescriptors.indexOf(descriptor);
            if (index >= 0)
            {
                // For a known descriptor the local size only grows: a local width of 80 against
                // 120 in otherFormat becomes 120, while 150 against 120 stays. The setters on this
                // wrapper call update, so a raised size is also copied to the other projections.
                QInternalLevelFormat idf = this.getDescriptorLevelFormat(index);
                QInternalLevelFormat df = otherFormat.getFormatForLevel(end);
                if (df.getSecondaryWidth() > idf.getSecondaryWidth())
                    idf.setSecondaryWidth(df.getSecondaryWidth());
                if (df.getSecondaryHeight() > idf.getSecondaryHeight())
                    idf.setSecondaryHeight(df.getSecondaryHeight());
            }
            else
            {
                // A new name goes to the end of the list, which gives it the level after the
                // descriptors already held.
                this.itemDescriptors.add(descriptor);
            }
            // An existing wrapper is kept, so the first merged format for a name stays the one the
            // node writes to.
            if (!this.descriptorFormats.containsKey(descriptor))
                this.descriptorFormats.put(descriptor, new DescriptorFormatWrapper(descriptor, otherFormat.getDescriptorFormat(descriptor)));
            end++;
        }
    }
    
    /**
     * @param includeDescriptors 
     * @return the total number of levels in this CategoryFormat
     */
    public int getDepth(boolean includeDescriptors)
    {
        // Example: 3 level wrappers and 2 descriptor wrappers give 3 without descriptors and 5
        // with them.
        int depth = this.levelFormats.size();
        if (includeDescriptors)
            depth += this.descriptorFormats.size();
        return depth;
    }

    /**
     * This sets an ItemDescriptorFormat to be applied to the specified descriptor
     * @param descriptorName
     * @param format
     */
    public void setDescriptorFormat(String descriptorName, QInternalItemDescriptorFormat format)
    {
        // Replaces the wrapper for the name without touching itemDescriptors and without calling
        // update, so nothing is copied to other projections here.
        this.descriptorFormats.put(descriptorName, new DescriptorFormatWrapper(descriptorName, format));
    }

    /**
     * @return the descriptor labels exposed in this CategoryFormat
     */
    public List<String> getDescriptors()
    {
        // Returns the node's own list, not a copy, so a caller that changes it changes which
        // descriptor each level past the depth resolves to.
        return this.itemDescriptors;
    }
    
    /**
     * Propogate the update to all corresponding CategoryFormats.
     * @param level the Level to notify of this change.
     * @param format the ItemLevelFormat to propogate.
     */
    protected void synchronizeLevel(int level, QInternalLevelFormat format)
    {
        // The node's position is found by identity, as this class does not override equals; a node
        // missing from the parent's list copies nothing.
        int catIndex = this.parent.getCategoryFormats().indexOf(this);
        if (catIndex >= 0)
        {
            for (AbstractProjection projection : this.parent.projections)
            {
                ProjectionAxis axis = this.parent.getSecondaryAxis(projection);
                // Categories are matched from the end of each axis: with 3 categories, position 0
                // maps to category 2 and position 2 to category 0; an axis with too few categories
                // gives a negative index and is skipped.
                int index = axis.getCategories().size() - catIndex - 1;
                if (index >= 0)
                {
                    CategoryFormat categoryFormat = projection.getCategoryFormatFor(axis.getCategory(index));
                    // Levels deeper than that projection's category are skipped, and each
                    // receiving category format gets its own clone rather than the shared format.
                    if (level < categoryFormat.getCategory().getDepth())
                        categoryFormat.setFormatForLevel(level, format.clone());
                }
            }
        }
    }
    
    /**
     * Propogate the update to all corresponding CategoryFormats.
     * @param descriptorName the label for this descriptor.
     * @param format the <code>ItemDescriptorFormat</code> to propogate.
     */
    protected void synchronizeDescriptor(String descriptorName, QInternalItemDescriptorFormat format)
    {
        // Same reverse matching of categories as synchronizeLevel; only the filter differs.
        int catIndex = this.parent.getCategoryFormats().indexOf(this);
        if (catIndex >= 0)
        {
            for (AbstractProjection projection : this.parent.projections)
            {
                ProjectionAxis axis = this.parent.getSecondaryAxis(projection);
                int index = axis.getCategories().size() - catIndex - 1;
                if (index >= 0)
                {
                    CategoryFormat categoryFormat = projection.getCategoryFormatFor(axis.getCategory(index));
                    // Only category formats that show this descriptor receive the copy; the others
                    // keep their own format.
                    if (categoryFormat.getVisibleDescriptors().contains(descriptorName))
                        categoryFormat.setDescriptorFormat(descriptorName, format.clone());
                }
            }
        }
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder("CategoryFormatNode on ");
        // Prints the text "null" when no category format is stored.
        b.append(categoryFormat != null ? categoryFormat.getCategory() : "null");
        return b.toString();
    }
    
    /**
     * Descriptor level format wrapper used to synch descriptor levels.
     */
    private class DescriptorFormatWrapper extends LevelFormatWrapper implements QInternalItemDescriptorFormat
    {
        
        private String descriptor;
        /**
         * Held with the narrower descriptor type so the font, color and alignment calls can reach
         * it; the base class holds the same object as its level target.
         */
        private QInternalItemDescriptorFormat targetFormat;

        /**
         * Create a new wrapper.
         * @param descriptor the descriptor name.
         * @param target the format to wrap
         */
        DescriptorFormatWrapper(String descriptor, QInternalItemDescriptorFormat target)
        {
            super(target);
            this.descriptor = descriptor;
            this.targetFormat = target;
        }
        
        /**
         * Create a new wrapper scaled.
         * @param descriptor the descriptor name
         * @param target the format
         * @param scale the scale to wrap
         */
        DescriptorFormatWrapper(String descriptor, QInternalItemDescriptorFormat target, double scale)
        {
            super(target, scale);
            this.descriptor = descriptor;
            this.targetFormat = target;
        }
        
        @Override
        public boolean equals(Object other)
        {
            // Adds a name check on top of the base equality of class and target identity; the cast
            // is reached only after super.equals has confirmed the class.
            if (super.equals(other))
            {
                return this.descriptor.equals(((DescriptorFormatWrapper)other).descriptor);
            }
            else
            {
                return false;
            }
        }
        
        @Override
        protected void update()
        {
            // Overrides the level propagation, so setters inherited from the base class, such as
            // setSecondaryWidth, also copy out by descriptor name rather than by level index.
            synchronizeDescriptor(this.descriptor, this.targetFormat); 
        }

        public QInternalItemDescriptorFormat clone()
        {
            // Returns a copy of the wrapped descriptor format, not a wrapper.
            return this.targetFormat.clone();
        }

        public QInternalItemDescriptorFormat scale(double scale)
        {
            // The new wrapper shares target and name, so writes through it reach the same format
            // and it equals the stored wrapper.
            return new DescriptorFormatWrapper(this.descriptor, this.targetFormat, scale);
        }

        public SubxPaint getBackgroundColor()
        {
            return this.targetFormat.getBackgroundColor();
        }

        public String getFontFace()
        {
            return this.targetFormat.getFontFace();
        }

        public float getFontSize()
        {
            // Font size comes back as stored; unlike the secondary sizes in the base class, it is
            // not multiplied by the scale.
            return this.targetFormat.getFontSize();
        }

        public Color getForegroundColor()
        {
            return this.targetFormat.getForegroundColor();
        }

        public Alignment.HorizontalAlignment getHorizontalAlignment()
        {
            return this.targetFormat.getHorizontalAlignment();
        }

        public Alignment.VerticalAlignment getVerticalAlignment()
        {
            return this.targetFormat.getVerticalAlignment();
        }

        public boolean isFontBold()
        {
            return this.targetFormat.isFontBold();
        }

        public boolean isFontItalic()
        {
            return this.targetFormat.isFontItalic();
        }

        public boolean isFontStrikethrough()
        {
            return this.targetFormat.isFontStrikethrough();
        }

        public boolean isFontUnderline()
        {
            return this.targetFormat.isFontUnderline();
        }

        public boolean canSetFontBold()
        {
            return this.targetFormat.canSetFontBold();
        }

        public boolean canSetFontFace()
        {
            return this.targetFormat.canSetFontFace();
        }

        public boolean canSetFontItalic()
        {
            return this.targetFormat.canSetFontItalic();
        }

        public boolean canSetFontSize()
        {
            return this.targetFormat.canSetFontSize();
        }

        public boolean canSetFontStrikethrough()
        {
            return this.targetFormat.canSetFontStrikethrough();
        }

        public boolean canSetFontUnderline()
        {
            return this.targetFormat.canSetFontUnderline();
        }

        public void setFontBold(boolean is_font_bold)
        {
            // Each setter writes to the target first and then calls update, which copies the
            // changed format to the category formats of the other projections that show this
            // descriptor.
            this.targetFormat.setFontBold(is_font_bold);
            this.update();
        }

        public void setFontFace(String font_face)
        {
            this.targetFormat.setFontFace(font_face);
            this.update();
        }

        public void setFontItalic(boolean is_font_italic)
        {
            this.targetFormat.setFontItalic(is_font_italic);
            this.update();
        }

        public void setFontSize(float font_size)
        {
            this.targetFormat.setFontSize(font_size);
            this.update();
        }

        public void setFontStrikethrough(boolean is_font_strikethrough)
        {
            this.targetFormat.setFontStrikethrough(is_font_strikethrough);
            this.update();
        }

        public void setFontUnderline(boolean is_font_underline)
        {
            this.targetFormat.setFontUnderline(is_font_underline);
            this.update();
        }

        public boolean canSetBackgroundColor()
        {
            return this.targetFormat.canSetBackgroundColor();
        }

        public void setBackgroundColor(SubxPaint background_color)
        {
            this.targetFormat.setBackgroundColor(background_color);
            this.update();
        }

        public boolean canSetForegroundColor()
        {
            return this.targetFormat.canSetForegroundColor();
        }

        public void setForegroundColor(Color foreground_color)
        {
            this.targetFormat.setForegroundColor(foreground_color);
            this.update();
        }

        public boolean canSetHorizontalAlignment()
        {
            return this.targetFormat.canSetHorizontalAlignment();
        }

        public boolean canSetVerticalAlignment()
        {
            return this.targetFormat.canSetVerticalAlignment();
        }

        public void setHorizontalAlignment(Alignment.HorizontalAlignment alignment)
        {
            this.targetFormat.setHorizontalAlignment(alignment);
            this.update();
        }

        public void setVerticalAlignment(Alignment.VerticalAlignment alignment)
        {
            this.targetFormat.setVerticalAlignment(alignment);
            this.update();
        }

        public QInternalItemDescriptorFormat createOverlayedFormat(QHasNodeFormat.SingleMutable nodeFormatFor)
        {
            // Delegates straight to the target, so the returned format is not wrapped and edits to
            // it are not copied out by this node.
            return this.targetFormat.createOverlayedFormat(nodeFormatFor);
        }

        public boolean allowGradientFill()
        {
            // Descriptor wrappers report no gradient fill and no empty fill, whatever the target
            // allows.
            return false;
        }

        public boolean allowNoFill()
        {
            return false;
        }

        
        
        
    }
    
    /**
     * This class handles all sync'ing of wrapped formats
     */
    public class LevelFormatWrapper implements QInternalLevelFormat
    {
        
        /**
         * Shared by every scaled copy made from this wrapper, so all of them read and write the
         * same format.
         */
        private QInternalLevelFormat target;
        /**
         * Zoom factor that the int getters multiply by and the int setters divide by; wrappers
         * stored in the node use 1.0.
         */
        protected double scale = 1.0d;

        /**
         * Create a new wrapper to be use.
         * @param target the format to be wrapped.
         */
        LevelFormatWrapper(QInternalLevelFormat target)
        {
            // Scale 1.0 leaves every size as the target holds it.
            this(target, 1.0);
        }
        
        
        /**
         * Create a new wrapper to be use and scale.
         * @param target the format to be wrapped.
         * @param scale the zoom level to apply.
         */
        LevelFormatWrapper(QInternalLevelFormat target, double scale)
        {
            this.target = target;
            this.scale = scale;
        }
        
        /**
         * @param scale
         * @see com.sytalin.core.iapi.view.spreadsheet.QInternalLevelFormat#scale(double)
         */
        public QInternalLevelFormat scale(double scale)
        {
            // Builds a fresh wrapper on the same target rather than changing this one, so the
            // stored wrapper keeps its own scale.
            return new LevelFormatWrapper(target, scale);
        }
        
        
        /**
         * This applies the scale value to the passed value.
         * @param value the value to scale.
         * @return The scaled value
         */
        protected int scale(int value)
        {
            // Rounds to the nearest whole value: 25 at scale 1.5 is 37.5 and reads as 38.
            return (int) Math.round(value * scale);
        }
        
        /**
         * Returns unscaled integer.
         * @param value the value to be unwrapped
         * @return the unscaled integer
         */
        protected int unscale(int value)
        {
            // Inverse used by the setters: 38 at scale 1.5 is 25.33 and is stored as 25, so in
            // this case a value read and written back at the same scale stays unchanged.
            return (int) Math.round(value / scale);
        }
        
        /* (non-Javadoc)
         * @see com.sytalin.core.iapi.view.spreadsheet.QInternalLevelFormat#setOwner(com.sytalin.core.iapi.view.spreadsheet.QInternalHasSecondarySizeInfo)
         */
        public void setOwner(QInternalHasSecondarySizeInfo format)
        {     
            // the owner is ignored for wrappers

        }
        
        /**
         * Holds a weak reference to the property listener passed in.
         */
        private class ListenerWrapper extends WeakReferenceListener implements IPropertyObject.Mutable.Listener
        {
            /**
             * Weak, so registering through the wrapper does not keep the listener reachable from
             * the target.
             */
            private WeakReference<IPropertyObject.Mutable.Listener> wrapped;

            /**
             * Identity hash of the listener, kept so the hash code stays stable after collection.
             */
            private final int referentHash;

            /**
             * Create a new wrapper for the specified listener.
             * @param wrapped the listener to wrap
             */
            private ListenerWrapper(IPropertyObject.Mutable.Listener wrapped)
            {
                this.wrapped = new WeakReference<IPropertyObject.Mutable.Listener>(wrapped);
                // Taken while the listener is alive, so two ListenerWrappers built for the same
                // listener by the same level wrapper hash alike.
                this.referentHash = System.identityHashCode(wrapped);
            }

            /**
             * @param <T>
             * @param <V>
             * @param object 
             * @param property 
             * @param oldValue 
             * @param newValue 
             * @see com.dornelix.general.core.api.property.IPropertyObject.Mutable.Listener#propertyDidChange(com.dornelix.general.core.api.property.IPropertyObject.Mutable, com.dornelix.general.core.api.property.XProperty, java.lang.Object, java.lang.Object)
             */
            public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue)
            {
                // The event is re-sent with the level wrapper as its source instead of the target
                // format; once the listener has been collected, this wrapper unregisters itself
                // from the object that fired.
                IPropertyObject.Mutable.Listener listener = wrapped.get();
                if (listener != null)
                {
                    listener.propertyDidChange(LevelFormatWrapper.this, (XProperty) property, oldValue, newValue);
                }
                else
                {
                    object.removeListener(this);
                }
            }

            private LevelFormatWrapper getOuterType()
            {
                return LevelFormatWrapper.this;
            }

            /**
             * {@inheritDoc}
             * @see java.lang.Object#hashCode()
             */
            @Override
            public int hashCode()
            {
                final int prime = 31;
                int result = 1;
                // Combines the outer wrapper's hash with the listener's identity hash, so the
                // ListenerWrapper built in removeListener hashes like the one built in addListener
                // on the same level wrapper.
                result = prime * result + getOuterType().hashCode();
                result = prime * result + ((wrapped == null) ? 0 : referentHash);
                return result;
            }

            /**
             * {@inheritDoc}
             * @see java.lang.Object#equals(java.lang.Object)
             */
            @Override
            public boolean equals(Object obj)
            {
                if (this == obj)
                    return true;
                if (obj == null)
                    return false;
                if (getClass() != obj.getClass())
                    return false;
                final ListenerWrapper other = (ListenerWrapper)obj;
                // Outer wrappers must be equal, meaning they wrap the same target, and both must
                // hold the same live listener; a ListenerWrapper whose listener has been collected
                // equals only itself.
                if (!getOuterType().equals(other.getOuterType()))
                    return false;
                if (wrapped == null)
                {
                    if (other.wrapped != null)
                        return false;
                }
                else
                {
                    Object referent = wrapped.get();
                    if (referent == null || referent != other.wrapped.get())
                        return false;
                }
                return true;
            }
            
            
            
        }
        
        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object other)
        {
            // Equality is matching class plus identity of the wrapped target, ignoring scale, so a
            // scaled copy equals the wrapper stored in the node.
            if ( other == null || ! ( other.getClass() ==  this.getClass()) )
                return false;
            return this.target == ((LevelFormatWrapper)other).target;
        }
    
        /**
         * Propagates a change of the wrapped format to the matching level formats.
         */
        protected void update()
        {
            // Because equality ignores scale, a scaled copy finds the stored wrapper's level here
            // and propagates under that index.
            int level = CategoryFormatNode.this.levelFormats.indexOf(this);
            CategoryFormatNode.this.synchronizeLevel(level, this.target); 
        }
        

        
        /*  ====================================================================
         *  delegating methods 
         * ====================================================================
         */
        
        public int getIndent()
        {
            // Size getters multiply by scale, for example an indent of 10 at scale 2.0 reads as
            // 20; colors, patterns and flags pass through unchanged.
            return scale(this.target.getIndent());
        }

        public int getSecondaryHeight()
        {
            return scale(this.target.getSecondaryHeight());
        }

        public Color getSecondaryLineColor()
        {
            return this.target.getSecondaryLineColor();
        }

        public int getSecondaryLineDoubleSpacing()
        {
            return scale(this.target.getSecondaryLineDoubleSpacing());
        }

        public boolean getSecondaryLineIsDoubled()
        {
            return this.target.getSecondaryLineIsDoubled();
        }

        public XLineStyle.LinePattern getSecondaryLinePattern()
        {
            return this.target.getSecondaryLinePattern();
        }

        public int getSecondaryLineThickness()
        {
            return scale(this.target.getSecondaryLineThickness());
        }

        public int getSecondaryWidth()
        {
            return scale(this.target.getSecondaryWidth());
        }

        @Override
        public boolean isManualSecondaryWidth()
        {
            return this.target.isManualSecondaryWidth();
        }

        public void setManualSecondaryWidth(boolean manual)
        {
            // Changes the manual flag without calling update, so it is not copied to the other
            // projections.
            this.target.setManualSecondaryWidth(manual);
        }

        public void setIndent(int indent)
        {
            // Setters take values at the wrapper's scale and store them unscaled: setIndent(20) at
            // scale 2.0 stores 10, then update copies the format out.
            this.target.setIndent(unscale(indent));
            this.update();
        }

        public void setSecondaryHeight(int height)
        {
             this.target.setSecondaryHeight(unscale(height));
            this.update();
        }

        public void setSecondaryLineColor(Color color)
        {
            this.target.setSecondaryLineColor(color);
            this.update();
        }

        public void setSecondaryLineDoubleSpacing(int doubleSpacing)
        {
            this.target.setSecondaryLineDoubleSpacing(unscale(doubleSpacing));
            this.update();
        }

        public void setSecondaryLineIsDoubled(boolean isDoubled)
        {
            this.target.setSecondaryLineIsDoubled(isDoubled);
            this.update();
        }

        public void setSecondaryLinePattern(XLineStyle.LinePattern linePattern)
        {
            this.target.setSecondaryLinePattern(linePattern);
            this.update();
        }

        public void setSecondaryLineThickness(int lineThickness)
        {
            this.target.setSecondaryLineThickness(unscale(lineThickness));
            this.update();
        }

        public void setSecondaryWidth(int width)
        {
            this.target.setSecondaryWidth(unscale(width));
            this.update();
        }

        public boolean canSetIndent()
        {
            return this.target.canSetIndent();
        }

        public boolean canSetSecondaryLineIsDoubled()
        {
            return this.target.canSetSecondaryLineIsDoubled();
        }

        public boolean canSetSecondaryHeight()
        {
            return this.target.canSetSecondaryHeight();
        }

        public boolean canSetSecondaryLineColor()
        {
            return this.target.canSetSecondaryLineColor();
        }

        public boolean canSetSecondaryLineDoubleSpacing()
        {
            return this.target.canSetSecondaryLineDoubleSpacing();
        }

        public boolean canSetSecondaryLinePattern()
        {
            return this.target.canSetSecondaryLinePattern();
        }

        public boolean canSetSecondaryLineThickness()
        {
            return this.target.canSetSecondaryLineThickness();
        }

        public boolean canSetSecondaryWidth()
        {
            return this.target.canSetSecondaryWidth();
        }

        public QSpreadsheetLineStyle getSecondaryLineStyle()
        {
            // At scale 1.0 the target's own style is returned; otherwise the wrapper itself goes
            // to the helper, so any size it reads comes through the scaling getters.
            if (this.scale == 1.0)
                return this.target.getSecondaryLineStyle();
            return FormatUtilities.getSecondaryLineStyle(this);
        }

        
        public QInternalLevelFormat clone()
        {
            // Unwrapped, unscaled copy of the target; addCategoryFormat stores such a copy in
            // another category format.
            return this.target.clone();
        }

        public boolean addListener(IListener listener)
        {
            // Property listeners are wrapped so events name this wrapper as their source and the
            // target holds them only weakly; other listeners go to the target as they are.
            if (listener instanceof IPropertyObject.Mutable.Listener)
            {
                return this.target.addListener(new ListenerWrapper((IPropertyObject.Mutable.Listener)listener));
            }
            else
            {
                return this.target.addListener(listener);
            }
        }

        public boolean removeListener(IListener listener)
        {
            if (listener instanceof IPropertyObject.Mutable.Listener)
            {
                // Removal builds a new ListenerWrapper and relies on its equals and hashCode to
                // match the one made in addListener.
                return this.target.removeListener(new ListenerWrapper((IPropertyObject.Mutable.Listener)listener));
            }
            else
            {
                return this.target.removeListener(listener);
            }
        }

        /* (non-Javadoc)
         * @see com.dornelix.general.core.iapi.persistence.IXMLTaggable#getXMLTagValue(com.dornelix.general.core.api.xml.XMLTag)
         */
        public Object getXMLTagValue(XMLTag tag)
        {
            // Wrappers expose no XML tags and ignore tag values, so nothing about a wrapper is
            // written out or read back.
            return null;  // we never persist!
        }

        /* (non-Javadoc)
         * @see com.dornelix.general.core.iapi.persistence.IXMLTaggable#getXMLTags()
         */
        public List<XMLTag> getXMLTags()
        {
           return Collections.emptyList(); // we never persist!
        }

        /* (non-Javadoc)
         * @see com.dornelix.general.core.iapi.persistence.IXMLTaggable#setXMLTagValue(com.dornelix.general.core.api.xml.XMLTag, java.lang.Object)
         */
        public void setXMLTagValue(XMLTag tag, Object value)
        {
            // we never persist!
        }
    }
    
    
}
