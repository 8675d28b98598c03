/*
 * Reads a node element as a Group when its attributes contain "group" as a key or a value, and as
 * an Item otherwise. The base reader then creates the object.
 */
package com.sytalin.engine.iapi.xml;

import com.sytalin.engine.internal.category.Group;
import com.sytalin.engine.internal.category.Item;
import com.dornelix.general.core.iapi.xml.XMLObjectReader;

import java.util.Hashtable;

public class NodeXMLReader extends XMLObjectReader.ClassObjectReader {
	public NodeXMLReader() {
		super(null, true);
	}

	@Override
	public void begin(Hashtable<String, Object> attributes) {
		// Null attributes give Item. containsValue lets the factory-id="group" pair written by
		// NodeXMLWriter select Group.
		if (attributes != null && (attributes.containsKey("group") || attributes.containsValue("group")))
			createObjectClass = Group.class;
		else
			createObjectClass = Item.class;
		super.begin(attributes);
	}
}
