/*
 * Keeps a count per category so several users can add the same category to a base matrix. Only the
 * first retain adds it to the slicer and the matrix, and only the release that brings the count to
 * zero removes it. Other calls only revalidate the category. Matrix changes run through
 * CurrentSession.performInsecurely, and a deprecated XML tag restores the counts only from older
 * files.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.iapi.view.spreadsheet.QMultipleMatrixCategorySlicer;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.List;
import java.util.Map;

/**
 * The slicer implementation which adjusts a base matrix.
 */
public class MultipleMatrixCategorySlicer
    extends CategorySlicer implements
		QMultipleMatrixCategorySlicer
{
	/**
	 * Category to holder count; entries are removed at zero, so a missing key means no holder.
	 */
	ChangeMap<QCategory, Integer> categoryMap;

	public MultipleMatrixCategorySlicer()
	{
		super();
		
        categoryMap = ChangeMap.create();
	}

	/**
	 * Example: the first retain moves from no entry to 1 and returns true; a second gives 2 and
	 * returns false.
	 */
	protected boolean retain(QCategory category)
	{
	    Integer count = categoryMap.get(category);
	    if ( count == null )
	    {
	        count = 0;
	    }
	    
	    count = count + 1;
	    
	    categoryMap.put(category, count);
	    
	    if ( count == 1 )
	    {
	        return true;
	    }
        return false;
	}
	
	/**
	 * Expects a retained category. Example: 2 becomes 1 and returns false; 1 becomes 0, drops the
	 * entry and returns true.
	 */
	protected boolean release(QCategory category)
	{
	    Integer count = categoryMap.get(category);
	    count = count - 1;
        
        if ( count == 0 )
        {
            categoryMap.remove(category);
        }
        else
        {
            categoryMap.put(category, count);
        }
        
        if ( count == 0 )
        {
            return true;
        }
        return false;
	}
	
    public void removeCategory(final QCategory category)
	{
        if ( release(category) )
        {
            super.removeCategory(category);
            CurrentSession.performInsecurely(new VoidOperation()
            {
    
                public void execute()
                {
                    matrix.removeCategory(category);
                }
            
            });
            
        }
        else
        {
            revalidateCategory(category);
        }
	}

	public void addCategory(final QCategory category, int index)
	{
        if ( retain(category) )
        {
            // Even on the first retain, the category is not added again if the slicer already
            // lists it.
            if ( !categories.contains(category) )
            {
                super.addCategory(category, index);
                CurrentSession.performInsecurely(new VoidOperation()
                {
                    public void execute()
                    {
                        matrix.addCategory(category);
                    }
                });
            }
        }
        else
        {
            revalidateCategory(category);
        }
	}
	
	
	private static final XMLTag sCategoryMapTag = new XMLMapTag("refCounts",
	        XMLObjectTag.createGlobalObjectTag("category", (IFactory) QInternalCategory.cFactory), new XMLIntegerTag("count")).deprecate();

	@Override
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = super.getXMLTags();
		tags.add(sCategoryMapTag);
		return tags;
	}

	@Override
	public void setXMLTagValue(XMLTag key, Object value)
	{
		if (key == sCategoryMapTag)
		{
		    // Counts are copied from the map only for tag versions below 3500; newer files leave
		    // the current map in place.
		    if ( XMLContext.getCurrentContext().getTagVersion() < 3500 )
		    {
		        categoryMap = ChangeMap.createCopy((Map<? extends QCategory, ? extends Integer>) value);
		    }
		}
		else
		{
			super.setXMLTagValue(key, value);
		}
	}
}
