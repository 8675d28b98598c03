/*
 * Builds a BoundMethod from a reflected Method, binding its generic parameter and return types
 * through the declaring BoundType and keeping the Method for getMethod.
 */
package com.dornelix.scripting.core.iapi.types;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;

public class BoundMethodDirect extends BoundMethod{
 
	private final BoundType declaringType;
	private final java.lang.reflect.Method method;
	
	
	protected BoundMethodDirect(BoundType declaringType, Method method) {
		// Parameter docs are passed as null; the deprecated flag follows a @Deprecated annotation
		// on the method.
		super(declaringType, 
			  method.getName(),
			  bindParameters(declaringType, method),
			  ScriptingAnnotationUtil.getParameterNames(method),
			  null,
			  declaringType.bind(method.getGenericReturnType()), 
			  ScriptingAnnotationUtil.getDocumentation(method, declaringType),
			  method.isVarArgs(),
			  method.isAnnotationPresent(Deprecated.class));
		this.declaringType = declaringType;
		this.method        = method;
	}

	/**
	 * Binds each generic parameter type in declaration order, so index i matches parameter i of
	 * the Method.
	 */
	private static List<BoundType> bindParameters(BoundType declaringType, Method method) {
		List<BoundType> list = CollectionUtilities.createArrayList();
		for(Type param : method.getGenericParameterTypes()){
			list.add(declaringType.bind(param));
		}
		return list;
	}

	@Override
	public BoundType getDeclaringType() {
		return declaringType;
	}

	public java.lang.reflect.Method getMethod() {
		return method;
	}
	
}
