package com.dornelix.general.core.iapi.property;

/**
 * Makes instances of abstract property classes (see IGenericPropertyStore) by generating their
 * abstract methods.
 */
public abstract class XPropertyObjectGenerator
{
	public static final XPropertyObjectGenerator cInstance = new ProxyPropertyObjectFactory();

	/**
	 * A new instance of a subclass of type (made with its no-argument constructor) whose abstract
	 * bean methods use its property store.
	 */
	public abstract <T> T createPropertyObject( Class<T> type );
}
