package com.dornelix.general.ui.iapi.config;

import com.dornelix.framework.Log;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.message.SubxNLS;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.widgets.InspectorCheckBoxMenuItem;
import com.dornelix.general.ui.iapi.widgets.InspectorMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

public class MenuConfiguration extends Configuration implements TreeNode
{
	private static final Log log = Log.of(MenuConfiguration.class);
	/**
	 * Types of configurations that exist
	 */
	protected static final String cSeparator = "separator",  //$NON-NLS-1$
	cMenuItem = "menu-item",  //$NON-NLS-1$
	cCheckMenuItem = "check-menu-item",  //$NON-NLS-1$
	cRadioMenuItem = "radio-menu-item",  //$NON-NLS-1$
	cMenu = "menu";  //$NON-NLS-1$

	// Common

	/**
	 * Type of configuration
	 */
	protected String type;

	// cMenuItem

	/**
	 * Action name
	 */
	protected String actionName;

	/**
	 * Mnemonic
	 */
	protected int mnemonic;

	// cMenu

	// If non-null, the name of the configuration to extend
	protected String extendsConfiguration;

	protected String label;

	/**
	 * The icon shown for the entry where menus are shown as a tree, or null.
	 */
	protected Icon icon;

	/**
	 * Whether a menu starts expanded where menus are shown as a tree.
	 */
	protected boolean expandByDefault;

	/**
	 * Create a menu base
	 * 
	 * @param name name of the menu
	 * @return a menu configuration labelled with its name
	 */
	public static MenuConfiguration createMenuBase (String name)
	{
		// A mnemonic of -1 means none; createComponent only applies values above zero.
		return new MenuConfiguration (cMenu, name, null, -1, name);
	}

	/**
	 * Create a menu separator
	 * 
	 * @param name name of the separator
	 * @return a menu separator configuration
	 */
	public static MenuConfiguration createSeparator (String name)
	{
		return new MenuConfiguration (cSeparator, name, null, -1, null);
	}

	/**
	 * Create a menu item with a check box
	 * 
	 * @param name name of the menu item
	 * @param actionName name of the action to use for the menu item
	 * @return a check menu configuration
	 */
	public static MenuConfiguration createCheckedMenuItem (String name, String actionName)
	{
		return new MenuConfiguration (cCheckMenuItem, name, actionName, -1, null);
	}

	/**
	 * Create a radio button menu item
	 * 
	 * @param name name of the menu item
	 * @param actionName name of the action to use for the menu item
	 * @return a radio menu configuration
	 */
	public static MenuConfiguration createRadioMenuItem (String name, String actionName)
	{
		return new MenuConfiguration (cRadioMenuItem, name, actionName, -1, null);
	}

	/**
	 * Create a menu item
	 * 
	 * @param name name of the menu item
	 * @param actionName name of the action to use for the menu item
	 * @return a menu item configuration
	 */
	public static MenuConfiguration createMenuItem (String name, String actionName)
	{
		return new MenuConfiguration (cMenuItem, name, actionName, -1, null);
	}

	/**
	 * Create a menu item configuration with an explicit type and action
	 * 
	 * @param type type of the menu item configuration
	 * @param name name of the menu item
	 * @param actionName name of the action to use for the menu item
	 * @return
	 */
	public static MenuConfiguration createMenuItem (String type, String name, String actionName)
	{
		return new MenuConfiguration (type, name, actionName, -1, null);
	}

	/**
	 * Create a menu with a name and label, stripping a mnemonic marker from the label
	 * 
	 * @param name menu name
	 * @param label label for the menu
	 * @return a MenuConfiguration for the menu 
	 */
	public static MenuConfiguration createMenu (String name, String label)
	{
		StringBuffer value = new StringBuffer (label);
		// stripMnemonic edits the buffer in place and returns the mnemonic that was found.
		int mnemonic = MnemonicUtilities.stripMnemonic (value);
		return createMenu (name, value.toString (), mnemonic);
	}

	/**
	 * Create a menu item configuration for a menu
	 * 
	 * @param name
	 * @param mnemonic
	 * @param label
	 * @return
	 */
	public static MenuConfiguration createMenu (String name, String label, int mnemonic)
	{
		return new MenuConfiguration (cMenu, name, null, mnemonic, label);
	}

	/**
	 * Construct a menu configuration.  For internal use only.
	 * 
	 * @param type
	 * @param name
	 * @param actionName
	 * @param mnemonic
	 * @param label
	 */
	private MenuConfiguration (String type, String name, String actionName, int mnemonic, String label)
	{
		super (name);

		this.type = type;
		this.mnemonic = mnemonic;
		this.actionName = actionName;
		this.label = label;
	}

	/**
	 * 
	 * @return the menu configuration type
	 */
	public String getType ()
	{
		return type;
	}

	/**
	 * 
	 * @return the action name
	 */
	public String getActionName ()
	{
		return actionName;
	}

	/**
	 * 
	 * @return the menu mnemonic
	 */
	public int getMnemonic ()
	{
		return mnemonic;
	}

	/**
	 * 
	 * @return the extends configuration
	 */
	public String getExtendsConfiguration ()
	{
		return extendsConfiguration;
	}

	/**
	 * Set the extends configuration
	 * 
	 * @param config
	 */
	public void setExtendsConfiguration (String config)
	{
		extendsConfiguration = config;
	}

	/**
	 * 
	 * @return the label
	 */
	public String getLabel ()
	{
		return label;
	}

	/**
	 * Create a component for a given context
	 * 
	 * @param context context for the component
	 * @param contextMenu true if creating a context menu
	 * @return a menu component
	 */
	public JComponent createComponent (IActionContext context, boolean contextMenu)
	{
		return createComponent (context, contextMenu, false);
	}

	/**
	 * Create a component for a given context
	 * 
	 * @param context context for the component
	 * @param contextMenu true if creating a context menu
	 * @param force true to create the component even without an action or menu children
	 * @return a menu component
	 */
	public JComponent createComponent (IActionContext context, boolean contextMenu, boolean force)
	{		
		JComponent component;

		if (MenuConfiguration.cMenuItem.equals (type) || MenuConfiguration.cCheckMenuItem.equals (type) || MenuConfiguration.cRadioMenuItem.equals (type))
		{			
			AbstractSwingContextAction<Void> action = ActionRegistry.instance().getAction (actionName, context);			
			JMenuItem menuItem = null;

			// Without an action and without force, the error is logged and null is returned, so
			// the item is left out. With force, an item is built with a null action.
			if (action == null && !force)
			{
				log.error("Could not find action for id: {0} - Missing ", actionName);
			}
			else
			{
				// menu items show no icon on OS X
				if (action != null && Platform.isOSX())
					action.setIcon(null);
				
				if (MenuConfiguration.cMenuItem.equals (type))
					menuItem = new InspectorMenuItem (action);
				else if (MenuConfiguration.cCheckMenuItem.equals (type) || MenuConfiguration.cRadioMenuItem.equals (type))
					menuItem = new InspectorCheckBoxMenuItem (action);
				// The context-menu-name text replaces the normal text only when building a context
				// menu.
				if (action != null && contextMenu && action.getValue ("context-menu-name") != null)
					menuItem.setText ((String) action.getValue ("context-menu-name"));
				menuItem.setName (name);
			}
			component = menuItem;

		}
		else if (MenuConfiguration.cMenu.equals (type))
		{
			JMenu menu = new JMenu (SubxNLS.getString (label));
			if (mnemonic > 0)
				menu.setMnemonic (mnemonic);

			addChildren (menu, context, contextMenu);
			menu.setName (name);
			// A menu that ends up with no children is dropped unless forced, so a menu whose
			// actions are all missing disappears.
			if (menu.getMenuComponentCount () <= 0 && !force)
			{
				return null;
			}
			else
				component = menu;
		}
		else
		{
			// Any type other than the item and menu types becomes a separator.
			JPopupMenu.Separator separator = new JPopupMenu.Separator ();
			separator.setName (name);
			component = separator;
		}

		return component;
	}

	protected void addChildren (JComponent menu, IActionContext context, boolean contextMenu)
	{
		// do not add a separator before any other component has been added
		boolean previousSeparator = true;
		
		// Extends
		if (extendsConfiguration != null)
		{
			// The extended configuration's children are added before this configuration's own
			// children.
			MenuConfiguration config = MenuManager.instance ().getConfiguration (extendsConfiguration);
			if (config != null)
			{
				config.addChildren (menu, context, contextMenu);
				previousSeparator = false;
			}
		}

		// Children
		if (elements != null)
		{
			Iterator it = elements.iterator ();
			while (it.hasNext ())
			{
				// Every child must be a MenuConfiguration, or this cast throws.
				MenuConfiguration element = (MenuConfiguration) it.next ();
				JComponent comp = element.createComponent (context, contextMenu);
				if (comp != null &&
					!(comp instanceof JPopupMenu.Separator && previousSeparator))
				{
					menu.add (comp);
					previousSeparator = false;
				}
			}

		}
	}

	public String toString ()
	{
		return type + ":" + name;  //$NON-NLS-1$
	}

	public void configureComponent (JComponent menu, IActionContext context, boolean contextMenu)
	{
		if (getName () != null)
			menu.setName (getName ());
		addChildren (menu, context, contextMenu);
	}

	public String getName ()
	{
		return name;
	}

	public void setName (String name)
	{
		this.name = name;
	}

	public static MenuConfiguration createConfiguration (String type,
			String name,
			Map<String, Object> properties)
	{
		String menuName = name;
		String actionName = (String) properties.get ("action-name");  //$NON-NLS-1$
		String label = (String) properties.get ("label");  //$NON-NLS-1$
		String mnemonicString = (String) properties.get ("mnemonic");  //$NON-NLS-1$
		int mnemonic = -1;
		// A mnemonic that is not numeric makes parseInt throw NumberFormatException.
		if (mnemonicString != null)
			mnemonic = Integer.parseInt (mnemonicString);
		return new MenuConfiguration (type, menuName, actionName, mnemonic, label);
	}

	@Override
	protected String getDescription ()
	{
		String desc = name + " <" + type + ">";  //$NON-NLS-1$//$NON-NLS-2$
		if (extendsConfiguration != null)
			desc += " extends " + extendsConfiguration;  //$NON-NLS-1$
		if (actionName != null)
			desc += " action=" + actionName;  //$NON-NLS-1$
		return desc;
	}

	@Override
	public boolean putConfiguration (Configuration newConfig2, String position, boolean insertAtExtensionPoint)
	{
		MenuConfiguration newConfig = (MenuConfiguration)newConfig2;
		// An existing child with the same name, matched ignoring case, is replaced rather than
		// duplicated. The insertAtExtensionPoint flag only matters when there is no such child.
		MenuConfiguration currentConfig = getElement(newConfig.getName());
		if (currentConfig == null)
			return super.putConfiguration (newConfig, position, insertAtExtensionPoint);

		int insertionIndex = getInsertionIndex (position);

		// On a type mismatch the problem is logged and the new configuration still replaces the
		// old one, without merging.
		if (!Objects.equals (currentConfig.type, newConfig.type))
			Logger.getLogger("com.dornelix.general.ui").log(Level.cSevere, Messages.getString("MenuConfiguration0"),currentConfig.getName(),currentConfig.type,newConfig.type);  //$NON-NLS-1$
		else
		{
			// Check values that might have been overridden
			if (newConfig.actionName == null)
				newConfig.actionName = currentConfig.actionName;
			// A negative mnemonic inherits the old one. The label is never inherited.
			if (newConfig.mnemonic < 0)
				newConfig.mnemonic = currentConfig.mnemonic;
			if (newConfig.extendsConfiguration == null)
				newConfig.extendsConfiguration = currentConfig.extendsConfiguration;

			// Build the resulting configurations elements by
			// starting with the elements of the existing config
			if (currentConfig.elements != null)
			{

				if (newConfig.elements == null)
					newConfig.elements = new ArrayList ();

				// The new configuration's own children come first, followed by all of the old
				// ones.
				newConfig.elements.addAll (currentConfig.elements);
				for (Configuration child : currentConfig.elements)
					child.parent = newConfig;
			}
			if (newConfig.icon == null)
				newConfig.icon = currentConfig.icon;
			newConfig.expandByDefault |= currentConfig.expandByDefault;

		}

		newConfig.parent = this;
		int currentIndex = elements.indexOf (currentConfig);
		// An end position such as "last" keeps the existing slot. The insertion index was computed
		// before the removal, so every index after currentIndex shifts down by one once the old
		// entry is removed.
		if (insertionIndex == this.elementCount () || insertionIndex == currentIndex)
			elements.set (currentIndex, newConfig);
		else
		{
			// Remove the old one and insert it at the new spot
			elements.remove (currentIndex);
			if (insertionIndex > currentIndex)
				insertionIndex--;
			elements.add (insertionIndex, newConfig);
		}

		return true;
	}

	/**
	 * This narrows the return type; the cast fails if a child that is not a MenuConfiguration was
	 * added.
	 */
	public MenuConfiguration getElement (int index)
	{
		return (MenuConfiguration)super.getElement(index);
	}

	public MenuConfiguration getElement (String name)
	{
		return (MenuConfiguration)super.getElement(name);
	}

	public Icon getIcon ()
	{
		return icon;
	}

	public void setIcon (Icon icon)
	{
		this.icon = icon;
	}

	public boolean isExpandByDefault ()
	{
		return expandByDefault;
	}

	public void setExpandByDefault (boolean expand)
	{
		expandByDefault = expand;
	}

	public boolean isCheckbox ()
	{
		return cCheckMenuItem.equals (type);
	}

	// TreeNode: menus are inner nodes, the other entries leaves.

	public MenuConfiguration getChildAt (int childIndex)
	{
		return getElement (childIndex);
	}

	public int getChildCount ()
	{
		return elementCount ();
	}

	public TreeNode getParent ()
	{
		return parent instanceof TreeNode ? (TreeNode) parent : null;
	}

	public int getIndex (TreeNode node)
	{
		return elements == null ? -1 : elements.indexOf (node);
	}

	public boolean getAllowsChildren ()
	{
		return cMenu.equals (type);
	}

	public boolean isLeaf ()
	{
		return !getAllowsChildren ();
	}

	public Enumeration<? extends TreeNode> children ()
	{
		List<TreeNode> children = new ArrayList<TreeNode> ();
		for (int i = 0; i < elementCount (); i++)
			children.add (getElement (i));
		return Collections.enumeration (children);
	}
}
