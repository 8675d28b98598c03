package com.dornelix.ws.api;

import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.plugin.XExtensionRegistry;

import java.util.Map;

import javax.wsdl.BindingOperation;
import javax.wsdl.Port;

/**
 * Invocation factories analyze candidate ports and binding operations to
 * determine whether they can be invoked by some automatically-generated
 * mechanism.
 */
public interface IInvocationFactory extends IPluginReferencable, XExtensionRegistry.RegisteredNameHolder
{
    /**
     * Determines whether this invocation factory is capable of synthesizing
     * a service invocation for the given port and binding operation.
     */
    public boolean canCreateInvocation(Port port, BindingOperation bindingOperation);

    /**
     * Returns the invocation defined by the given port and binding operation.
     */
    public IInvocation createInvocation(Port port, BindingOperation bindingOperation);

    /**
     * Returns a (previously-defined) invocation composed from the given
     * map. This method is a dual to getStateMap on the IInvocation interface.
     */
    public IInvocation createInvocation(Map<String, Object> stateMap);
}
