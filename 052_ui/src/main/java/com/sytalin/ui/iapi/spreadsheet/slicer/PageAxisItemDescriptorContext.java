/*
 * Mutable holder that answers QItemDescriptorContext queries for one item on the page axis. Code
 * in this package fills its fields directly, and the getters return them without deriving
 * anything.
 */
package com.sytalin.ui.iapi.spreadsheet.slicer;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.render.api.grid.QItemDescriptorContext;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.value.Alignment;

public class PageAxisItemDescriptorContext implements QItemDescriptorContext
{
    QAxisNode<?> nodeStack;
    QFormat.Single format;
    boolean focused = false;
    boolean selected = false;
    boolean highlit = false;
    boolean printing = false;
    /**
     * Text to show, held as given; nothing here computes it from the node.
     */
    String stringValue;

    public QAxisNode<?> getAxisNode()
    {
        return nodeStack;
    }

    public QInternalNode getTargetNode()
    {
        // Null when no axis node is set; otherwise the axis node's node, cast to QInternalNode,
        // which throws if the node has another type.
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

    /**
     * This context has no projection, properties or value constraint, so these getters return
     * null.
     */
    public QInternalFullProjection getProjection()
    {
        return null;
    }

    public <T> T getProperty(XAnonymousProperty<T> propertyKey)
    {
        return null;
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
     * Public so that callers can assign the descriptor directly.
     */
    public String descriptor;
    public String getDescriptor()
    {
        return descriptor;
    }

    public QMatrix getMatrix()
    {
        return matrix;
    }

    public QInputCellConstraint getValueConstraint()
    {
        return null;
    }

    /**
     * Public and typed as QInternalMatrix so that callers can assign it; getMatrix returns it as a
     * QMatrix.
     */
    public QInternalMatrix matrix;
}
