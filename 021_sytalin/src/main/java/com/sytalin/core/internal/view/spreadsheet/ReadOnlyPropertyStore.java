/*
 * Abstract base that keeps a hash map from XProperty keys to stored values, leaving each subclass
 * to name the mutable property interface it stores.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Map;

public abstract class ReadOnlyPropertyStore<T extends IPropertyObject.Mutable> {
	Map<XProperty<?, ?>,Object> map=CollectionUtilities.createHashMap();
	protected abstract Class<T> getPropertyInterface();
}
