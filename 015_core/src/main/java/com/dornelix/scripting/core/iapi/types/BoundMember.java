/*
 * Abstract base that fixes a member's declaring type and name; subclasses report the member's
 * type.
 */
package com.dornelix.scripting.core.iapi.types;

public abstract class BoundMember implements Comparable<BoundMember>{

	private final BoundType declaringType;
	private final String    name;
	
	public BoundMember(BoundType declaringType, String name){
		this.declaringType = declaringType;
		this.name = name;
	}

	public BoundType getDeclaringType() {
		return declaringType;
	}
	public String getName() {
		return name;
	}
	public abstract BoundType getType();
	
	/**
	 * Orders by name alone, so two members with equal names compare as 0 whatever their types.
	 */
	@Override
	public int compareTo(BoundMember o) {
		return getName().compareTo(o.getName());
	}
}
