package com.dornelix.general.ui.iapi.preferences;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.plugin.IExtensionPointContributor;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.ui.api.preferences.IPreferencesPane;
import com.dornelix.general.ui.api.preferences.XPreferencesPaneRegistry;

import java.security.AccessController;

/**
 * PreferencesPaneRegistry holds the tree of preferences panes contributed through
 *  extensions or registered by clients.
 */
public class PreferencesPaneRegistry implements XPreferencesPaneRegistry
{
	static PreferencesNode sRootNode;

	private static final PreferencesPaneRegistry sInstance = new PreferencesPaneRegistry();

	public static PreferencesPaneRegistry getInstance()
	{
		return sInstance;
	}

	/**
	 * Returns the root node of the preferences pane tree
	 * @return The (initialized) root node of the preferences pane tree
	 */
	static public PreferencesNode getRootNode()
	{
		if(sRootNode == null)
		{
			sRootNode = initializeRootNode();
			// sRootNode is already set here, so a contributor calling registerPane adds to this
			// root instead of building another.
			addPreferencePaneContributors();
		}
		return sRootNode;
	}

	private static PreferencesNode initializeRootNode()
	{
		PreferencesNode rootNode = new PreferencesNode("Root Node", null);

		for(Extension extension : Extension.getExtensions("com.dornelix.general.ui.preferencePanes"))
			for(Element element : extension.getElements())
			{
				// Only "pane" elements are read here; "contributor" elements are loaded after the
				// tree is built.
				if(!element.getName().equals("pane"))
					continue;
				try
				{
					String path = element.getAttribute("path");
					String name = element.getAttribute("name");
					String order = element.getAttribute("order");
					IPreferencesPane pane = (IPreferencesPane) AccessController.doPrivileged( Priv.createExecutableExtension(element, "class"));
					// A missing order leaves the pane unordered; a missing name keeps the path
					// segment as its label.
					rootNode.addPane(path, pane, name, order);
				}
				catch(Exception exc)
				{
					// A failing pane is reported and skipped; the other panes still load.
					SoftException.raise("com.dornelix.general.ui.preferences", Level.cSevere, exc.getMessage(), exc); //$NON-NLS-1$
				}
			}

		return rootNode;
	}
	
	private static void addPreferencePaneContributors()
	{
		for(Extension extension : Extension.getExtensions("com.dornelix.general.ui.preferencePanes"))
			for(Element element : extension.getElements())
			{
				if(!element.getName().equals("contributor")) 
					continue;
				try
				{
					IExtensionPointContributor contributor = (IExtensionPointContributor) AccessController.doPrivileged(Priv.createExecutableExtension(element, "class"));
					contributor.load();
				}
				catch(Exception e)
				{
					SoftException.raise("com.dornelix.general.ui.preferences", Level.cSevere, e); //$NON-NLS-1$
				}
			}
	}
	
	/**
	 * Register a preferences pane from a client, without it being referenced as extension in a plugin.
	 * @param path here the path in the tree at which this pane should be placed
	 * @param pane this is an instance of your panel that implements IPreferencesPane
	 * @param name this is the button name which is shown to display this pane in the tree
	 */
	@Override
	public void registerPane(String path, IPreferencesPane pane, String name)
	{
		// Client panes have no order, so they sort by name after ordered siblings.
		getRootNode().addPane(path, pane, name, null);
	}
	
	/**
	 * Remove a pane from the root node, without it being referenced as extension in a plugin.
	 * @param path here the path in the tree at which the pane you want to delete resides
	 */
	@Override
	public boolean unregisterPane(String path)
	{
		// Removing a path also drops every node beneath it.
		return getRootNode().removePane(path);
	}

	private PreferencesPaneRegistry() {}
}
