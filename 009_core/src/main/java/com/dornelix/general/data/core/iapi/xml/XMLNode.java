/*
 * Base of the metadata tree: each node holds a name, a value and a parent link, and builds paths
 * by walking up to the root. getPath joins names with "/", starting at the root with no leading
 * slash, and puts getPrefix before each name; for example, root "r", child "a" and attribute "id"
 * give "r/a/@id". getPathToRoot returns the nodes root first. Subclasses supply the storage for
 * children and attributes.
 */
package com.dornelix.general.data.core.iapi.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class XMLNode {
	protected XMLNode parent;
	protected String name;
	protected String value;
	public XMLNode(String localName) {
		this(localName, null);
	}
	public XMLNode(String inLocalName, String inValue) {
		name = inLocalName;
		// Calls the overridable setNodeValue during construction, before any subclass fields are
		// assigned, so overrides must not rely on them.
		setNodeValue(inValue);
	}
	public XMLNode getParent() {
		return parent;
	}
	public void setParent(XMLNode parent) {
		this.parent = parent;
	}
	public String getNodeValue() {
		return value;
	}
	public void setNodeValue(String newValue) {
		this.value = newValue;
	}
	public String getLocalName() {
		return name;
	}
	public String getPath() {
		StringBuffer buf = new StringBuffer();
		getPath(buf);
		return buf.toString();
	}
	protected void getPath(StringBuffer fillIn) {
		if(parent != null) {
			parent.getPath(fillIn);
			fillIn.append("/"); //$NON-NLS-1$
		}
		fillIn.append(getPrefix());
		fillIn.append(name);
	}
	protected String getPrefix() {
		return ""; //$NON-NLS-1$
	}
	public abstract void addChildNode(XMLNode node);
	public abstract void removeChildeNode(XMLNode node);
	public abstract List<XMLNode> getChildNodes();
	public abstract boolean hasChildNodes();
	public abstract Map<String, XMLNode> getAttributes();
	public abstract boolean hasAttributes();
	public abstract void putAttribute(String key, String value);
	public abstract void removeAttribute(String key);
	/** Tree methods*/
	public Object[] getPathToRoot() {
		List<XMLNode> path = new ArrayList<XMLNode>();
		fillPath(path);
		return path.toArray();
	}
	protected void fillPath(List<XMLNode> path) {
		// Inserting at index 0 as the recursion climbs leaves the root first and this node last.
		path.add(0, this);
		if(parent != null) {
			parent.fillPath(path);
		}
	}
}
