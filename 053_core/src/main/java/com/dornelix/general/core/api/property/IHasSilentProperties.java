package com.dornelix.general.core.api.property;

import java.util.Set;

/**
 * An object some of whose properties are not to be shown for editing.
 */
public interface IHasSilentProperties
{
	Set<XProperty<?, ?>> getSilentProperties();
}
