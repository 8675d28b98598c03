/*
 * Looks up category extensions: which classes are extended, and for each of them its extension
 * methods and its delegates, where each delegate pairs a property name with a class. The shared
 * instance comes from GroovyCategoryRegistryImpl.
 */
package com.dornelix.scripting.core.api;

import com.dornelix.scripting.core.internal.GroovyCategoryRegistryImpl;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

public interface XGroovyCategoryRegistry 
{
	XGroovyCategoryRegistry   cInstance = GroovyCategoryRegistryImpl.getInstance();
	
	
	/**
	 * Returns the classes that are extended by categories.
	 */
	Collection<Class<?>> getExtendedClasses();
	
	List<Method>  getExtensionMethods(Class<?> extended_class);		
	List<XAutoDelegate> 	   getDelegates(Class<?> extended_class);
	
	interface XAutoDelegate
	{
		String     getDelegateProperty();
		Class<?>   getDelegateClass();
	}
}
