/*
 * Narrows the shared GenericFactory to canvas object types, so one object can serve as both an
 * ICanvasObjectFactory and a named registry entry.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.general.core.api.plugin.XExtensionRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;

@SuppressWarnings({"rawtypes", "unchecked"})
public class GenericCanvasObjectFactory<T extends XCanvasObject>
        extends GenericFactory<T>
        implements XExtensionRegistry.RegisteredNameHolder, ICanvasObjectFactory<T>
{
    public GenericCanvasObjectFactory()
    {
        super();
    }

    public GenericCanvasObjectFactory(Class<? extends T> aProductionPrototype)
    {
        // The raw cast lets a Class of a subtype of T reach the superclass constructor; the
        // class-level suppression hides the resulting warnings.
        super((Class) aProductionPrototype);
    }

    public GenericCanvasObjectFactory(String aName, Class<? extends T> aProductionPrototype)
    {
        super(aName, (Class) aProductionPrototype);
    }

}
