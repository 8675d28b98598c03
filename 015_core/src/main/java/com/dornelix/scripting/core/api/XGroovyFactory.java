/*
 * Compiles Groovy script text into Script classes from an IAdaptable or an XGroovyContext, builds
 * a context for a source, and resolves a type name plus type parameters to a BoundType.
 */
package com.dornelix.scripting.core.api;

import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.scripting.core.iapi.types.BoundType;
import com.dornelix.scripting.core.internal.GroovyFactoryImpl;

import groovy.lang.Script;

import org.codehaus.groovy.control.CompilationFailedException;

public interface XGroovyFactory
{
	/**
	 * Created once when the interface is initialised and shared by every caller.
	 */
	XGroovyFactory cInstance = new GroovyFactoryImpl();
	
	Class<? extends Script> compileScript(IAdaptable adaptable, String text) throws CompilationFailedException;
	Class<? extends Script> compileScript(XGroovyContext ctx, String text) throws CompilationFailedException;
	
	XGroovyContext getGroovyContext(IAdaptable source);
	
	BoundType getClassForString(XGroovyContext ctx, String type_name, String... type_params);
}
