package com.sytalin.core.internal.file;

import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.property.AbstractMutablePropertyObject;
import com.dornelix.general.core.iapi.property.IGenericPropertyStore;

import java.lang.reflect.Method;

public abstract class FormatKey
		extends AbstractMutablePropertyObject<QFormatKey>
		implements QFormatKey, IGenericPropertyStore.Mutable<QFormatKey>
{


	public FormatKey()
	{
		super();
	}

	public <V> V getDefaultValue(XProperty<? super QFormatKey, V> property)
	{
		// No property has a default; every lookup yields null.
		return null;
	}

	public Object unknownMethod(Method inMethod, Object[] inParameters)
	{
		// Any method the property store does not handle is an error.
		throw new RuntimeException("Unknown method: FormatKey." + inMethod.getName());
	}

	/**
	 * @return a copy of this format key
	 */
	public FormatKey clone()
	{
		// The cast holds because the superclass clone keeps the runtime class.
		return ((FormatKey)super.clone());
	}


	/**
	 * Note: This should return true unless there is some important reason
	 * to force no gradient.
	 *
	 * @return gradient
	 */
	public boolean allowGradientFill()
	{
		return ( true );
	}
	/**
	 * This allows for the case where gradient formats are legal, but this
	 * use case wants no fill.
	 *
	 * @return noFill
	 */
	public boolean allowNoFill()
	{
		return ( false );
	}

}
