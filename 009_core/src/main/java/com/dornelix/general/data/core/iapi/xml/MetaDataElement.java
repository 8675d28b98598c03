/*
 * Builds and queries a tree of element and attribute names describing an XML document's shape,
 * with each node holding a DataType guessed from the first value it sees. Children keep insertion
 * order and are found by a linear scan by name, while attributes sit in a map keyed by name;
 * addChildNode, putAttribute and parse each add at most one node per name. parse grows a tree from
 * comma-separated slash paths, and findElement walks a slash path back to a node, where an "@"
 * segment selects an attribute and ends the walk. A recursively cleared visited flag and a repeats
 * flag are kept for callers.
 */
package com.dornelix.general.data.core.iapi.xml;

import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.data.core.api.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MetaDataElement extends XMLNode {
	/**
	 * Starts as DataType.String until setNodeValue, setValueType or putAttribute changes it.
	 */
	private DataType valueType;
	protected List<XMLNode> children;
	protected Map<String, XMLNode> attributes;
	protected boolean repeats = false;
	public boolean visited = false;
	protected int initialRow;

	/**
	 * The first token of the first path names the root. Every later path discards its first token
	 * without comparing it, so all paths are assumed to share that root. Empty input leaves root
	 * null.
	 */
	public static MetaDataElement parse(String pathsString) {
		MetaDataElement root = null;
		List<String> paths = StringUtilities.parse(pathsString, ","); //$NON-NLS-1$
		Iterator<String> iter = paths.iterator();
		while(iter.hasNext()) {
			String path = iter.next();
			List<String> pathElements = StringUtilities.parse(path, "/"); //$NON-NLS-1$
			if(root == null) {
				root = new MetaDataElement(pathElements.remove(0)); //leading /
			} else {
				pathElements.remove(0); //leading /
			}
			root.parse(pathElements);
		}
		return root;
	}
	/**
	 * Consumes one segment per level. An "@" segment creates or reuses an attribute and ends the
	 * recursion, so any segments after it are ignored.
	 */
	private void parse(List<String> pathElements) {
		if(pathElements.size() > 0) {
			String elemName = pathElements.remove(0);
			boolean attribute = elemName.startsWith("@"); //$NON-NLS-1$
			MetaDataElement child = null;
			if(attribute) {
				elemName = elemName.substring(1);
				child = getAttributeNode(elemName);
				if(child == null) {
					child = new MetaDataAttribute(elemName);
					attributes.put(elemName, child);
				}
			} else {
				child = getChildNode(elemName);
				if(child == null) {
					child = new MetaDataElement(elemName);
					children.add(child);
				}
				child.parse(pathElements);
			}
		}
	}
	public MetaDataElement(String localName) {
		super(localName);
		valueType = DataType.String;
		children = new ArrayList<XMLNode>();
		attributes = new HashMap<String, XMLNode>();
	}
	public DataType getValueType() {
		return valueType;
	}
	public void setValueType(DataType type) {
		valueType = type;
	}
	/**
	 * The first non-null value wins, and later calls are ignored. For example, setNodeValue("12")
	 * followed by setNodeValue("x") keeps "12", and the type is guessed from "12".
	 */
	public void setNodeValue(String newValue) {
		if(this.value == null) {
			this.value = newValue;
			if(value != null) {
				setValueType(dataTypeForType(null, value));
			}
		}
	}
	/**
	 * A node whose name is already a child is dropped silently, and its parent is not set.
	 */
	public void addChildNode(XMLNode node) {
		MetaDataElement old = this.getChildNode(node.getLocalName());
		if(old == null) {
			node.setParent(this);
			children.add(node);
		}
	}
	public MetaDataElement getChildNode(String inString) {
		int ct = 0;
		while(ct < children.size()) {
			// Every child must be a MetaDataElement, or this cast fails.
			MetaDataElement cn = (MetaDataElement) children.get(ct);
			if(cn.getLocalName().equals(inString)) return cn;
			ct++;
		}                                                         
		return null;
	}
	
	/**
	 * Get a child or an attribute node.
	 * This is mostly just for parsing since attributes can be
	 * interpreted
	 * as children when there is no name ambiguity
	 * @param name
	 * @return
	 */
	protected MetaDataElement getChildOrAttributeNode(String name) {
		// When an attribute and a child share a name, the attribute is returned.
		MetaDataElement ret = this.getAttributeNode(name);
		if(ret == null) {
			ret = this.getChildNode(name);
		}
		return ret;
	}
	public void removeChildeNode(XMLNode node) {
		children.remove(node);
	}
	public List<XMLNode> getChildNodes() {
		// A read-only view; calling add or remove on it throws UnsupportedOperationException, so
		// changes go through addChildNode and removeChildeNode.
		return Collections.unmodifiableList(children);
	}
	public boolean hasChildNodes() {
		if(children.size() > 0)
			return true;
		return false;
	}
	public Map<String, XMLNode> getAttributes() {
		return Collections.unmodifiableMap(attributes);
	}
	public List<XMLNode> getAttributeNodes() {
		// Builds a fresh list in HashMap iteration order, not insertion order, so attribute
		// columns added by addDisplayNodes follow that order.
		List<XMLNode> nodes = new ArrayList<XMLNode>();
		Iterator<String> iter = attributes.keySet().iterator();
		while(iter.hasNext()) {
			nodes.add(attributes.get(iter.next()));
		}
		return nodes;
	}
	public boolean hasAttributes() {
		if(attributes.size() > 0)
			return true;
		return false;
	}

	/**
	 * Adds an attribute with no declared type; the data type is derived from the value.
	 */
	public void putAttribute(String key, String value) {
		putAttribute(key,value,null);
	}
	
	/**
	 * Most complete version.  Type here is the Type of data in the definition, 
	 * and can be used to speed up determining the resulting data type.
	 * @param key
	 * @param value
	 * @param xmlType
	 */
	public void putAttribute(String key, String value, String xmlType) {
		// An existing key keeps its old value and type. The cast relies on the map holding only
		// MetaDataAttribute instances.
		MetaDataAttribute oldAttr = (MetaDataAttribute) attributes.get(key);
		if(oldAttr == null) {
			oldAttr = new MetaDataAttribute(key, value);
			oldAttr.setParent(this);
			oldAttr.setValueType(dataTypeForType(xmlType, value));
			attributes.put(key, oldAttr);
		}
	}
	
	protected static DataType dataTypeForType(String xmlType, String value) {
		// A declared "CDATA" type forces String. Any other value is matched with
		// DataType.getDataTypeForValue, falling back to String when nothing matches.
		if("CDATA".equals(xmlType)) {
			return DataType.String;
		}
		//other things are not formally supported yet
		DataType dt = DataType.getDataTypeForValue(value);
		return (dt != null?dt:DataType.String);
	}
	
	public MetaDataElement getAttributeNode(String inString) {
		return (MetaDataElement) attributes.get(inString);
	}
	public void removeAttribute(String key) {
		attributes.remove(key);
	}
	public int getChildNodeCount() {
		return children.size();
	}
	public int getAttributeCount() {
		return attributes.size();
	}
	public boolean isRepeatsNodes() {
		return repeats;
	}
	public void clearVisited() {
		visited = false;
		clearVisitedChildren();
	}
	public void setRepeatsNodes(boolean in) {
		repeats = in;
	}
	public void clearVisitedChildren() {
		// Recurses through child elements and attributes alike, so the whole subtree under this
		// node is cleared.
		Iterator<XMLNode> iter = children.iterator();
		while(iter.hasNext()) {
			MetaDataElement child = (MetaDataElement) iter.next();
			child.clearVisited();
		}
		Iterator<String> i = attributes.keySet().iterator();
		while(i.hasNext()) {
			MetaDataElement att = (MetaDataElement) attributes.get(i.next());
			att.clearVisited();	
		}
	}
	
	/**
	 * Finds an element based on an List of string based
	 * path.
	 * @param path
	 * @return
	 */
	private MetaDataElement findChildElement(List<String> path) {
		// Consumes the list as it descends, and an empty list resolves to the current node.
		if(path.size() == 0) {
			return this;
		}
		String pathElem = path.remove(0);
		boolean attribute = pathElem.startsWith("@"); //$NON-NLS-1$
		// An attribute segment returns the attribute at once and ignores any segments that follow
		// it.
		if(attribute) {
			pathElem = pathElem.substring(1);
			return this.getAttributeNode(pathElem);
		} else {
			MetaDataElement child = this.getChildNode(pathElem);
			if(child == null)
				return null;
			return child.findChildElement(path);
		}
	}
	
	public MetaDataElement findElement(List<String> path) {
		// Copies the list so the caller's path is not consumed, then drops the first entry before
		// walking from this node.
		path = new ArrayList<String>(path); //so the path I was given isn't changed.
		path.remove(0);
		return findChildElement(path);
	}
	
	public MetaDataElement findElement(String path) {
		// The first token is dropped before the walk begins, so the rest is resolved relative to
		// this node.
		List<String> pathElements = StringUtilities.parse(path, "/"); //$NON-NLS-1$
		pathElements.remove(0); //remove the leading empty
		return findChildElement(pathElements);
	}
}
