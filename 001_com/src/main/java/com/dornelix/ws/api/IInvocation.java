package com.dornelix.ws.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Invocations are persisted through getStateMap and rebuilt by the factory's
 * createInvocation(Map). That method must accept whatever getStateMap returns.
 */
public interface IInvocation
{
    /**
     * Returns the factory that created this invocation.
     */
    public IInvocationFactory getFactory();

    /**
     * Executes this invocation with the given input values for this
     * invocation's message parts.
     */
    public InputStream invoke(Map<String, Object> inputParts) throws IOException;

    /**
     * Gets state map for this object so that it can be saved off while
     * preserving the ability to recreate this object given that map later.<br>
     */
    public Map<String, Object> getStateMap();
}
