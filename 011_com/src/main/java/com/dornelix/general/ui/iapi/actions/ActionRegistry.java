/*
 * Keeps the action configurations declared in "actions" extensions and builds ContextActionWrapper
 * instances from them. Class initialization creates the singleton, registers each action element
 * of every "actionset" element, then loads every "contributor" class. getAction finds a
 * configuration by name, instantiates its class, wraps it, passes the config map to setup and
 * binds a context. The icon helpers read images in privileged blocks and report failures as
 * exceptions.
 */
package com.dornelix.general.ui.iapi.actions;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.plugin.IExtensionPointContributor;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.message.SubxNLS;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.ui.api.actions.IContextUpdatableAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.config.MnemonicUtilities;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class ActionRegistry
{
	private static final String sLoggerName = ActionRegistry.class.getName();
	
	/**
	 * The toolkit's menu shortcut modifier mask, read once when the class is initialized.
	 */
	protected static int sMenuShortcutKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	/**
	 * Must stay above the static block below, since static initializers run in textual order and
	 * that block reaches this field through instance().
	 */
	protected static ActionRegistry registry = new ActionRegistry();


	public static ActionRegistry instance()
	{
		return registry;
	}

	ActionSite actionSite = null;
	Hashtable <String, ActionConfiguration> actionSettingsTable;
	
	
	protected ActionRegistry()
	{
		actionSettingsTable  = new Hashtable<String, ActionConfiguration>(300);
	}
	
	public void setActionSite(ActionSite site)
	{
		actionSite = site;
	}
	public ActionSite getActionSite()
	{
		return actionSite;
	}
	
	public <T> ContextActionWrapper<T> getAction(String actionName)
	{
		return getAction(actionName, null);
	}
	@SuppressWarnings("unchecked")
	public <T> ContextActionWrapper<T> getAction(String actionName, IActionContext actionContext)
	{
		ActionConfiguration prop = getActionSettings(actionName);

		if (prop == null)
		{
			return null;
		}
		
		try
		{
			// A class that is not an IContextUpdatableAction or cannot be instantiated, or a
			// failing setup, lands in the catch, which raises a soft exception and returns null.
			IContextUpdatableAction action = (IContextUpdatableAction) prop.getActionClass().newInstance();
			ContextActionWrapper<T> wrapper = new ContextActionWrapper<T>(actionContext, action);
			wrapper.setup(prop.getConfigInfo());
			
			// An explicit context wins; only when none is given and a site is set does the site's
			// current context apply, otherwise the given value, possibly null, is passed on.
			if(actionContext == null && actionSite != null){
				wrapper.setContext(actionSite.getActionContext());
			}
			else{
				wrapper.setContext(actionContext);
			}
			
			return wrapper;
		}
		catch (Exception e)
		{
			SoftException.raise(sLoggerName,"While creating action instance: "+actionName,e);
			return null;
		}
	}
	
	public <T> AbstractSwingContextAction<T> wrap(IContextUpdatableAction action)
	{
		// Wraps an action with no registered configuration, so setup gets an empty map; a
		// ConfigurationException is raised softly and the wrapper is still returned.
		ContextActionWrapper<T> wrapper = new ContextActionWrapper<T>(null, action);
		
		try
		{
			wrapper.setup(new HashMap<String, Object>());
		}
		catch (ConfigurationException e)
		{
			SoftException.raise(sLoggerName,"While creating action instance: "+e.getMessage(),e);
		}
		

		return wrapper;
	}

	public ActionConfiguration getActionSettings(String key)
	{
		if (actionSettingsTable == null || key == null)
			return null;
		return actionSettingsTable.get(key);
	}

	public void putSettings(String key, ActionConfiguration settings)
	{
		if (actionSettingsTable != null)
		{
    		// Overwrites any "id" entry with the key; a repeated key replaces the earlier
    		// configuration, and a null key makes the Hashtable throw NullPointerException.
    		settings.addConfigInfo("id", key);
		    actionSettingsTable.put(key, settings);
		}
	}

	public void removeSettings(String key)
	{
		if (actionSettingsTable != null)
		{
		    actionSettingsTable.remove(key);
		}
	}
	
	public Set <String> getActionNames()
	{
		// The Hashtable key set is a live view, so removing names through it removes
		// registrations.
		return (actionSettingsTable != null ? actionSettingsTable.keySet() : new HashSet<String>());
	}
	
	static {
		// Action sets are registered before contributors run, so each contributor's load sees them
		// already in the table.
		instance().loadActions();
		instance().addActionContributors();
	}
	
	private void addActionContributors() {
		// Scans the same extensions as loadActions but handles only "contributor" elements.
		for ( Extension extension : Extension.getExtensions("com.dornelix.general.ui", "actions") ) {
			for ( Element configElem : extension.getElements() ) {
				if ( configElem.getName().equals("contributor") ) {
					try { 
						IExtensionPointContributor epc = (IExtensionPointContributor) 
							AccessController.doPrivileged(
								Priv.createExecutableExtension(configElem, "class")
							);
						epc.load();
					} catch (Exception e) {
						// A contributor that cannot be created or loaded is logged as severe and
						// the loop goes on with the next element.
						SoftException.raise(sLoggerName, Level.cSevere, "Unable to create function contributor for {0} due to {1}", 
								configElem.getAttribute("class"), e.toString(), e);
					}
				}
			}
		}
	}

	/* register the actions of every "actionset" element of the actions extensions */
	private void loadActions()
	{
	    for ( Extension extension : Extension.getExtensions("com.dornelix.general.ui", "actions") ) {
	    	for ( Element configElem : extension.getElements() ) {
	    		if ( configElem.getName().equals("actionset") ) {
	    			for ( Element actionElem : configElem.getChildElements("action") ) {
	    				ActionConfiguration action = createActionConfiguration(extension, actionElem);
	    				// Null means the action class failed to load, so that action is skipped.
	    				if ( action != null )
	    					this.putSettings((String) action.getConfigInfo().get("id"),action);
	    			}
	    		}
	    	}
	    }
	 }

	/**
	 * The icon named by the element's "icon" attribute, a resource of the element's plug-in.
	 * @throws IllegalArgumentException when the resource is not found
	 * @throws UncheckedIOException when it cannot be read as an image
	 */
	public static Icon createIconFromIconAttribute(final Element element)
	{
		// The supplier defers the resource lookup so that it runs inside the privileged block of
		// createIconFromURLProvider.
		return createIconFromURLProvider(element.getAttribute("icon"), new Supplier<URL>() {
			public URL get() {
				return element.getResourceAttribute("icon");
			}
		});
	}

	/**
	 * Reads the image at the URL the provider gives, with this code's own permissions.
	 * @param name the name of the image, for messages
	 * @throws IllegalArgumentException when the provider gives no URL
	 * @throws UncheckedIOException when the image cannot be read
	 */
	public static Icon createIconFromURLProvider(final String name, final Supplier<URL> provider)
	{
		final URL url = AccessController.doPrivileged(new PrivilegedAction<URL>() {
			public URL run() {
				return provider.get();
			}
		});
		if (url == null)
			throw new IllegalArgumentException("Icon not found: " + name);
		return AccessController.doPrivileged(new PrivilegedAction<Icon>() {
			public Icon run() {
				try
				{
					BufferedImage image = ImageIO.read(url);
					// ImageIO.read returns null when no installed reader accepts the data; turning
					// that into an IOException gives it the same unchecked failure as a read
					// error.
					if (image == null)
						throw new IOException("No image reader for " + url);
					return new ImageIcon(image);
				}
				catch (IOException e)
				{
					throw new UncheckedIOException("Icon not readable: " + name, e);
				}
			}
		});
	}

	/**
	 * Creates the configuration of an action from its extension element
	 * 
	 * @param extension
	 * @param element the action element
	 * @return the configuration, or null if the action class could not be loaded
	 */
	private ActionConfiguration createActionConfiguration(Extension extension, final Element element) {
		ActionConfiguration config = new ActionConfiguration();
		String attribute;
		
		final String className = element.getAttribute("class");
		try
		{
			// Any failure to load the class is logged as severe and makes this method return null,
			// dropping the action.
			Class<?> clazz = AccessController.doPrivileged(new PrivilegedExceptionAction<Class<?>>() {
				public Class<?> run() throws Exception {
                    return element.getClassAttribute("class");
				}
			});
			config.setActionClass(clazz);
		}
		catch (Exception e)
		{
			SoftException.raise(sLoggerName,Level.cSevere,"Action class {0} problem while initiating ActionRegistry",className);
			return null;
		}
		config.setKey(element.getAttribute("id"));
		// Without an "id" attribute the class name becomes the key, so two such elements naming
		// the same class share one registry entry.
		if (config.getKey() == null)
			config.setKey(className);
		Map<String, Object> configInfo = config.getConfigInfo();
				
		configInfo.put("id", config.getKey());
		
		attribute = element.getAttribute("icon");
		if (attribute != null)
		{
			final URL	url =
					AccessController.doPrivileged(
							new PrivilegedAction<URL>() {
								public URL run() {
									return element.getResourceAttribute("icon");
								}
							}
						);
			// A missing or unreadable icon only leaves out the "icon" entry; the action is still
			// registered.
			if (url == null) {
				configInfo.remove("icon");
			} else {
				try
				{
					Icon icon =
						AccessController.doPrivileged(
							new PrivilegedExceptionAction<ImageIcon>() {
								public ImageIcon run() throws Exception {
									return new ImageIcon(ImageIO.read(url));
								}
							}
						);
					configInfo.put("icon", icon);
				}
				catch (Exception e)
				{
					configInfo.remove("icon");
				}
			}
		}
		
		attribute = element.getAttribute("name");
		if (attribute != null)
		{
			StringBuffer buffer = new StringBuffer(attribute);
			// The mnemonic marker is removed from the buffer, and the stripped text is what gets
			// localized; a positive result is kept as the mnemonic.
			int ms = MnemonicUtilities.stripMnemonic(buffer);
			configInfo.put("name",SubxNLS.getString(buffer.toString()));
			if (ms > 0)
				configInfo.put("mnemonic", IntegerCache.get(ms));
		}
		 
		attribute = element.getAttribute("tooltip");
		if (attribute != null)
		{
			configInfo.put("tooltip", SubxNLS.getString(attribute));
		}
			
		attribute = element.getAttribute("contextMenuName");
		if (attribute != null)
		{
			configInfo.put(AbstractSwingContextAction.cContextMenuName, SubxNLS.getString(attribute));
		}
		
		// Stored after the name's mnemonic, so a valid explicit value replaces it; zero or a
		// negative number is ignored, and non-numeric text is logged while any mnemonic from the
		// name remains.
		attribute = element.getAttribute("mnemonic");
		if (attribute != null)
		{
			try
			{
				int key = Integer.parseInt(attribute); 
				if (key > 0)
					configInfo.put("mnemonic", IntegerCache.get(key));
			}
			catch (NumberFormatException e)
			{
				SoftException.raise(sLoggerName,Level.cSevere,e);
			}
		}
		
		// On macOS "osxaccelerator" is preferred and "accelerator" is the fallback; elsewhere only
		// "accelerator" is read.
		attribute = null;
		if (Platform.isOSX())
			attribute = element.getAttribute("osxaccelerator");
		if (attribute == null)
			attribute = element.getAttribute("accelerator");
		if (attribute != null)
		{
			// KeyStroke.getKeyStroke returns null for a string it cannot parse, so the map may
			// hold a null accelerator.
			KeyStroke accelerator = KeyStroke.getKeyStroke(attribute);
			configInfo.put("accelerator", accelerator); 
		}
		
		for ( final Element propertyElement : element.getChildElements("property") ) {
			String name = propertyElement.getAttribute("name");
			String value = propertyElement.getAttribute("value");
			// A property named, for example, "target-class" has its value loaded as a Class; a
			// failed load is logged and leaves that entry out.
			if ( name.endsWith("-class") || name.endsWith("-interface") ) {
				try {
					Class<?> valueClass =
						AccessController.doPrivileged(
								new PrivilegedExceptionAction<Class<?>>() {
									public Class<?> run() throws Exception {
										return propertyElement.getClassAttribute("value");
									}
								}
							);
					configInfo.put(name,valueClass);
				} catch (Exception e) {
					SoftException.raise(sLoggerName,Level.cSevere,e);
				}
			}
			else {
				// Any other property is kept as its raw string value.
				configInfo.put(name,value);
			}
		}
		
		return config;
	}
}
