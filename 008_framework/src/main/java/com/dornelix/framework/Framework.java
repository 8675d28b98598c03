/*
 * Runs a plugin lifecycle. start picks a locale, collects modules, reads every plugin.xml the
 * resource finder reports into extensions grouped by point name, then builds and starts plugins
 * and tells the listeners. stop stops those plugins and clears the extension map. Each plugin.xml
 * gets a label function that reads its localized bundle first and its plugin.properties second,
 * and every Element built from that file carries this function. getExtensions starts the framework
 * on demand, so queries may come before an explicit start. The started flag, the activated list
 * and the extension map change only inside the synchronized start and stop.
 */
package com.dornelix.framework;

import com.google.common.base.Function;
import com.dornelix.framework.internal.LanguageBundleManager;
import com.dornelix.framework.internal.LocaleUtil;
import com.dornelix.framework.internal.PropertiesUtilities;
import com.dornelix.framework.internal.Resource;
import com.dornelix.framework.internal.ResourceFinder;
import com.dornelix.framework.scope.IScope;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.jar.Manifest;

/**
 * Gathers extensions from every plugin.xml the finder locates, then creates and starts each plugin
 * declared under "com.dornelix.framework.Plugin".
 */
public class Framework
{
	public static interface Listener
	{
		public void pluginLoaded( Framework sender, IPlugin plugin );
	}
	
	public static class ListenerAdapter implements Listener
	{
		public void pluginLoaded( final Framework sender, final IPlugin plugin )
		{
		}
		
	}
	
	private static final Log log = Log.of( Framework.class );
	/**
	 * The shared instance used by Extension and Launcher; it is built eagerly with the default
	 * finder but not started.
	 */
	private static final Framework instance = new Framework( ResourceFinder.createDefaultResourceFinder() );

	public static Framework instance()
	{
		return instance;
	}
	
	private final ResourceFinder finder;
	private boolean started;
	private Locale locale;
	/**
	 * Null until start runs.
	 */
	private List<Module> modules;
	private List<IPlugin> activated = new ArrayList<IPlugin>();
	private List<Listener> listeners = new ArrayList<Listener>();
	/**
	 * Filled only at the end of loading, from a temporary map, so it only ever holds complete
	 * lists for each point.
	 */
	private Map<String,Extension[]> extensions = new HashMap<String,Extension[]>();
	
	public Framework( final List<? extends IScope> scopes )
	{
		this( new ResourceFinder( scopes ) );
	}
	
	private Framework( final ResourceFinder finder )
	{
		this.finder = finder;
	}
	
	public Locale getLocale()
	{
		return locale;
	}
	
	
	public synchronized void start()
	{
		start( System.getProperties() );
	}
	
	public synchronized void start( final Properties properties )
	{
		// A second start logs a warning with a stack trace and changes nothing; a start after stop
		// runs again, because stop clears the flag.
		if( started )
		{
			log.warn( "Framework being started more than once!", new RuntimeException( "Framework being started again!" ) );
			return;
		}

		// The "subx.locale" property, if set, overrides the JVM default; this must happen before
		// the loop, since the bundles below are loaded with getLocale.
		locale = Locale.getDefault();
		final String subxLocale = properties.getProperty( "subx.locale" );
		if( subxLocale != null )
			locale = LocaleUtil.parseLocaleString( subxLocale );
		
		modules = Module.getModules( this );
		
		final Map<String,List<Extension>> temp = new HashMap<String,List<Extension>>();

		log.debug( "Loading extensions..." );
		for(final Resource resource : finder.getResources( "plugin.xml" ) )
		{
			try
			{
				final URL url = resource.getUrl();
				log.debug( "Loading plugins from: {0}", url );
				try
				{
					final XML d = XML.parse( url.openStream() );
					String id = null;

					// Example: ".../lib/plugin.xml" becomes ".../lib/META-INF/MANIFEST.MF" by
					// cutting the ten characters of "plugin.xml" off the end.
					final URL manifestURL = new URL( url.toString().substring( 0, url.toString().length() - "plugin.xml".length() ) + "META-INF/MANIFEST.MF" );
					try
					{
						final InputStream manifestStream = manifestURL.openStream();
						try
						{
							final Manifest mf = new Manifest( manifestStream );
							id = mf.getMainAttributes().getValue( "Subx-Id" );
						}
						finally
						{
							manifestStream.close();
						}
					}
					catch( final Exception e )
					{
						// A missing or unreadable manifest is only logged at debug, and the id
						// then comes from the root's "id" attribute.
						log.debug( "While loading manifest at {0}", manifestURL, e );
					}

					if( id == null )
						id = d.getAttribute( "id" );

					// Without an id, the extensions are still registered, but with a null plugin
					// id and no bundle.
					if( id == null )
						log.warn( "No id found in plugin manifest: {0}", manifestURL );
					// Example: ".../plugin.xml" becomes ".../plugin.properties".
					final Properties pluginProperties = PropertiesUtilities.loadProperties( new URL( url.toString().substring( 0, url.toString().length() - "xml".length() ) + "properties" ) );
					ResourceBundle bundle = null;
					if( id != null )
					{
						try
						{
							// Looks up a "<id>.plugin" properties bundle for the current locale
							// through the language bundle class loader; if none is found, bundle
							// stays null.
							bundle = ResourceBundle.getBundle( id + ".plugin", getLocale(), LanguageBundleManager.getClassLoaderForLanguageBundle(), ResourceBundle.Control.getControl( ResourceBundle.Control.FORMAT_PROPERTIES ) );
						}
						catch( final MissingResourceException e )
						{}
					}

					// Copied into a final local so the anonymous function can capture it.
					final ResourceBundle bundle2 = bundle;
					final Function<String,String> localeLabels = new Function<String,String>()
					{
						
						public String apply( final String input )
						{
							String result = null;

							if( bundle2 != null )
							{
								try
								{
									result = bundle2.getString( input );
								}
								catch( final MissingResourceException ex )
								{
									result = null;
								}
							}

							// Falls back to plugin.properties when the bundle lacks the key, and
							// returns null when neither has it, which Element shows as "!%key!".
							if( ( result == null ) && ( pluginProperties != null ) )
								result = pluginProperties.getProperty( input );

							return result;
						}
					};

					// Each extension element adds one Extension under its point attribute, in file
					// order; a point used in several files collects entries in finder order.
					for( final XML e : d.getChildren( "extension" ) )
					{
						final String point = e.getAttribute( "point" );
						List<Extension> list = temp.get( point );
						if( list == null )
						{
							list = new ArrayList<Extension>();
							temp.put( point, list );
						}

						// The elements keep the resource's scope, so the classes they name load
						// from the plugin that declared them.
						list.add( new Extension( id, point, Element.wrap( e.getChildren(), localeLabels, resource.getScope() ) ) );
						log.debug( "Extension {0} added to {1}", id, point );
					}
				}
				catch( final Exception e )
				{
					// A broken plugin.xml is logged and skipped, and the other resources still
					// load.
					log.error( "While loading: {0} - {1}", url, e );
				}
			}
			catch( final Exception e )
			{
				log.error( "Error loading plugin.xmls", e );
			}
		}

		// Freeze the extensions...
		for( final Map.Entry<String,List<Extension>> entry : temp.entrySet() )
			this.extensions.put( entry.getKey(), entry.getValue().toArray( new Extension[ entry.getValue().size() ] ) );

		// Set before the loop below, because getExtensions would otherwise call start again and
		// log the repeat-start warning.
		started = true;
		
		for( final Extension extension : getExtensions( "com.dornelix.framework.Plugin" ) )
		{
			for( final Element element : extension.getElements() )
			{
				try
				{
					// Each element under the plugin point must name an IPlugin class in its
					// "class" attribute.
					final IPlugin p = (IPlugin) element.createExecutableExtension( "class" );
					p.start();
					log.debug( "Warmed up plugin: {0}", p.getClass() );
					// Only plugins whose start returned are kept for stop and announced to
					// listeners.
					activated.add( p );
					
					for( final Listener listener : listeners )
						listener.pluginLoaded( this, p );
				}
				catch( final Throwable t )
				{
					log.error( "While activating plugin: {0} - {1}", element.getAttribute( "class" ), t );
				}
			}
		}
		
		log.debug( "Warmed up {0} plugins.", activated.size() );
	}

	/** The scopes the framework finds plug-ins in, in order */
	public List<? extends IScope> getScopes()
	{
		return finder.getScopes();
	}

	public boolean isStarted()
	{
		return started;
	}

	public List<Module> getModules()
	{
		return modules;
	}

	/**
	 * Linear search by id that returns null when nothing matches; it needs start to have run,
	 * since modules is null until then.
	 */
	public Module getModule( final String identifier )
	{
		for( final Module module : modules )
			if( module.getId().equals( identifier ) )
				return module;

		return null;
	}

	public List<URL> getResources( final String name ) throws IOException
	{
		return finder.getResourceURLs( name );
	}

	/**
	 * Stops plugins in the order they started, and a failing stop is logged without halting the
	 * rest; modules, locale and listeners are kept.
	 */
	public synchronized void stop()
	{
		started = false;
		for( final IPlugin p : activated )
		{
			try
			{
				p.stop();
				log.debug( "Cooled off plugin: {0}", p.getClass() );
			}
			catch( final Exception e )
			{
				log.error( "While deactivating plugin: {0} - {1}", p.getClass(), e );
			}
		}
		activated.clear();
		extensions.clear();
	}
	
	
	public synchronized void addListener( final Listener listener )
	{
		this.listeners.add( listener );
	}
	
	public synchronized void removeListener( final Listener listener )
	{
		this.listeners.remove( listener );
	}
	
	private static final Extension[] cEmptyExtensions = new Extension[0];
	
	public Extension[] getExtensions( final String namespace, final String extensionPoint )
	{
		// Joins the two parts with a dot: ("com.dornelix.framework", "Plugin") gives
		// "com.dornelix.framework.Plugin".
		return getExtensions( namespace + "." + extensionPoint );
	}

	/**
	 * An unknown point returns a shared empty array rather than null; known points return the
	 * stored array itself.
	 */
	public synchronized Extension[] getExtensions( final String extensionPointName )
	{
		if( !started )
		{
			log.info( "Auto starting s u b x framework..." );
			start();
		}
		
		Extension[] result = extensions.get( extensionPointName );
		if( result == null )
			result = cEmptyExtensions;

		return result;
	}
	
	public List<Element> getExtensionElements( final String extensionPointName, final String elementName )
	{
		final List<Element> elements = new ArrayList<Element>();
		
		for( final Extension extension : getExtensions( extensionPointName ) )
			for( final Element element : extension.getElements() )
				if( element.getName().equals( elementName ) )
					elements.add( element );
		
		return elements;
	}
	
	/**
	 * The cast to T is not checked at runtime here. Each matching element's class is built with
	 * its no-argument constructor, and any that fail are logged and left out.
	 */
	public <T> List<T> getExtensionInstances( final Class<? extends T> clazz, final String extensionPointName, final String elementName )
	{
		final List<T> elements = new ArrayList<T>();
		
		for( final Extension extension : getExtensions( extensionPointName ) )
			for( final Element element : extension.getElements() )
				if( element.getName().equals( elementName ) )
					try
					{
						elements.add( (T) element.createExecutableExtension( "class" ) );
					}
					catch( final Exception e )
					{
						log.error( "While loading instance of {0} - {1} : {2}", extensionPointName, element, e );
					}
		
		return elements;
	}
	
	/**
	 * Returns the first match in finder and file order, comparing against the attribute after "%"
	 * translation; elementAttributeValue must not be null, and a missing attribute never matches.
	 */
	public Element getExtensionElement( final String extensionPointName, final String elementName, final String elementAttributeName, final String elementAttributeValue )
	{
		for( final Extension extension : getExtensions( extensionPointName ) )
			for( final Element element : extension.getElements() )
				if( element.getName().equals( elementName ) )
					if( elementAttributeValue.equals( element.getAttribute( elementAttributeName ) ) )
						return element;
		
		return null;
	}
	
	public String toString()
	{
		return getClass().getSimpleName() + '@' + System.identityHashCode( this );
	}
}
