/*
 * A BoundProperty defined entirely by caller-supplied values rather than a Field; the
 * five-argument constructor marks it not deprecated.
 */
package com.dornelix.scripting.core.iapi.types;

public class BoundPropertySynthetic extends BoundProperty {

	public BoundPropertySynthetic(BoundType declaringType, String name, BoundType type, Access access, String documentation) {
		super(declaringType, name, type, access, documentation);
	}

	public BoundPropertySynthetic(BoundType declaringType, String name, BoundType type, Access access, String documentation, boolean isDeprecated) {
		super(declaringType, name, type, access, documentation, isDeprecated);
	}
}
