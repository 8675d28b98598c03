package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.property.XProperty;

import java.util.Set;

/**
 * An object some of whose properties can be bound to a source (see XBinding).
 */
public interface IHasBindableProperties
{
	Set<XProperty<?, ?>> getBindableProperties();
}
