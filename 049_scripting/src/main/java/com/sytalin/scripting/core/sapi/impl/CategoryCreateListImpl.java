/*
 * Exposes the categories of one projection's matrix as a scripting list. Reads go straight to the
 * matrix by index, and every create overload ends in create(Object), which asks the matrix for a
 * new category and wraps it with the projection in a CategoryImpl. Bulk and vararg forms loop over
 * a collection, and the name-plus-items forms then fill the new category's children.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.CategoryCreateList;
import com.sytalin.scripting.core.sapi.SList;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CategoryCreateListImpl extends AbstractSNamedAddList<Category> implements CategoryCreateList
{
    private final QInternalProjection projection;

    public CategoryCreateListImpl(QProjection projection)
    {
        this.projection = (QInternalProjection)projection;
    }

    /**
     * The index plays no part here; a category the matrix already holds is skipped, so adding the
     * same one twice leaves a single copy.
     */
    public void addAt(int index, Category element)
    {
        QCategory category = ((CategoryImpl)element).getWrapped();
        if (!projection.getMatrix().getCategories().contains(category))
            projection.getMatrix().addCategory(category);
    }

    public Category create()
    {
        return create((Object)null);
    }

    public SList<? extends Category> create(int count)
    {
        return create(new NullList(count));
    }

    /**
     * A null content keeps whatever name the matrix gave the category; anything else is named by
     * its toString, so create(42) names it "42".
     */
    public Category create(Object content)
    {
        QInternalCategory category = projection.getMatrix().createCategory();
        if (content != null)
            category.setName(content.toString());
        return new CategoryImpl(projection, category);
    }

    public SList<? extends Category> create(Collection<?> list)
    {
        List<Category> categories = CollectionUtilities.createArrayList(list.size());
        for (Object o : list)
        {
            categories.add(create(o));
        }
        return new ListBackedSList<Category>(categories);
    }

    /**
     * With itemCount 5, four children are appended to the one the category starts with, giving
     * five.
     */
    public Category create(Object categoryName, int itemCount)
    {
        Category category = create(categoryName);
        category.getChildren().create(itemCount - 1); // A new category already holds one item
        return category;
    }

    /**
     * Items [x, y] first give the children blank, x, y; deleting child 0 then leaves x, y.
     */
    public Category create(Object categoryName, Collection<Object> items)
    {
        Category category = create(categoryName);
        category.getChildren().create(items);
        category.getChildren().get(0).delete(); // Remove the blank value after creation
        return category;
    }

    public Category get(int index)
    {
        return new CategoryImpl(projection, projection.getMatrix().getCategoryAt(index));
    }

    public int size()
    {
        // The matrix arity is its category count, which is also the index range accepted by get.
        return projection.getMatrix().getArity();
    }

    public SList<? extends Category> create(Object... content)
    {
        return create(Arrays.asList(content));
    }
}
