package com.sytalin.canvas.core.iapi;

import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.xml.IXMLWriteNotify;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.clipboard.CopyContext;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.List;
import java.util.Set;

/** A line end point connected to an object that represents a Category. */
public class CategoryLinePoint extends MatrixLineEndPoint implements IXMLWriteNotify
{
    /**
     * Null when unconnected. It is also replaced directly when the category tag is read from XML.
     */
    private QInternalCategory category;

    /** Creates an unconnected point. */
    public CategoryLinePoint()
    {
        this(null);
    }

    /**
     * Create a line point connected to the specified category.
     * 
     * @param category
     *            the category to connect to, or <code>null</code> if it is not
     *            connected.
     */
    public CategoryLinePoint(QInternalCategory category)
    {
        this.category = category;
    }

    /**
     * @return the category this point is connected to, or <code>null</code>
     *         if it is not connected.
     */
    public QInternalCategory getCategory()
    {
        return category;
    }

    @Override
    public Object getTarget()
    {
        return getCategory();
    }

    public String getType()
    {
        return "CategoryTileLinePoint";
    }

    /**
     * A single shared tag instance, because the get and set methods match it by identity. It is
     * written as a global object reference, read back through QInternalCategory.cFactory.
     */
    private static final XMLTag sCategoryTag = XMLObjectTag.createGlobalObjectTag("category", QInternalCategory.cFactory);

    @Override
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> tags = super.getXMLTags();
        // The category tag is appended after the superclass tags, keeping their order.
        tags.add(sCategoryTag);
        return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag)
    {
        if (tag == sCategoryTag)
        {
            return category;
        }
        return super.getXMLTagValue(tag);
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value)
    {
        if (tag == sCategoryTag)
        {
            category = (QInternalCategory) value;
        }
        else
        {
            super.setXMLTagValue(tag, value);
        }
    }

    public void didWriteXML()
    {
    }

    /**
     * called during xml generation before the inside of this tag is written to
     * xml.
     */
    public void willWriteXML()
    {
        // Outside a copy nothing is forced. During a copy the category's id is forced, unless one
        // of its matrices is in the "CopiedMatrices" set. When that set is absent, it is always
        // forced.
        if (category != null && CopyContext.isInCopy())
        {
            XMLInternalContext context = XMLInternalContext.getCurrentContext();
            Set<?> copiedMatrices = (Set<?>)context.peek("CopiedMatrices");
            if (copiedMatrices != null)
            {
                for (QInternalMatrix m : category.getMatrices())
                {
                    if (copiedMatrices.contains(m))
                    {
                        // This Category belongs to one of the matrices in the clipboard. Don't force it.
                        return;
                    }
                }
            }
            context.forceIdForGlobalObject(category, true);
        }
    }

    @Override
    public CategoryLinePoint clone()
    {
        return (CategoryLinePoint) super.clone();
    }
}
