/*
 * Writes node elements with a factory-id attribute: "group" for Group objects and "item" for
 * anything else. NodeXMLReader uses this attribute to choose the class when reading.
 */
package com.sytalin.engine.iapi.xml;

import com.sytalin.engine.internal.category.Group;
import com.dornelix.general.core.iapi.xml.XMLObjectWriter;

import java.util.HashMap;
import java.util.Map;

public class NodeXMLWriter extends XMLObjectWriter {
	public NodeXMLWriter() {
		super(true);
	}

	@Override
	public void begin() {
		super.begin();
	}

	@Override
	public Map<String, Object> getAttributes() {
		Map<String, Object> attributes = super.getAttributes();
		// The base class may return no attributes; a new map sized for the single entry is used
		// then.
		if (attributes == null)
			attributes = new HashMap<String, Object>(1);
		// put replaces any factory-id the base class already supplied.
		if (object instanceof Group)
			attributes.put("factory-id", "group");
		else
			attributes.put("factory-id", "item");
		return attributes;
	}

}
