package com.dornelix.scripting.core.iapi.types;

public class BoundVariable extends BoundMember {

	private BoundType type;
	private boolean isStatic;
	private final String documentation;
	
	public BoundVariable(final BoundType declaringType, final String name, final BoundType varType, final boolean isStatic) {
		super(declaringType, name);
		this.type = varType;
		this.isStatic = isStatic;
		// Called after super() because the lookup uses getDeclaringType and getName.
		documentation = ScriptingAnnotationUtil.getDocumentation(this);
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
	
	
	
	
}
