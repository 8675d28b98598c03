/*
 * Binds a reflected Field as an rw property with no documentation, deprecated when the field has
 * @Deprecated.
 */
package com.dornelix.scripting.core.iapi.types;

import java.lang.reflect.Field;

public class BoundPropertyDirect extends BoundProperty {

	public BoundPropertyDirect(BoundType declaringType, Field field) {
		super(declaringType, field.getName(), declaringType.bind(field.getGenericType()), Access.rw, null, field.isAnnotationPresent(Deprecated.class));
	}

}
