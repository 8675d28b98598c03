/*
 * Describes a callable member of a BoundType: its name, parameter types, names and docs, return
 * type, documentation, and varargs and deprecation flags. Subclasses pass these values through one
 * of the two constructors. getType reports the return type, so methods and properties share
 * BoundMember's interface. isSameSignature and getSignature identify a method by its name and
 * parameter types, while toString renders a short readable form.
 */
package com.dornelix.scripting.core.iapi.types;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.List;

public abstract class BoundMethod extends BoundMember {

	private final List<BoundType> parameterTypes;
	private final List<String> parameterNames;
	private final String documentation;
	private final BoundType returnType;
	private final boolean isVarArgs;
	private final List<String> parameterDocs;
	private final boolean isDeprecated;

	/**
	 * Shorter form: parameter docs stay null and the method is not deprecated.
	 */
	protected BoundMethod(BoundType declaringType, String name, List<BoundType> parameterTypes, List<String> parameterNames, BoundType returnType, String documentation, boolean isVarArgs) {
		this(declaringType, name, parameterTypes, parameterNames, null, returnType, documentation, isVarArgs, false);
	}

	protected BoundMethod(BoundType declaringType, String name, List<BoundType> parameterTypes, List<String> parameterNames, List<String> parameterDocs, BoundType returnType, String documentation, boolean isVarArgs, boolean isDeprecated) {
		super(declaringType, name);
		// Parameter types go through CollectionUtilities.unmodifiableListCopy, while the name and
		// doc lists are stored exactly as passed.
		this.parameterTypes = CollectionUtilities.unmodifiableListCopy(parameterTypes);
		this.parameterNames = parameterNames;
		this.parameterDocs = parameterDocs;
		this.returnType = returnType;
		this.documentation = documentation;
		this.isVarArgs = isVarArgs;
		this.isDeprecated = isDeprecated;
	}

	public List<String> getParameterNames() {
		return parameterNames;
	}

	public String getDocumentation() {
		return documentation;
	}

	/**
	 * The documentation of each parameter, parallel to getParameterNames; null when none is known.
	 */
	public List<String> getParameterDocs() {
		return parameterDocs;
	}

	public boolean isDeprecated() {
		return isDeprecated;
	}

	public List<BoundType> getParameterTypes() {
		return parameterTypes;
	}
	
	@Override
	public BoundType getType(){
		return getReturnType();
	}

	public BoundType getReturnType() {
		return returnType;
	}

	public boolean isVarArgs() {
		return isVarArgs;
	}

	/**
	 * Return type and declaring type are ignored, so add(int) returning int and add(int) returning
	 * void match; the parameter lists must be equal in order.
	 */
	public boolean isSameSignature(BoundMethod other) {
		if (getName().equals(other.getName()) && parameterTypes.equals(other.parameterTypes)) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getDeclaringType().getSimpleName());
		builder.append(".");
		builder.append(getName());
		builder.append("(");
		// The flag writes ', ' only between parameters; a method run on a type with simple name
		// Foo and no parameters gives Foo.run().
		boolean first = true;
		for (BoundType param : getParameterTypes()) {
			if (!first) {
				builder.append(", ");
			}
			first = false;
			builder.append(param.getSimpleName());
		}
		builder.append(")");
		return builder.toString();
	}

	/**
	 * The close equivalent to the JVM signature. The signature includes the
	 * name and the base class of the parameter types.
	 */
	public String getSignature() {
		StringBuilder builder = new StringBuilder();
		builder.append(getName());
		builder.append("(");
		boolean first = true;
		for (BoundType param : getParameterTypes()) {
			if (!first) {
				builder.append(", ");
			}
			first = false;
			builder.append(param.getBaseClass().getName());
		}
		// For varargs, the last '[' written is replaced by '...'; if no '[' appears, the text is
		// left unchanged.
		if (isVarArgs) {
			int lastOpeningBracketIndex = builder.lastIndexOf("[");
			if (lastOpeningBracketIndex >= 0) {
				builder.replace(lastOpeningBracketIndex, lastOpeningBracketIndex + 1, "...");
			}
		}
		builder.append(")");
		return builder.toString();
	}
}
