package com.dornelix.general.core.iapi.factory;

import com.dornelix.framework.Element;
import com.dornelix.general.core.api.factory.IFactory;

/**
 * A factory registry whose plugin.xml elements name the product class itself in their "class"
 * attribute; each is made through a {@link GenericFactory} under the element's id.
 */
public abstract class AbstractGenericFactoryExtensionRegistry<T> extends AbstractFactoryExtensionRegistry<T>
{
	@Override
	protected IFactory<T> createExtensionElement( final Element element ) throws Exception
	{
		final Class<? extends T> productClass = lookupClass( element, "class" );
		if( productClass == null )
			throw new ClassNotFoundException( element.getAttribute( "class" ) );
		return new GenericFactory<T>( element.getAttribute( getIdAttribute() ), productClass );
	}
}
