/*
 * Exposes the shape types held by the internal ShapeTypeRegistry through the general factory
 * registry contract. Nothing is cached: each lookup asks the registry again. Each factory is a
 * thin wrapper whose create returns the existing shape type instance rather than a new object.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.canvas.core.internal.shape.ShapeTypeRegistry;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.AbstractList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ShapeTypeFactoryRegistry
        implements IFactoryRegistry<IShapeType>
{

    @Override
    public IFactory<? extends IShapeType> getFactory(String aID)
    {
        final IShapeType type = ShapeTypeRegistry.instance().getShapeType(aID);
        if (type == null)
        {
            // An unknown id gives null rather than an exception.
            return null;
        }

        return createFactory(type);
    }

    private IFactory<IShapeType> createFactory(final IShapeType type)
    {
        return new IFactory<IShapeType>()
        {
            @Override
            public IShapeType create()
            {
                return type;
            }

            @Override
            public boolean created(Object aObject)
            {
                // Compares by identity, not equals: only the wrapped instance itself counts as
                // created by this factory.
                if (aObject == type)
                {
                    return true;
                }
                return false;
            }

            @Override
            public Class<? extends IShapeType> getProducedType()
            {
                return type.getClass();
            }

            @Override
            public String getLabel()
            {
                return type.getName();
            }
        };
    }

    @Override
    public String getFactoryId(Object aCreated)
    {
        if (aCreated instanceof IShapeType)
        {
            return ((IShapeType) aCreated).getID();
        }
        return null;
    }

    @Override
    public IFactory<? extends IShapeType> getFactory(Object aObject)
    {
        // Resolves through the id: an object that is not a shape type gives a null id, and that
        // null is then passed to getFactory(String).
        return getFactory(getFactoryId(aObject));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public List<IFactory<? extends IShapeType>> getFactories()
    {
        // A live view: size and get consult the registry on every call, so the list reflects the
        // registry at call time, and each get builds a new wrapper.
        return (List) ObjectUtilities.cast(new AbstractList<IFactory<IShapeType>>()
        {
            @Override
            public IFactory<IShapeType> get(int aIndex)
            {
                return createFactory(ShapeTypeRegistry.instance().getShapeTypes().get(aIndex));
            }

            @Override
            public int size()
            {
                return ShapeTypeRegistry.instance().getShapeTypes().size();
            }
        });
    }

    @Override
    public Class<IShapeType> getProducedType()
    {
        return IShapeType.class;
    }

    @Override
    public Set<String> getFactoryIds()
    {
        // Copies the ids into a new set, so callers can change the result without touching the
        // registry.
        return new HashSet<String>(ShapeTypeRegistry.instance().getAllIds());
    }

}
