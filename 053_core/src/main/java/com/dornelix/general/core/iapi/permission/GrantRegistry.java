package com.dornelix.general.core.iapi.permission;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.framework.Log;
import com.dornelix.general.core.api.role.IParentGrantFactory;

/**
 * Knows every grant factory made, by id. Factories are constants of holder classes; the holder
 * classes named by the extension point {@value #cExtensionPoint} (elements <code>grants</code>
 * with a <code>class</code>) are loaded before the factories are listed, so that theirs are known.
 */
public class GrantRegistry
{
	public static final String cExtensionPoint = "com.dornelix.general.core.grants";
	private static final Log log = Log.of( GrantRegistry.class );
	private static final GrantRegistry cInstance = new GrantRegistry();

	public static GrantRegistry instance()
	{
		return cInstance;
	}

	private final Map<String,IParentGrantFactory<?>> factories = new LinkedHashMap<String,IParentGrantFactory<?>>();
	private volatile boolean loaded;

	private GrantRegistry()
	{
	}

	/**
	 * Called by each factory as it is made; a later factory with the same id replaces the earlier.
	 */
	public synchronized void register( final IParentGrantFactory<?> factory )
	{
		factories.put( factory.getId(), factory );
	}

	private void load()
	{
		if (loaded)
			return;
		loaded = true;
		for (Element element : Extension.getExtensionElements( cExtensionPoint, "grants" ))
		{
			try
			{
				Class.forName( element.getClassAttribute( "class" ).getName(), true, element.getClassAttribute( "class" ).getClassLoader() );
			}
			catch (Exception | LinkageError e)
			{
				log.error( "Cannot load grant factories of {0}: {1}", element, e );
			}
		}
	}

	/**
	 * @return the factory with the given id, or null
	 */
	public synchronized IParentGrantFactory<?> getGrantFactory( final String id )
	{
		load();
		return factories.get( id );
	}

	/**
	 * @return every factory made, in the order they were made
	 */
	@SuppressWarnings( "unchecked" )
	public synchronized <C> List<IParentGrantFactory<C>> getAllGrantFactories()
	{
		load();
		final List<IParentGrantFactory<C>> result = new ArrayList<IParentGrantFactory<C>>();
		for (IParentGrantFactory<?> factory : factories.values())
			result.add( (IParentGrantFactory<C>) factory );
		return result;
	}

	/**
	 * @return the factory held by the static field named name of holder, or null
	 */
	@SuppressWarnings( "unchecked" )
	public <C> IParentGrantFactory<C> getGrantFactoryNamed( final Class<?> holder, final String name )
	{
		if (holder == null || name == null)
			return null;
		try
		{
			final Field field = holder.getField( name );
			final Object value = Modifier.isStatic( field.getModifiers() ) ? field.get( null ) : null;
			return value instanceof IParentGrantFactory ? (IParentGrantFactory<C>) value : null;
		}
		catch (NoSuchFieldException | IllegalAccessException e)
		{
			return null;
		}
	}
}
