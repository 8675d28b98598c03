/*
 * Loads tag-to-class mappings from a properties resource and registers a factory for each mapping
 * it can resolve. load names the resource, and the base class passes its properties to
 * addMappings. For each entry, mapClass translates the class name to a constraint class, and a
 * GenericFactory for that class is registered under the tag. Names mapClass does not know are
 * logged at severe level and skipped.
 */
package com.sytalin.engine.internal;

import com.sytalin.engine.internal.constraint.AnyValueNonConstraint;
import com.sytalin.engine.internal.constraint.CompoundConstraint;
import com.sytalin.engine.internal.constraint.DateConstraint;
import com.sytalin.engine.internal.constraint.DeprecatedListConstraint;
import com.sytalin.engine.internal.constraint.NotEmptyConstraint;
import com.sytalin.engine.internal.constraint.NumberConstraint;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.xml.AbstractOpaqueObjectLoader;

import java.util.Iterator;
import java.util.Properties;

public class OpaqueObjectLoader extends AbstractOpaqueObjectLoader {
	@Override
	public void load() {
		// The path is resolved by the base loader, which calls addMappings with the properties it
		// reads.
		loadXMLClassMapping("com/sytalin/engine/internal/classmapping.properties");
	}

	@Override
	protected void addMappings(Properties props) {
		// Keys and values are cast to String, so a property object of another type ends the loop
		// with a ClassCastException.
		Iterator<Object> iterator = props.keySet().iterator();
		for (; iterator.hasNext();) {
			String key = (String) iterator.next();
			String value = (String) props.get(key);
			Class<? extends IXMLable> clazz = mapClass(value);
			if (clazz != null) {
				// The raw casts let the class-specific factory be registered as a plain IFactory
				// under the tag key.
				registerFactory(key, (IFactory) new GenericFactory((Class) clazz, key));
			} else {
				// The message is logged under the base loader's logger name, not this class's
				// name.
				Logger.getLogger("com.dornelix.general.core.iapi.xml.AbstractOpaqueObjectLoader").log(Level.cSevere, "Unable to map tag " + key + " to class " + value);
			}
		}
	}

	/**
	 * Only the exact names below are recognised; anything else, null included, gives null. For
	 * example "com.sytalin.core.internal.view.input.NumberConstraint$IntegerConstraint" maps to
	 * NumberConstraint.IntegerConstraint. ListConstraint maps to DeprecatedListConstraint.
	 */
	private Class<? extends IXMLable> mapClass(String className) {
		// Most recognised names sit under com.sytalin.core.internal.view.input, one is the fully
		// qualified CompoundConstraint name, and one is the bare name "NotEmptyConstraint".
		// Matching is exact and case-sensitive.
		Class<? extends IXMLable> clazz = null;

		if (className == null) {
			clazz = null;
		} else if (className.equals("com.sytalin.core.internal.view.input.ListConstraint")) {
			clazz = DeprecatedListConstraint.class;
		} else if (className.equals("com.sytalin.core.internal.view.input.NumberConstraint$DecimalConstraint")) {
			clazz = NumberConstraint.DecimalConstraint.class;
		} else if (className.equals("com.sytalin.core.internal.view.input.NumberConstraint$IntegerConstraint")) {
			clazz = NumberConstraint.IntegerConstraint.class;
		} else if (className.equals("com.sytalin.core.internal.view.input.AnyValueNonConstraint")) {
			clazz = AnyValueNonConstraint.class;
		} else if (className.equals("com.sytalin.core.internal.view.input.DateConstraint")) {
			clazz = DateConstraint.class;
		} else if (className.equals("com.sytalin.engine.internal.constraint.CompoundConstraint")) {
			clazz = CompoundConstraint.class;
		} else if (className.equals("NotEmptyConstraint")) {
			clazz = NotEmptyConstraint.class;
		}
		// A null result makes addMappings log the entry and register nothing for it.
		return clazz;
	}

}
