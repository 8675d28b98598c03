package com.dornelix.canvas.core.iapi;

import com.dornelix.general.core.internal.property.Binding;

/**
 * Class of XML-able objects that knows how to populate from legacy bindings
 */
public interface IReadsLegacyBindings {
	/**
	 * Does reading
	 * @param inBinding
	 */
	void readFromBinding( Binding<?, ?, ?, ?> inBinding );
}
