package com.sytalin.engine.internal.category;

import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.SummaryType;
import com.sytalin.engine.internal.general.NameObject;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.collection.SubxHashMap;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Item represents a category leaf.
 */
public class Item
    extends CategoryNode
    implements QInternalItem
{

    protected SummaryType summaryType;

    /**
     * Null until the first descriptor is set or loaded. Null means the item has no descriptors.
     */
    protected ChangeMap<String,String> descriptors;

    // the index of this leaf within the category
    protected transient int itemIndex = -1;

    public Item() {
        this(null);
    }

    @Override public Item clone() {
       // The try/finally guarantees end() pairs with begin() even if cloning throws.
       XCloneContext.cInstance.begin();
        try {
            Item clone = XCloneContext.cInstance.clone(this, super.clone());
            // The clone is not placed in a category yet, so it starts unindexed.
            clone.itemIndex = -1;
            if (this.descriptors!=null) {
                // The map is copied so that later edits on either item stay separate. A clone
                // always gets a non-null map.
                clone.descriptors = ChangeMap.createCopy(this.descriptors);
            }
            else
                clone.descriptors = ChangeMap.create(); 
       return clone;
        }
        finally {
            XCloneContext.cInstance.end();
        }

    }
    
    
    public Item(CategoryParent parent) {
        this(parent, null, null);
    }

    public Item(CategoryParent parent, String name) {
        this(parent, null, name);
    }

    public Item(CategoryParent parent, SummaryType summaryType, String name) {
        this.summaryType = summaryType;
        // The name is legalized against the parent, so a non-null name requires a non-null parent.
        if (name != null)
        _setName(parent.legalizeNameForChild(this, name));
    }
            

    public Iterator<? extends NameObject> getNameChildren() {
        // Returns null rather than an empty iterator, so callers must check for null.
        return null;
    }

    @Override protected String getType() {
        return Messages.getString("Item0");
    }

    /**
     * Get the summary type of this category item.
     *
     * @return summary type; may be null if not a summary
     */
    public SummaryType getSummaryType() {
        return summaryType;
    }

    public void clearSummaryType() {
        summaryType = null;
    }


    public boolean isSummaryItem() {
        if (summaryType != null)
            return true;

        return false;
    }

    @Override public boolean hasChildren() {
        return false;
    }

    @Override public List<CategoryNode> getChildren() {
        return Collections.<CategoryNode>emptyList();
    }

    @Override public void gatherItems(List<Item> items) {
        items.add(this);
    }

    @Override public int getDepth() {
        return 1;
    }

    @Override public int getItemCount() {
        return 1;
    }

    @Override public Item getFirstItem() {
        return this;
    }

    @Override public Item getLastItem() {
        return this;
    }

    @Override public Item getItemAt(int itemIndex) {
        // A leaf holds exactly one item; any index other than 0 throws.
        if (itemIndex == 0)
            return this;
        throw new IllegalArgumentException(Messages.getString("Item1"));
    }

    private static final XMLTag sSummaryTypeTag = new XMLStringTag("summary-type", false);

    private static final XMLTag sDescriptorValuesTag = new XMLMapTag("descriptor-values", 
            new XMLStringTag("descriptor", true),
            new XMLStringTag("value", true));

    @Override public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = super.getXMLTags();        
        tags.add(sSummaryTypeTag);
        tags.add(sDescriptorValuesTag);  
        return tags;
    }
    
    @Override public Object getXMLTagValue(XMLTag tag) {
        if (tag == sSummaryTypeTag) {
            // Summary types are saved by function name and restored through
            // summaryTypeForFunctionName. A null tag value means the item is not a summary.
            if (summaryType != null)
                return summaryType.getFunctionName();
            return null; 
        } 
     
        else if(tag == sDescriptorValuesTag) {
        	return descriptors;
        }
        
        return  super.getXMLTagValue(tag);
    	
    }

    @Override public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sSummaryTypeTag) {
            summaryType = SummaryType.summaryTypeForFunctionName((String)value);
        } 
        else if(tag == sDescriptorValuesTag) {
        	// The loaded value must be a SubxHashMap, otherwise the cast throws.
        	descriptors = ChangeMap.wrap((SubxHashMap<String,String>) value);
        }
        else
        	super.setXMLTagValue(tag, value);
    }
    
    //--------------------------------------------
    //
    //  descriptor related methods
    //
    //--------------------------------------------
    

        /**
         * Get the index of this item within its category.
         * @return item index
         */
        public int getItemIndex() {
        	return itemIndex;
        }

        /**
         * Returns true if it's legal to set a descriptor value for the
         * given descriptor on this item.
         *
         * @param descriptor name of descriptor
         * @return true if it's legal to setDescriptorValue for passed descriptor
         */
        public boolean canSetDescriptorValue(String descriptor) {
            return true;
        }

        /**
         * Set the value of the given descriptor on this item to descriptorValue;
         * remove descriptorValue if value is null.
         *
         * @param descriptor name of descriptor
         * @param descriptorValue new value of descriptor; if null, remove value
         */
        public void setDescriptorValue(String descriptor, String descriptorValue) {
            if (descriptors == null) {
                descriptors = ChangeMap.create();
            }
            String oldValue;
            // A null value removes the entry. oldValue is null when nothing was stored.
            if (descriptorValue == null)
                oldValue = descriptors.remove(descriptor);
            else {
                oldValue = descriptors.put(descriptor, descriptorValue);
            }

            Category category = getCategory();
            if (category != null) {
                // The category is notified on every call, even when the value is unchanged.
                category.itemDescriptorValueChanged(this, descriptor, oldValue, descriptorValue);
            }
   
        }

        /**
         * Unlike setDescriptorValue with null, this removes the entry without notifying the
         * category.
         */
        public String removeDescriptorValue(String descriptor) {
        	if (descriptors == null) {
        		return null;
        	}
        	return descriptors.remove(descriptor);
        }
        /**
         * Get descriptor value for this item, or null if none.
         *
         * @param descriptor descriptor name
         */
        public String getDescriptorValue(String descriptor) {
            if (descriptors == null) {
                return null;
            }
            return descriptors.get(descriptor);
        }

        protected void setItemIndex(int itemIndex) {
            this.itemIndex = itemIndex;
        }

}
