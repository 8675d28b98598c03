package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.internal.query.scalar.ExtendedScalarFunctionRegistry;

import java.lang.reflect.Method;

public interface XExtendedScalarRegistry
	{
    /**
     * Created once when the interface initializes. Every caller registers into and looks up from
     * this same registry.
     */
    static XExtendedScalarRegistry cInstance = new ExtendedScalarFunctionRegistry();

    /**
     * Find the extended scalar function by name in the registry
     * @param name the name to match
     * @return name, method descriptor entry, if registered; null otherwise
     */
    public XScalarFunctionEntry find(String name);


    /**
     * Register a scalar method to extend the query capabilities.
     * @param name name of the function
     * @param method method used to evaluate
     */
    public void registerFunction(String name, Method method);


    /**
     * Unregister the specified function and method
     * @param name name of the function
     * @return true if unregistered, false if not found
     */
    public boolean unregisterFunction(String name);


    /**
     * Pairs a registered name with its evaluation method, as returned by find.
     */
    public interface XScalarFunctionEntry
        {
        public String getName();
        public Method getMethod();
        }
	}
