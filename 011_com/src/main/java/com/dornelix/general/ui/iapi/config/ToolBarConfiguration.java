/*
 * Describes one toolbar entry, or a whole toolbar, as a node of the Configuration tree and turns
 * it into Swing widgets. A node is filled either from an extension element by setup or from a
 * parameter map by createConfiguration. Its type, one of the c* constants, decides which fields
 * are read and which widget addToToolBar adds. A "toolbar" node adds its children in order, and
 * "menu" nodes take their popup items from MenuManager by menuName. Putting an element whose name
 * already exists merges it with the old one instead of adding a duplicate. Types are compared with
 * ==, so type must be interned.
 */
package com.dornelix.general.ui.iapi.config;

import com.dornelix.framework.Element;
import com.dornelix.general.core.iapi.ExtensionPointUtilities;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.message.SubxNLS;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.IContextConfigurable;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarButton;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarPulldownButton;
import com.dornelix.general.ui.iapi.widgets.ToolbarComboBox;
import com.dornelix.general.ui.iapi.widgets.ValueConverters;

import java.awt.Dimension;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ToolBarConfiguration extends Configuration {
		
	/** Loggable notifications */
	private static final Logger sLogger = Logger.getLogger("com.dornelix.general.ui");
	
	/** Toolbar element: a button for an action */
	public static final String cButton = "button";
	/** Toolbar element: pulldown button to display menu */
	public static final String cMenu = "menu";
	/** Toolbar element: an editable combo box for an action */
	public static final String cComboBox = "combo-box";	
	/** Toolbar element: a separator */
	public static final String cSeparator = "separator";
	/** Toolbar element: an instance of the specified component */
	public static final String cCustom = "custom";
	/** Toolbar base element: a set of toolbar elements */
	public static final String cToolbar = "toolbar";
	/** Toolbar element: a padding-space to be dropped in flow */
	public static final String cPadding = "padding";
	
	/** Type of toolbar element */
	String type = null;
	/** Name of action (if any) associated with this element */
	String actionName = null;
	/**
	 * MenuManager path of the menu that a pulldown button shows.
	 */
	String menuName = null;
	/**
	 * Label of a pulldown button; when there is no action it is looked up through SubxNLS and used
	 * as the button text.
	 */
	String label = null;
	String tooltip = null;
	/** Class (if any) to be instantiated for this element */
	Class<? extends JComponent> clazz = null;
	/** Configuration for this element */
	Map<String,Object> config = null;
	/** Icon (if any) for this element */
	Icon icon = null;
	/** Size of combo or padding */
	int size = 0;
	/**
	 * Whether a combo box accepts typed input; any given "editable" value other than "true" turns
	 * it off.
	 */
	boolean editable = true;
	
	/**
	 * Return the base toolbar configuration.
	 * @param name - the name of the configuration
	 * @return the base toolbar configuration
	 */
	public static ToolBarConfiguration createBaseToolbarConfiguration(String name) {
		// The "toolbar" type makes addToToolBar add this node's children instead of a widget of
		// its own.
		return new ToolBarConfiguration(name,cToolbar);
	}
	
	/**
	 * Constructor.
	 * @param name - the name of the configuration
	 */
	public ToolBarConfiguration(String name) {
		// A node made without a type is a button.
		this(name,cButton);
	}
	
	/**
	 * Constructor.
	 * @param name - the name of the configuration
	 * @param type - the type of the configuration
	 */
	public ToolBarConfiguration(String name, String type){
		// type must be interned, for example one of the constants, or none of the == checks in
		// addToToolBar will match.
		super(name);
		this.type = type;
	}
	
	/**
	 * Set the name of the action (if any) associated
	 * with this element
	 * @param anAction - the name of the action
	 */
	public void setAction(String anAction){
		actionName = anAction;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
        
    /**
     * Set the size of or combo.
     * @param aSize - the size of the combo.
     */
    public void setSize(int aSize){
        size = aSize;
    }
    
	/**
	 * Loads the image from element's resources inside a privileged block. A null name keeps the
	 * current icon, and a load failure is reported through SoftException and also leaves it
	 * unchanged.
	 */
	public void setIcon(final String iconName, final Element element) {
		if (iconName != null) {
			try {
				icon = AccessController.doPrivileged(
		    			new PrivilegedExceptionAction<ImageIcon>(){
							@Override
							public ImageIcon run()
									throws Exception {
								return new ImageIcon(ImageIO.read(element.getResource(iconName)));
							}
		    			}
		    	);
			} catch (Exception e) {
				SoftException.raise(e);
			}
		}
	}

	public void setEditable(boolean aEditable) {
		editable = aEditable;
	}
	
	/**
	 * Configure the element from the specified configuration
	 * element
	 * @param toolbarElement - the toolbar configuration element.
	 * @throws ConfigurationException 
	 */
	void setup(final Element toolbarElement) throws ConfigurationException {
		// Interned so the == checks here and in addToToolBar match; an unknown element name falls
		// through every branch, so only the type is set.
		type = toolbarElement.getName().intern();
		if (type == cButton) {
			actionName = toolbarElement.getAttribute("action-name");
		} else if (type == cMenu) {
			actionName = toolbarElement.getAttribute("action-name");
			menuName = toolbarElement.getAttribute("menu-name");
			label = toolbarElement.getAttribute("label");
			tooltip = toolbarElement.getAttribute("tooltip");
			final String iconName = toolbarElement.getAttribute("icon");
			if (iconName != null) {
				try {
					icon = AccessController.doPrivileged(
			    			new PrivilegedExceptionAction<ImageIcon>(){
								@Override
								public ImageIcon run()
										throws Exception {
									return new ImageIcon(ImageIO.read(toolbarElement.getResource(iconName)));
								}
			    			}
			    	);
				} catch (Exception e) {
					SoftException.raise(e);
				}
			}
			// A menu entry needs something to show: an action name, a label, or an icon that
			// loaded; otherwise setup fails.
			if (actionName == null && label == null && icon == null) {
				throw new ConfigurationException("Either the label or action-name attributes must be set on a menu element");
			}
		} else if (type == cComboBox) {
			actionName = toolbarElement.getAttribute("action-name");
			// A missing width is stored as -1, which putConfiguration also treats as "no size
			// given" when merging.
			String widthString = toolbarElement.getAttribute("width");
			if (widthString != null)
				size = Integer.parseInt(widthString);
			else
				size = -1;
			String editableString = toolbarElement.getAttribute("editable");
			if (editableString != null)
			   editable = editableString.equals("true") ? true : false;
		} else if (type == cSeparator) {
			// no data
		} else if (type == cPadding) {
			// Padding needs a numeric size attribute; a missing or invalid value makes parseInt
			// throw NumberFormatException.
			size  = Integer.parseInt(toolbarElement.getAttribute("size"));
		} else if (type == cCustom) {
			// the component class comes from the class attribute, its configuration
			// from the child elements
			try {
				// Any failure to resolve the class is rethrown as ConfigurationException, so an
				// unusable custom element stops setup.
				clazz = (Class) AccessController.doPrivileged(Priv.getClassAttribute(toolbarElement,"class"));
			} catch (Exception e) {
				throw new ConfigurationException("Missing required class attribute", e);
			}
			// The child elements become the map handed to the component. A resource name under
			// "icon" is replaced by the loaded Icon, or removed if loading fails, so the component
			// never sees the raw name.
			config = ExtensionPointUtilities.getConfigMap(toolbarElement.getChildElements());
			final String iconName = (String)config.get("icon");
			if (iconName != null) {
				try {
					icon = AccessController.doPrivileged(
			    			new PrivilegedExceptionAction<ImageIcon>(){
								@Override
								public ImageIcon run()
										throws Exception {
									return new ImageIcon(ImageIO.read(toolbarElement.getResource(iconName)));
								}
			    			}
			    	);
					config.put("icon", icon);
				} catch (Exception e) {
					SoftException.raise(e);
					config.remove("icon");
				}
			}
		}
	}
	
	/**
	 * Add this toolbar element to the specified JToolbar
	 * @param component - the target toolbar
	 * @return the component
	 */
	public JToolBar addToToolBar(JToolBar component, IActionContext context) {
		// The action is looked up for the given context, and its mnemonic is cleared before any
		// widget is built from it.
		AbstractSwingContextAction<Object> action = null;
		if (actionName!=null) {
			action = ActionRegistry.instance().getAction(actionName,context);
			if (action!=null) {
				action.putValue(Action.MNEMONIC_KEY, null);
			}
		}
		// Buttons and combo boxes are added only when the action resolves; otherwise the entry
		// produces nothing. Widget names fall back from the node name to the action name.
		if (type == cButton) {
			if (action!=null) {
				InspectorToolBarButton button = new InspectorToolBarButton(action);
				button.setName(name!=null?name:actionName);
				component.add(button);
			}
		} else if (type == cMenu) {
			// The popup is filled first, and the pulldown is added only if it has an action or at
			// least one popup item; an unknown menuName with no action adds nothing.
			JPopupMenu popupMenu = new JPopupMenu();
			MenuManager.instance().populateContextMenu(popupMenu, menuName, context);
			if (action!=null || popupMenu.getComponentCount() > 0) {
				InspectorToolBarPulldownButton button = new InspectorToolBarPulldownButton(action, popupMenu);
				// With an action, the button takes its text from the action; otherwise the
				// localized label is used.
				if (action == null) {
					button.setText(SubxNLS.getString(label));
				}
				button.setName(label != null ? label : actionName);
				if (icon != null) {
					button.setIcon(icon);
				}
				if (tooltip != null) {
					button.setToolTipText(tooltip);
				}
				component.add(button);
			}
		} else if (type == cComboBox) {
			if (action!=null) {
				ToolbarComboBox<Object> combobox = new ToolbarComboBox<Object>(action,size);
				combobox.setName(name!=null?name:actionName);
				combobox.setValueConverter(ValueConverters.getObjectConverter());
				combobox.setEditable(editable);
				component.add(combobox);
			}
		} else if (type == cSeparator) {
		    JToolBar.Separator s = new JToolBar.Separator();
		    // The separator line runs across the bar: vertical in a horizontal toolbar, horizontal
		    // otherwise.
		    if (component.getOrientation() == JToolBar.HORIZONTAL){
		        s.setOrientation(SwingConstants.VERTICAL);
		    }else{
		        s.setOrientation(SwingConstants.HORIZONTAL);
		    }
		    s.setName(name);
			component.add(s);
		} else if (type == cPadding) {
			// A fixed gap that is size pixels wide and 2 pixels high.
			component.add(Box.createRigidArea(new Dimension(size,2)));
		} else if (type == cCustom) {
			// newInstance needs an accessible no-argument constructor. Any failure while creating
			// or configuring the component is logged as a warning with the class name, and the
			// entry is left out.
			try {
				JComponent customComponent = clazz.newInstance();
                if (customComponent instanceof IContextConfigurable){ 
                    ((IContextConfigurable)customComponent).configure(config, context);
                }
                customComponent.setName(name);
   				component.add(customComponent);
			} catch (Throwable e) {
				sLogger.log(Level.cWarning,Messages.getString("ToolBarConfiguration2"),clazz != null ? clazz.getName() : null,e);
			}
		} else if (type == cToolbar && elements!=null) {
			for (Iterator<Configuration> iter=elements.iterator(); iter.hasNext();) {
				((ToolBarConfiguration)iter.next()).addToToolBar(component, context);
			}
		}
		return component;
	}
	
	/**
	 * menuName is set to name for every type, so a pulldown built this way shows the MenuManager
	 * menu whose path equals its own name.
	 */
	public static ToolBarConfiguration createConfiguration(String configType, String name, Map<String,Object> params) {
		String actionName = (String)params.get("action-name");
		configType = configType.intern();				
		ToolBarConfiguration element = new ToolBarConfiguration(name,configType);
		element.actionName = actionName;
		element.menuName = name;

		if (configType == cButton) {
		} else if (configType == cMenu) {
			element.icon = (Icon)params.get("icon");
			element.label = (String)params.get("label");
		} else if (configType == cComboBox) {
			// As in setup, a missing width is stored as -1, the marker for "no size" when merging.
			String widthString = (String)params.get("width");
			if (widthString != null)
				element.size = Integer.parseInt(widthString);
			else
				element.size = -1;
			String editableString = (String)params.get("editable");
			if (editableString != null)
			   element.editable = editableString.equals("true") ? true : false;
		} else if (configType == cSeparator) {
		} else if (configType == cPadding) {
			// "size" must hold a numeric String; if it is missing, parseInt throws.
			element.size  = Integer.parseInt((String)params.get("size"));
		} else if (configType == cCustom) {
			// Here "class" must already be a Class object, not a class name.
			element.clazz = (Class)params.get("class");
		}
		
		return element;
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public boolean putConfiguration(Configuration element, String position,
			boolean substitute) {
		// A name not yet present is added by the superclass at the given position.
		ToolBarConfiguration current = (ToolBarConfiguration)getElement(element.getName());
		if (current==null) {
			return super.putConfiguration(element, position, substitute);
		}
		
		ToolBarConfiguration newElement = (ToolBarConfiguration)element;
		// If the types differ, a warning is logged and the new element still replaces the old one
		// unmerged. Otherwise, each setting missing from the new element is taken from the old
		// one, with size counted as missing only when it is -1. For example, a button "save" with
		// action doSave that is put again without an action keeps doSave.
		if (newElement.type != current.type) {
			sLogger.log(Level.cWarning,Messages.getString("ToolBarConfiguration3"),current.getName(),current.type,newElement.type);
		} else {
			// merge the property values
			if (newElement.actionName==null) newElement.actionName = current.actionName;
			if (newElement.menuName==null) newElement.menuName = current.menuName;
			if (newElement.label==null) newElement.label = current.label;
			if (newElement.clazz==null) newElement.clazz = current.clazz;
			if (newElement.config==null) newElement.config = current.config;
			if (newElement.icon==null) newElement.icon = current.icon;
			if (newElement.size==-1) newElement.size = current.size;
			// The old element's children are appended after the new element's own children.
			if (current.elements!=null) {
				if (newElement.elements==null) newElement.elements = new ArrayList<Configuration>();
				newElement.elements.addAll(current.elements);
			}
		}
		// The new element takes the old one's slot; position and substitute are not used on this
		// path, and it returns true.
		elements.set(elements.indexOf(current), newElement);
		return true;
	}

	@Override
	protected String getDescription() {
		// For example "save <button>action=doSave", with no space before "action="; that part is
		// left out when there is no action.
		return name+" <"+type+">"+(actionName!=null?("action="+actionName):"");
	}

}
