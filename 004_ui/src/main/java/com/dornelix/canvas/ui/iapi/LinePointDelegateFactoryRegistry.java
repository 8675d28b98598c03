package com.dornelix.canvas.ui.iapi;

import com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry;

/**
 * The single registry of IComponentLinePointUI factories, read from the linePointDelegates
 * extension point in the com.dornelix.canvas.ui namespace.
 */
public class LinePointDelegateFactoryRegistry extends AbstractFactoryExtensionRegistry<IComponentLinePointUI>
{
    private final static LinePointDelegateFactoryRegistry sInstance = new LinePointDelegateFactoryRegistry();

    public static LinePointDelegateFactoryRegistry instance()
    {
        return sInstance;
    }

    /**
     * Private so that instance() is the only way to reach the registry.
     */
    private LinePointDelegateFactoryRegistry()
    {
        // prevent instantiation
    }

    protected String getExtensionPoint()
    {
        return "linePointDelegates";
    }

    protected String getNamespace()
    {
        return "com.dornelix.canvas.ui";
    }

    public Class<IComponentLinePointUI> getProducedType()
    {
        return IComponentLinePointUI.class;
    }
}
