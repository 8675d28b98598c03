/*
 * Creates the bindings of one document between source and target properties and lists them. The
 * shared Factory makes the BindingContext and the XML tag that saves it.
 */
package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.converter.AbstractConverter;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.internal.property.BindingContext;

import java.util.List;

/**
 * The bindings of one document (such as a canvas).
 */
public interface XBindingContext
{
	final class Factory
	{
		public XBindingContext create()
		{
			// Each call returns a new BindingContext.
			return new BindingContext();
		}

		/**
		 * A tag saving a context with its bindings.
		 */
		public XMLTag createXMLTag( final String name )
		{
			// The tag reads and writes BindingContext objects.
			return XMLObjectTag.createObjectTag( name, BindingContext.class );
		}
	}

	/**
	 * The shared factory used to create contexts and their tags.
	 */
	Factory cFactory = new Factory();

	<S, SV, T, TV> XBinding<S, SV, T, TV> bind( S source, XProperty<? super S, SV> sourceProperty, T target, XProperty<? super T, TV> targetProperty );

	<S, SV, T, TV> XBinding<S, SV, T, TV> bind( S source, XProperty<? super S, SV> sourceProperty, T target, XProperty<? super T, TV> targetProperty, AbstractConverter<SV, TV> converter );

	List<XBinding<?, ?, ?, ?>> getBindings();
}
