/*
 * Holds a named variable of a bound type, with its type, whether it is static, and documentation
 * and deprecation read once from the same-named declared field.
 */
package com.dornelix.scripting.core.iapi.types;

public class BoundVariable extends BoundMember {

	private BoundType type;
	private boolean isStatic;
	private final String documentation;
	private final boolean isDeprecated;
	
	public BoundVariable(final BoundType declaringType, final String name, final BoundType varType, final boolean isStatic) {
		super(declaringType, name);
		this.type = varType;
		this.isStatic = isStatic;
		// Runs after super so that the declaring type and name these lookups use are already set.
		documentation = ScriptingAnnotationUtil.getDocumentation(this);
		isDeprecated = ScriptingAnnotationUtil.isDeprecated(this);
	}

	
	
	@Override
	public BoundType getType() {
		return type;
	}



	public boolean isStatic() {
		return isStatic;
	}
	
	public String getDocumentation() {
		return documentation;
	}

	public boolean isDeprecated() {
		return isDeprecated;
	}
	
	
	
	
}
