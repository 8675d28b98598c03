/*
 * Maps canvas object classes to setup panel classes, which are read from "entry" elements of the
 * setupPanels extension point, and creates a new panel for a given object. The map is filled only
 * in createExtensionElement. A lookup walks the object's class hierarchy. An exact map hit is
 * instantiated. If there is no hit, or instantiation fails, each directly declared interface is
 * searched recursively, then the superclass. The walk stops at AbstractCanvasObject or at the end
 * of the chain and returns null if nothing matches.
 */
package com.dornelix.canvas.ui.iapi.widgets;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.AbstractCanvasObject;
import com.dornelix.canvas.ui.iapi.AbstractSetupPanel;
import com.dornelix.framework.Element;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.Map;

/**
 * Maps the given object to the panel that will support its setup(s) 
 * 
 */
@SuppressWarnings("unchecked")
public class CanvasObjectSetupPanelRegistry extends AbstractExtensionRegistry< Class<? extends AbstractSetupPanel<?>> > {
	
	private static final CanvasObjectSetupPanelRegistry cInstance = new CanvasObjectSetupPanelRegistry();
	
	public static <T extends XCanvasObject> AbstractSetupPanel<T> getSetupPanel( T object ) {
		return cInstance.getPanel(object);
	}
	
	/**
	 * Keyed by exact object class; a second entry for the same object class replaces the first,
	 * since put overwrites.
	 */
	protected Map<Class<? extends XCanvasObject>,Class<? extends AbstractSetupPanel<?>>> map = CollectionUtilities.createHashMap();
	
	private CanvasObjectSetupPanelRegistry() {
		initializeExtensions();
	}

	protected String getExtensionPoint() { return "setupPanels"; }
	protected String getNamespace() { return "com.dornelix.canvas.ui"; }
	protected String getElementName() { return "entry"; }

	/**
	 * Elements with any other name yield null and are ignored; a matching element records its
	 * object-to-panel mapping and returns the panel class.
	 */
	protected Class<? extends AbstractSetupPanel<?>> createExtensionElement(Element element) throws Exception {
		if ( element.getName().equals(getElementName()) ) {
			final Class<? extends AbstractSetupPanel<?>> panelClass = lookupClass(element,"panel-class");
			final Class<? extends XCanvasObject> objectClass = lookupClass(element,"object-class");
			map.put(objectClass,panelClass);
			return panelClass;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends XCanvasObject> AbstractSetupPanel<T> getPanel( T object ) {
		return object != null ? getPanel( object, object.getClass() ) : null;
	}

	@SuppressWarnings("unchecked")
	public <T extends XCanvasObject> AbstractSetupPanel<T> getPanel( T object, Class<?> clazz ) {
		// AbstractCanvasObject stops the walk, so nothing at or above it is searched, and a
		// mapping registered for AbstractCanvasObject itself is never returned.
		if ( clazz != null && clazz != AbstractCanvasObject.class ) {
			Class<? extends AbstractSetupPanel<T>> panelClass = 
				(Class<? extends AbstractSetupPanel<T>>) ObjectUtilities.cast(map.get(clazz));
			if ( panelClass != null ) {
				try {
					// Each successful lookup builds a fresh panel through the no-argument
					// constructor; either reflection failure is raised as a warning and the search
					// goes on.
					return panelClass.newInstance();
				}
				catch ( InstantiationException ie ) {
					SoftException.raise(
							"com.dornelix.canvas.ui.CanvasObjectSetupPanel",
							Level.cWarning,
							"Trying to load class: " + panelClass,
							ie );
				}
				catch ( IllegalAccessException ie ) {
					SoftException.raise(
							"com.dornelix.canvas.ui.CanvasObjectSetupPanel",
							Level.cWarning,
							"Trying to load class: " + panelClass,
							ie );
				}
// fall through to check this as a generic object and interfaces
			}
			for (Class<?> iface : clazz.getInterfaces()) {
				final AbstractSetupPanel<T> panel = getPanel(object,iface);
				if ( panel != null ) {
					return panel;
				}
			}
			return getPanel( object, clazz.getSuperclass() );
		}
		return null;
	}

}
