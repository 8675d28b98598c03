package com.dornelix.general.core.iapi.factory;

import com.dornelix.general.core.api.IConfigurable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.plugin.XExtensionRegistry;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.lang.reflect.Constructor;
import java.security.AccessController;
import java.util.Map;

/**
 * Makes instances of one class through its no-argument constructor, which may be private. Made
 * with no class, it is set up from plugin.xml through configure: "id", "label", and "product" (a
 * Class, given by a <code>&lt;param name="product" class="..."/&gt;</code> child).
 */
public class GenericFactory<T> implements IFactory<T>, IConfigurable, XExtensionRegistry.RegisteredNameHolder
{
	public static <T> GenericFactory<T> create( final Class<? extends T> productClass )
	{
		return new GenericFactory<T>( productClass );
	}

	public static <T> GenericFactory<T> create( final String id, final Class<? extends T> productClass )
	{
		return new GenericFactory<T>( id, productClass );
	}

	protected String id;
	protected String label;
	protected Class<? extends T> productClass;

	public GenericFactory()
	{
	}

	public GenericFactory( final Class<? extends T> productClass )
	{
		this( productClass.getName(), productClass );
	}

	public GenericFactory( final String id, final Class<? extends T> productClass )
	{
		this.id = id;
		this.productClass = productClass;
	}

	@SuppressWarnings( "unchecked" )
	public void configure( final Map<String,Object> configuration )
	{
		if( configuration.get( "id" ) instanceof String )
			id = (String) configuration.get( "id" );
		if( configuration.get( "label" ) instanceof String )
			label = (String) configuration.get( "label" );
		if( configuration.get( "product" ) instanceof Class )
			productClass = (Class<? extends T>) configuration.get( "product" );
	}

	public T create()
	{
		if( productClass == null )
			throw new IllegalStateException( "Factory " + id + " has no product class" );
		try
		{
			final Constructor<? extends T> constructor = productClass.getDeclaredConstructor();
			AccessController.doPrivileged( Priv.setAccessible( constructor ) );
			return constructor.newInstance();
		}
		catch( final ReflectiveOperationException e )
		{
			throw new IllegalStateException( "Cannot create " + productClass.getName(), e );
		}
	}

	/**
	 * True for instances of exactly the product class, not of its subclasses.
	 */
	public boolean created( final Object object )
	{
		return object != null && object.getClass() == productClass;
	}

	public Class<? extends T> getProducedType()
	{
		return productClass;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * The configured label, else the id.
	 */
	public String getLabel()
	{
		return label != null ? label : id;
	}

	public String getRegisteredName()
	{
		return id;
	}

	public void setRegisteredName( final String name )
	{
		id = name;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + id + "]";
	}
}
