/*
 * Declares the lookup contract for shape types: each type is registered under a string id and can
 * be fetched by id, as a full list, or by the class group it belongs to, and one type acts as the
 * default.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.canvas.core.internal.shape.ShapeTypeRegistry;
import com.dornelix.general.core.api.plugin.XExtensionRegistry;

import java.util.List;
import java.util.Set;

public interface XShapeTypeRegistry extends XExtensionRegistry<IShapeType> {

    public static final String cRectangle = "Rectangle";

    public interface XShapeTypeClass {
        String getId();

        String getLabel();
    }

    /**
     * Bound once when the interface is initialized, so every caller shares the single object
     * returned by ShapeTypeRegistry.instance().
     */
    public static XShapeTypeRegistry cInstance = ShapeTypeRegistry.instance();

    public IShapeType getShapeType(String id);

    public IShapeType getDefaultShapeType();

    public List<IShapeType> getShapeTypes(XShapeTypeClass shapeTypeClass);

    public Set<XShapeTypeClass> getShapeTypeClasses();

    public List<IShapeType> getShapeTypes();

    public void register(String id, IShapeType shapeType);

    public IShapeType unregister(String id);

    public interface XMissingShape extends IShapeType {
    }
}
