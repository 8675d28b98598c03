/*
 * Represents an XML attribute as a leaf of the metadata tree: adding a child or an attribute
 * throws, both removals do nothing, and its path segment is "@" followed by its name.
 */
package com.dornelix.general.data.core.iapi.xml;

public class MetaDataAttribute extends MetaDataElement {

	public MetaDataAttribute(String localName) {
		super(localName);
	}
	public MetaDataAttribute(String localName, String value) {
		super(localName);
		setNodeValue(value);
	}
	public void addChildNode(XMLNode node) {
		throw new RuntimeException("Cannot add child to an attribute"); //$NON-NLS-1$
	}

	public void putAttribute(String key, String value) {
		throw new RuntimeException("Attribute nodes do not have attributes"); //$NON-NLS-1$
	}
	public void removeAttribute(String key) {
	}
	public void removeChildeNode(XMLNode node) {
	}

	protected String getPrefix() {
		return "@"; //$NON-NLS-1$
	}
}
