package com.dornelix.ws.iapi;

import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.ws.api.IInvocationFactory;

import java.util.Iterator;

import javax.wsdl.BindingOperation;
import javax.wsdl.Port;

/**
 * A dynamic registry for invocation factories.
 *
 * @see IInvocationFactory
 */
public class InvocationRegistry extends AbstractExtensionRegistry<IInvocationFactory>
{
    /**
     * Created on the first call to instance().
     */
    private static InvocationRegistry sInstance = null;

    /**
     * Get the only instance of this registry object.
     */
    public static InvocationRegistry instance()
    {
        if (sInstance == null)
        {
            sInstance = new InvocationRegistry();
        }
        return sInstance;
    }

    /**
     * Find a factory object based on the ID of that object.
     */
    public IInvocationFactory findFactory(String factoryId)
    {
        // Looks up a factory by the registered name that SoapDataSource stores in its
        // configuration.
        return find(factoryId);
    }

    /**
     * Finds a factory that is capable of creating an invocation for the
     * given port/binding operation combination.
     */
    public IInvocationFactory findFactory(Port port, BindingOperation bindingOperation)
    {
        // Returns the first factory, in registry order, that accepts the port and operation pair.
        // Returns null when none does, so callers must check the result.
        Iterator iterator = getAllEntries().iterator();
        while (iterator.hasNext())
        {
            IInvocationFactory factory = (IInvocationFactory)iterator.next();
            if (factory.canCreateInvocation(port, bindingOperation))
            {
                return factory;
            }
        }
        return null;
    }
    /**
     * @see com.dornelix.general.core.iapi.AbstractExtensionRegistry#getNamespace()
     */
    protected String getNamespace()
    {
        return "com.sytalin.soap.core";
    }
    /**
     * @see com.dornelix.general.core.iapi.AbstractExtensionRegistry#getExtensionPoint()
     */
    protected String getExtensionPoint()
    {
        return "invocationFactories";
    }
    /**
     * @see com.dornelix.general.core.iapi.AbstractExtensionRegistry#getElementName()
     */
    protected String getElementName()
    {
        return "invocationFactory";
    }
}
