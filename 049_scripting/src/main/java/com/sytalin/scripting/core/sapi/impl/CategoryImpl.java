/*
 * Wraps one matrix category for scripts, paired with the projection it is seen through. Naming,
 * formatting accessors, values and child creation come from CategoryOrGroupImpl. This class
 * supplies the projection, resolves formatting through the projection's category format, and adds
 * descriptor views, deletion and wholesale renaming of items. The descriptor views are live: each
 * call reads or writes the wrapped category or the projection, not a copy.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.scripting.core.sapi.Category;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

import java.util.AbstractList;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CategoryImpl extends CategoryOrGroupImpl<QInternalCategory> implements Category
{
    /**
     * May be null; then findInterface yields null, canDelete answers false and delete does
     * nothing.
     */
    private final QInternalProjection projection;

    public CategoryImpl(QProjection projection, QCategory category)
    {
        super((QInternalCategory)category);
        this.projection = (QInternalProjection)projection;
    }

    @Override
    protected QInternalProjection getProjection()
    {
        return projection;
    }

    public boolean isCategory()
    {
        return true;
    }

    public Category getCategory()
    {
        return this;
    }

    /**
     * Adapts the projection's format object for this category to the property's target class; with
     * no projection it returns null, which makes the base class's getProperty and setProperty
     * throw.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected <T extends IPropertyObject, V> T findInterface(XProperty<T, V> property)
    {
        if (projection != null)
            return AdaptableUtilities.getInterface(projection.getCategoryFormatFor(getWrapped()), property.getTargetClass());
        return null;
    }

    /**
     * add ignores its index and hands the string to addDescriptor; remove reads the descriptor at
     * the index, then removes it by value.
     */
    public List<String> getItemDescriptors()
    {
        return new AbstractList<String>() {

            @Override
            public String get(int index)
            {
                return getWrapped().getDescriptors().get(index);
            }

            @Override
            public int size()
            {
                return getWrapped().getDescriptors().size();
            }

            @Override
            public void add(int index, String element)
            {
                getWrapped().addDescriptor(element);
            }

            @Override
            public String remove(int index)
            {
                String descriptor = get(index);
                getWrapped().removeDescriptor(descriptor);
                return descriptor;
            }
        };
    }

    /**
     * Each call asks the projection afresh for the visible set; add and remove toggle a
     * descriptor's visibility and report true whether or not anything changed, and remove uses the
     * argument's toString.
     */
    public Set<String> getVisibleItemDescriptors()
    {
        return new AbstractSet<String>() {

            @Override
            public Iterator<String> iterator()
            {
                return getProjection().getVisibleItemDescriptors(getWrapped()).iterator();
            }

            @Override
            public int size()
            {
                return getProjection().getVisibleItemDescriptors(getWrapped()).size();
            }

            @Override
            public boolean add(String e)
            {
                getProjection().setItemDescriptorVisible(getWrapped(), e, true);
                return true;
            }

            @Override
            public boolean remove(Object o)
            {
                getProjection().setItemDescriptorVisible(getWrapped(), o.toString(), false);
                return true;
            }
        };
    }

    public boolean canDelete()
    {
        if ((getProjection() != null) && (getProjection().getMatrix().canRemoveCategory(getWrapped())))
            return true;
        return false;
    }

    public void delete()
    {
        if (getProjection() != null)
        {
            getProjection().getMatrix().removeCategory(getWrapped());
        }
    }

    /**
     * Mixes the projection into the base hash to agree with equals, so the same category seen
     * through two projections gives two unequal wrappers.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((projection == null) ? 0 : projection.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        CategoryImpl other = (CategoryImpl)obj;
        if (projection == null)
        {
            if (other.projection != null)
                return false;
        }
        else if (!projection.equals(other.projection))
            return false;
        return true;
    }

    /**
     * Makes the children exactly the given names in order. With 3 old items and names [a, b], two
     * blank items are created at index 0 (5 in all), then the three old ones from index 2 are
     * removed, leaving the two new ones.
     */
    public void replace(List<String> names)
    {
        int toRemove = getWrapped().getChildCount();
        if(names == null)
            throw new OperationInvalidException("'names' cannot be null.");
        getWrapped().createChildItems(0,names.size());
        getWrapped().removeChildNodes(names.size(), toRemove);
        for(int i=0; i<getWrapped().getChildCount(); i++)
        {
           // Before we force a name, make sure we will not create conflicting names
           for(int j=i+1; j<getWrapped().getChildCount(); j++)
           {
              // If a later child already holds names[i], it is forced to "_" + that name first, so
              // forcing names[i] onto child i cannot clash.
              QInternalItem duplicate = ((QInternalItem)getWrapped().getItems().get(j));
              if (duplicate.getName().equals(names.get(i)))
                 duplicate.forceName("_" + names.get(i));   
           }
           QInternalItem last = ((QInternalItem)getWrapped().getItems().get(i));
           last.forceName(names.get(i));
        }
    }
}
