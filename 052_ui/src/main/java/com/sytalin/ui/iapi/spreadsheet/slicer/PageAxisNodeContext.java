/*
 * Mutable holder that answers QNodeContext queries for one node on the page axis, with fields
 * filled directly by code in this package. Unlike the item-descriptor context, it carries a
 * projection, reads properties from the node itself and can return a category-level item
 * constraint.
 */
package com.sytalin.ui.iapi.spreadsheet.slicer;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.render.api.grid.QNodeContext;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.value.Alignment;

public class PageAxisNodeContext implements QNodeContext
{
    QAxisNode<?> nodeStack;
    QFormat.Single format;
    boolean focused = false;
    boolean selected = false;
    boolean highlit = false;
    boolean printing = false;
    String stringValue;

    public QAxisNode<?> getAxisNode()
    {
        return nodeStack;
    }

    public QInternalNode getTargetNode()
    {
        // Null when no axis node is set; otherwise the axis node's node, cast to QInternalNode.
        if (nodeStack == null)
            return null;
        return (QInternalNode) nodeStack.getNode();
    }

    public Alignment.HorizontalAlignment getAutomaticAlignment()
    {
        // Left alignment is returned whatever the node or format.
        return Alignment.HorizontalAlignment.Left;
    }

    public QFormat.Single getFormat()
    {
        return format;
    }

    public QProjection getProjection()
    {
        return projection;
    }
    /**
     * Package-visible field that the code creating this context assigns; nothing here sets it.
     */
    QProjection projection;

    public <T> T getProperty(XAnonymousProperty<T> propertyKey)
    {
        // Reads the property from the node behind the axis node; with no axis node the result is
        // null.
        return nodeStack != null ? ((QNode)nodeStack.getNode()).get(propertyKey) : null;
    }

    public String getStringValue()
    {
        return stringValue;
    }

    public void setStringValue(String value)
    {
        stringValue = value;
    }

    public boolean isFocused()
    {
        return focused;
    }

    public boolean isHighlit()
    {
        return highlit;
    }

    public boolean isPrinting()
    {
        return printing;
    }

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Public field with no getter in this class.
     */
    public String descriptor;

    public QMatrix getMatrix()
    {
        return matrix;
    }

    public QInternalMatrix matrix;

    public QInputCellConstraint getValueConstraint()
    {
        // Only while the global cIncludeItemConstraint flag is on does it return the target
        // category's item constraint. In that case an axis node must be set, or getTargetNode
        // returns null and the call throws NullPointerException.
        if (QInputCellConstraint.cIncludeItemConstraint)
        {
            return getTargetNode().getCategory().get(QInputCellConstraint.categoryItemConstraint);
        }
        return null;
    }
}
