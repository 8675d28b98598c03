/*
 * Describes a kind of shape for XShape objects. It has methods to initialise a shape, set the
 * shape to draw and paint to a Graphics2D, and to report handles, outline, text bounds and default
 * size.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

import java.awt.Graphics2D;
import java.util.List;

public interface IShapeType
    extends IAdaptable, IPluginReferencable
{
    /**
     * Registry of shape types, backed by ShapeTypeFactoryRegistry, which wraps the internal
     * ShapeTypeRegistry.
     */
    public static final IFactoryRegistry<IShapeType> cRegistry =
        new ShapeTypeFactoryRegistry();

    public String getName();

    public String getID();

    public void initShape(XShape aShapeToInit);

    public void setShape(XShape aShapeToDraw);

    public void paint(Graphics2D aGC);

    public SubxRectangle getTextBounds();

    public List<IHandle> getHandles();

    public IShapeType copy();

    public ISubxShape getObjectOutline();

    public SubxDimension getDefaultSize();

    public boolean isAspectRatioConstrained();

}
