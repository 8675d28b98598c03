/*
 * Presents one category axis of a projection as a live script list. Adding a category first puts
 * it into the projection's matrix if it is absent, and then moves it to the given index on this
 * axis.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.SNamedAddList;

public class ProjectionAxisList extends AbstractSNamedAddList<Category> implements SNamedAddList<Category> {

    protected final QCategoryAxis axis;

    public ProjectionAxisList(QCategoryAxis axis) {
        this.axis = axis;
    }

    public Category get(int index) {
        // Each get builds a new wrapper bound to the axis's projection.
        return new CategoryImpl(axis.getProjection(), (QCategory) axis.getCategories().get(index));
    }

    public int size() {
        return axis.getCategories().size();
    }

    @Override
    public void addAt(int index, Category element) {
        QCategory category = ((CategoryImpl)element).getWrapped();
        if (!axis.getProjection().getMatrix().getCategories().contains(category)) {
            axis.getProjection().getMatrix().addCategory(category);
        }
        axis.getProjection().moveCategory(category, axis, index);
    }

}
