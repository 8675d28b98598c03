package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.converter.AbstractConverter;

/**
 * Keeps a property of a target equal to a property of a source (through a converter), both ways:
 * a change of either side is copied to the other.
 */
public interface XBinding<S, SV, T, TV>
{
	/**
	 * Where a bound object keeps its binding.
	 */
	@SuppressWarnings( "rawtypes" )
	XAnonymousProperty<XBinding> cBindingProperty = XAnonymousProperty.cFactory.get( "binding", null, XBinding.class, false, true );

	S getSource();

	/**
	 * Binds to another source, whose value is copied to the target.
	 */
	void setSource( S source );

	XProperty<? super S, SV> getSourceProperty();

	T getTarget();

	XProperty<? super T, TV> getTargetProperty();

	/**
	 * The converter from source to target values, or null when they are the same.
	 */
	AbstractConverter<SV, TV> getConverter();

	/**
	 * Stops copying values and leaves the context.
	 */
	void unbind();
}
