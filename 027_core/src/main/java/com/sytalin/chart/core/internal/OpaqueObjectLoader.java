package com.sytalin.chart.core.internal;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.xml.AbstractOpaqueObjectLoader;

import java.util.Iterator;
import java.util.Properties;

/**
 * Loads the mapping of tag ids to class names
 */

public class OpaqueObjectLoader extends AbstractOpaqueObjectLoader {

	/**
	 * Loads the ID-to-Class mapping data from the classmapping.properties file
	 */

	public void load() {
		// The resource path is resolved from the classpath root.
		loadXMLClassMapping("com/sytalin/chart/core/internal/classmapping.properties");
	}

	/**
	 * Post-process mapping data
	 * @param properties input class mapping data
	 */

	protected void addMappings(Properties properties) {
		Iterator iterator = properties.keySet().iterator();

		while (iterator.hasNext()) {
			String idString = (String) iterator.next();
			// Each key is a tag id and its value is the class name to create for that tag.
			String className = (String) properties.get(idString);
			Class<? extends IXMLable> mappedClass = mapClass(className);

			// An unmappable entry is logged as severe and skipped. The remaining entries still
			// load.
			if (mappedClass != null)
				registerFactory(idString, (IFactory) new GenericFactory((Class) mappedClass, idString));
			else
				Logger.getLogger("com.dornelix.general.core.iapi.xml.AbstractOpaqueObjectLoader").log(Level.cSevere, "Unable to map tag " + idString + " to class " + className);
		}
	}

	/**
	 * Map the class name
	 * @param className input class name
	 * @return Class mapped to the name (if found)
	 */

	private Class<? extends IXMLable> mapClass(String className) {
		// Only Line and Fill are accepted. Any other name, or a missing one, yields null and is
		// logged by the caller.
		if (className == null)
			return null;

		if (className.equals("com.sytalin.chart.core.internal.Line"))
			return (Class<? extends IXMLable>) (Class) Line.class;

		if (className.equals("com.sytalin.chart.core.internal.Fill"))
			return Fill.class;

		return null;
	}
}
