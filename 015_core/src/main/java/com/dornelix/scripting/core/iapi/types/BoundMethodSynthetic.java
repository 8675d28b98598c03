/*
 * A BoundMethod with no reflected Method behind it, whose name, parameters, return type and
 * documentation are all given by the caller.
 */
package com.dornelix.scripting.core.iapi.types;

import java.util.List;

public class BoundMethodSynthetic extends BoundMethod{

	/**
	 * Leaves parameter docs null and marks the method not deprecated; use the nine-argument form
	 * to set them.
	 */
	public BoundMethodSynthetic(BoundType declaringType, String name, List<BoundType> parameterTypes, List<String> parameterNames, BoundType returnType, String documentation, boolean isVarArgs) {
		super(declaringType, name, parameterTypes, parameterNames, returnType, documentation, isVarArgs);
	}

	public BoundMethodSynthetic(BoundType declaringType, String name, List<BoundType> parameterTypes, List<String> parameterNames, List<String> parameterDocs, BoundType returnType, String documentation, boolean isVarArgs, boolean isDeprecated) {
		super(declaringType, name, parameterTypes, parameterNames, parameterDocs, returnType, documentation, isVarArgs, isDeprecated);
	}

}
