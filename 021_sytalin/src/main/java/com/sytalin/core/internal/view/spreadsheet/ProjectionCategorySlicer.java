package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalItem;

import java.util.List;

/**
 * A category slicer that on top of the normal definition of being collapsed, also takes the result of
 * {@link AbstractProjection#isItemAutoCollapsed(QInternalItem, QItemContext)} into account
 * 
 */
public class ProjectionCategorySlicer extends CategorySlicer 
{
    private AbstractProjection projection;

    /**
     * This slicer operates in tandem with a projection, but needs to take auto-collapsed information into account on item contexts.
     */
    protected void setProjection(AbstractProjection projection)
    {
        // Without a projection, the slicer behaves like CategorySlicer.
        this.projection = projection;
    }

    @Override
    public boolean isCollapsed(QNode item, QItemContext context)
    {
        boolean result = super.isCollapsed(item, context);

        // Auto-collapse is only consulted when the base slicer says not collapsed and a projection
        // is set.
        if (!result && projection != null)
        {
            // Only items can be auto-collapsed; the node may be of another kind.
            if (item instanceof QInternalItem)
            {
                result = projection.isItemAutoCollapsed((QInternalItem) item, context);
            }
        }
        return result;
    }

    @Override
    public List<? extends QCategory> getCategories(QProjection projection)
    {
        // The projection argument is ignored, and this slicer's own categories are returned.
        return getCategories();
    }
}
