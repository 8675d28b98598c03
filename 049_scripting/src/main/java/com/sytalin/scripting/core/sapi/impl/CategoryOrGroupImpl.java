/*
 * Base for script wrappers around a parent node of the engine, holding the node and leaving the
 * projection and the formatting lookup to subclasses. Font, color and alignment accessors all pass
 * through getProperty and setProperty, which resolve their target with findInterface and throw
 * when none is found. Values are read and written over a range built from the matrix's full range,
 * narrowed on the node's own category to its first and last item. Children are handled by a fresh
 * inner create list for each getChildren call, whose create methods all end in createAt(int,
 * Collection).
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalParentNode;
import com.sytalin.scripting.core.sapi.CategoryOrGroup;
import com.sytalin.scripting.core.sapi.Group;
import com.sytalin.scripting.core.sapi.GroupOrItem;
import com.sytalin.scripting.core.sapi.GroupOrItemCreateList;
import com.sytalin.scripting.core.sapi.Item;
import com.sytalin.scripting.core.sapi.SList;
import com.sytalin.scripting.core.sapi.SNamedList;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.EnumUtilities;
import com.dornelix.general.core.iapi.util.HTMLUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class CategoryOrGroupImpl<T extends QInternalParentNode> implements CategoryOrGroup
{
    protected final T node;
    /**
     * Every call reads node directly, so the list follows later changes to the children; the plain
     * create forms append by passing size() as the index.
     */
    private class GroupOrItemCreateListImpl extends AbstractSNamedCreateList<GroupOrItem> implements GroupOrItemCreateList
    {
        public GroupOrItem getAt(int n)
        {
            return get(n);
        }

        public GroupOrItem get(int index)
        {
            return GroupOrItemUtil.wrap(getProjection(), node.getChildAt(index));
        }

        public int size()
        {
            return node.getChildCount();
        }

        public Item create()
        {
            return createAt(size());
        }

        public SList<Item> create(int count)
        {
            return createAt(size(), count);
        }

        public SList<Item> create(Collection<?> list)
        {
            return createAt(size(), list);
        }

        public Item create(Object content)
        {
            return createAt(size(), content);
        }

        public SList<Item> createAt(int index, Object... content)
        {
            return createAt(index, Arrays.asList(content));
        }

        public Item createAt(int index)
        {
            return createAt(index, (Object) null);
        }

        public SList<Item> createAt(int index, int count)
        {
            return createAt(index, new NullList(count));
        }

        /**
         * Goes through the collection form with a one-element collection and returns its only
         * item.
         */
        public Item createAt(int index, Object content)
        {
            return createAt(index, Collections.singleton(content)).get(0);
        }

        /**
         * The names are copied so they can be read by index whatever collection was given. The
         * engine makes all list.size() items in one call at index, and only non-null names are
         * forced onto them, so null entries keep the names the engine gave. Each new item is
         * wrapped as an ItemImpl with this projection.
         */
        public SList<Item> createAt(int index, Collection<?> list)
        {
            List<?> names = new ArrayList<Object>(list);
            List<Item> items = CollectionUtilities.createArrayList(list.size());
            List<? extends QInternalItem> internalItems = node.createChildItems(index, list.size());
            for (int ct = 0; ct < names.size(); ct++)
            {
                Object name = names.get(ct);
                QInternalItem i = internalItems.get(ct);
                if (name != null)
                {
                    i.forceName(name.toString());
                }
                items.add(new ItemImpl(getProjection(), i));
            }
            return new ListBackedSList<Item>(items);
        }

        public Group createGroup(Object groupName, int itemCount)
        {
            return createGroup(groupName, new NullList(itemCount));
        }

        /**
         * Appends the items at the end, then groups from the first new item to the last by their
         * child indexes.
         */
        public Group createGroup(Object groupName, Collection<?> items)
        {
            SList<Item> is = create(items);
            return createGroup(groupName, is.get(0), is.get(is.getSize() - 1));
        }

        /**
         * start and end are both included: start 2 and end 4 give a count of 3 children.
         */
        public Group createGroup(Object groupName, int start, int end)
        {
            QInternalGroup group = node.groupChildNodes(start, end - start + 1);
            if (groupName != null)
            {
                group.forceName(groupName.toString());
            }
            return new GroupImpl(getProjection(), group);
        }

        /**
         * The two ends are turned into their current child positions before grouping.
         */
        public Group createGroup(Object groupName, GroupOrItem start, GroupOrItem end)
        {
            return createGroup(groupName, start.getChildIndex(), end.getChildIndex());
        }
    }

    protected CategoryOrGroupImpl(T node)
    {
        this.node = node;
    }

    public T getWrapped()
    {
        return node;
    }

    public String getName()
    {
        return node.getName();
    }

    public void setName(String value)
    {
        node.setName(value);
    }

    public boolean canSetName()
    {
        return node.canSetName();
    }

    protected abstract QInternalProjection getProjection();

    /**
     * Reads node.getItems() on every call, so it always matches the node; each get wraps the item
     * in a new ItemImpl.
     */
    public SNamedList<Item> getItems()
    {
        return new AbstractSNamedList<Item>() {

            @Override
            public Item get(int index)
            {
                return new ItemImpl(getProjection(), (QItem)node.getItems().get(index));
            }

            @Override
            public int size()
            {
                return node.getItems().size();
            }
        };
    }

    public GroupOrItemCreateList getChildren()
    {
        return new GroupOrItemCreateListImpl();
    }

    protected abstract <PO extends IPropertyObject, V> PO findInterface(XProperty<PO, V> property);

    /**
     * Throws a RuntimeException naming the property when the subclass finds no target.
     */
    @SuppressWarnings("unchecked")
    private <PO extends IPropertyObject, V> void setProperty(XProperty<PO, V> property, V value)
    {
        Object target = findInterface(property);
        if (target != null)
        {
            property.set((PO)target, value);
        }
        else
        {
            throw new RuntimeException("No such property: " + property);
        }
    }

    /**
     * When get signals several values through MultipleValueException, the first value is returned
     * instead of failing.
     */
    @SuppressWarnings("unchecked")
    private <PO extends IPropertyObject, V> V getProperty(XProperty<PO, V> property)
    {
        Object target = findInterface(property);
        if (target != null)
        {
            try
            {
                return property.get((PO)target);
            }
            catch (MultipleValueException e)
            {
                return (V)e.getFirstValue();
            }
        }
        else
        {
            throw new RuntimeException("No such property: " + property);
        }
    }

    public String getFontFace()
    {
        return getProperty(IHasFont.fontFace);
    }

    public void setFontFace(String value)
    {
        setProperty(IHasFont.fontFace, value);
    }

    public float getFontSize()
    {
        return getProperty(IHasFont.fontSize);
    }

    public void setFontSize(float value)
    {
        setProperty(IHasFont.fontSize, value);
    }

    public boolean isFontBold()
    {
        return getProperty(IHasFont.fontBold);
    }

    public void setFontBold(boolean value)
    {
        setProperty(IHasFont.fontBold, value);
    }

    public boolean isFontItalic()
    {
        return getProperty(IHasFont.fontItalic);
    }

    public void setFontItalic(boolean value)
    {
        setProperty(IHasFont.fontItalic, value);
    }

    public boolean isFontStrikethrough()
    {
        return getProperty(IHasFont.fontStrikethrough);
    }

    public void setFontStrikethrough(boolean value)
    {
        setProperty(IHasFont.fontStrikethrough, value);
    }

    public boolean isFontUnderline()
    {
        return getProperty(IHasFont.fontUnderline);
    }

    public void setFontUnderline(boolean value)
    {
        setProperty(IHasFont.fontUnderline, value);
    }

    /**
     * Colors cross the script boundary as strings: foreground uses HTMLUtilities' color-string
     * conversion, background its CSS form, both ways.
     */
    public String getForegroundColor()
    {
        return HTMLUtilities.getColorStringFromColor(getProperty(IHasForeground.foregroundColor));
    }

    public void setForegroundColor(String value)
    {
        setProperty(IHasForeground.foregroundColor, HTMLUtilities.getColorFromColorString(value));
    }

    public String getBackgroundColor()
    {
        return HTMLUtilities.toCssVersion(getProperty(IHasBackground.backgroundColor));
    }

    public void setBackgroundColor(String value)
    {
        setProperty(IHasBackground.backgroundColor, HTMLUtilities.fromCssVersion(value));
    }

    /**
     * Returns the enum constant's name; the setter maps a string back with
     * EnumUtilities.fuzzyFind.
     */
    public String getVerticalAlignment()
    {
        return getProperty(IHasAlignment.verticalAlignment).getName();
    }

    public void setVerticalAlignment(String value)
    {
        setProperty(IHasAlignment.verticalAlignment,
                EnumUtilities.fuzzyFind(Alignment.VerticalAlignment.class, value));
    }

    public String getHorizontalAlignment()
    {
        return getProperty(IHasAlignment.horizontalAlignment).getName();
    }

    public void setHorizontalAlignment(String value)
    {
        setProperty(IHasAlignment.horizontalAlignment,
                EnumUtilities.fuzzyFind(Alignment.HorizontalAlignment.class, value));
    }

    /**
     * Starts from the matrix's full range and narrows one dimension, the position of the node's
     * category among the matrix categories, to the node's first and last item index. With the
     * category at position 1 and items 3 to 5, dimension 1 becomes 3..5 while every other
     * dimension stays full.
     */
    private XRange getRange()
    {
        XRange.Mutable range = getProjection().getMatrix().getFullRange();
        int arity =  getProjection().getMatrix().getCategories().indexOf(node.getCategory());
        range.setMin(arity, node.getFirstItem().getItemIndex());
        range.setMax(arity, node.getLastItem().getItemIndex());
        return range;
    }

    /**
     * Only a full projection can read values; any other projection gives null.
     */
    public List<Object> getValues()
    {
        QProjection projection = getProjection();
        if (projection instanceof QInternalFullProjection)
            return HasValuesImpl.getValues((QInternalFullProjection)projection, getRange());
        return null;
    }

    public void setValues(Object values)
    {
        if (getProjection() != null)
            HasValuesImpl.setValues(getProjection(), getRange(), values);
    }

    /**
     * Reads the single cell at the lowest corner of getRange, where this dimension sits at the
     * node's first item.
     */
    public Object getValue()
    {
        QProjection projection = getProjection();
        if (projection instanceof QInternalFullProjection)
            return HasValuesImpl.getValue((QInternalFullProjection)projection, getRange().getMinCoordinate());
        return null;
    }

    /**
     * Unlike the getter, this writes to the lowest corner whatever kind of projection it has.
     */
    public void setValue(Object value)
    {
        HasValuesImpl.setValue(getProjection(), getRange().getMinCoordinate(), value);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((node == null) ? 0 : node.hashCode());
        return result;
    }

    /**
     * Equal only for the same runtime class wrapping equal nodes; hashCode uses the node alone to
     * match.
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
        CategoryOrGroupImpl<?> other = (CategoryOrGroupImpl<?>)obj;
        if (node == null)
        {
            if (other.node != null)
                return false;
        }
        else if (!node.equals(other.node))
            return false;
        return true;
    }

    /**
     * Shows the matrix and view names joined by " - " when they differ, otherwise the single name,
     * then the node name, each quoted by NameQuoter and framed as |view::name|.
     */
    @Override
    public String toString()
    {
        QInternalProjection projection = getProjection();
        String name;
        if (!projection.getName().equals(projection.getMatrix().getName())) {
            name = projection.getMatrix().getName() + " - " + projection.getName();
        }
        else {
            name = projection.getName();
        }
        return "|" + NameQuoter.quotedName(name) + "::" +
                NameQuoter.quotedName(getName()) + "|";
    }
}
