/*
 * Turns a properties table that maps XML tag names to class names into factory registrations. load
 * passes a fixed resource path to the inherited loadXMLClassMapping. addMappings walks each entry,
 * resolves the class name with mapClass and registers a GenericFactory under the tag name. A name
 * that mapClass cannot resolve is logged as severe and skipped, and the remaining entries are
 * still processed.
 */
package com.dornelix.canvas.core.internal;

import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.xml.AbstractOpaqueObjectLoader;

import java.util.Iterator;
import java.util.Properties;

public class OpaqueObjectLoader extends AbstractOpaqueObjectLoader {

	public void load() {
		loadXMLClassMapping("com/dornelix/canvas/core/internal/classmapping.properties");
	}

	protected void addMappings(Properties props) {
		// Properties keys come back in no defined order, so registration order is not fixed. Each
		// key is cast to String, so a non-String key would throw ClassCastException.
		Iterator<Object> it = props.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String className = (String) props.get(key);
			Class cls = mapClass(className);
			// A null result covers both a missing value and an unknown class name. That tag gets
			// no factory.
			if (cls != null) {
				registerFactory(key, new GenericFactory(cls, key));
			} else {
				Logger.getLogger("com.dornelix.general.core.iapi.xml.AbstractOpaqueObjectLoader").log(Level.cSevere, "Unable"
						+ " to map tag " + key + " to class " + className);
			}
		}
	}

	/**
	 * Resolves only exact, fully qualified names from this fixed list of eight. Nested classes use
	 * the binary name with '$', for example "...xml.EndPointAdapter$AnchorPoint". Any other name
	 * returns null, so a new mappable class needs its own branch here.
	 */
	private Class mapClass(String className) {
		if (className == null) {
			return null;
		}
		if (className.equals("com.dornelix.canvas.core.internal.xml.LineDecorationAdapter")) {
			return com.dornelix.canvas.core.internal.xml.LineDecorationAdapter.class;
		}
		if (className.equals("com.dornelix.canvas.core.internal.xml.EndPointAdapter$AnchorPoint")) {
			return com.dornelix.canvas.core.internal.xml.EndPointAdapter.AnchorPoint.class;
		}
		if (className.equals("com.dornelix.canvas.core.internal.Group")) {
			return com.dornelix.canvas.core.internal.Group.class;
		}
		if (className.equals("com.dornelix.canvas.core.internal.Shape")) {
			return com.dornelix.canvas.core.internal.Shape.class;
		}
		if (className.equals("com.dornelix.canvas.core.internal.Line")) {
			return com.dornelix.canvas.core.internal.Line.class;
		}
		if (className.equals("com.dornelix.canvas.core.internal.xml.EndPointAdapter")) {
			return com.dornelix.canvas.core.internal.xml.EndPointAdapter.class;
		}
		if (className.equals("com.dornelix.canvas.core.internal.line.CoordinatePoint")) {
			return com.dornelix.canvas.core.internal.line.CoordinatePoint.class;
		}
		if (className.equals("com.dornelix.canvas.core.iapi.Canvas")) {
			return com.dornelix.canvas.core.iapi.Canvas.class;
		}
		return null;
	}
}
