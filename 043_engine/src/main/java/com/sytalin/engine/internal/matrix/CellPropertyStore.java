/*
 * Holds one cell's properties in an XAnonymousPropertyStore and saves it to XML under a single
 * "properties" tag. Reading older files maps a deprecated tag of the same name onto the current
 * one. Cloning copies the inner store inside a begin and end of XCloneContext.
 */
package com.sytalin.engine.internal.matrix;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.property.IHasProperties;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.property.DeprecatedPropertyStoreTag;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CellPropertyStore implements IHasProperties, SubxPublicCloneable, IXMLable, IHasDeprecatedTags {

	public CellPropertyStore() {
		this(null);
	}

	public CellPropertyStore(Matrix iTable) {
	}

	private XAnonymousPropertyStore store = XAnonymousPropertyStore.cFactory.create();

	public <T> T get(XAnonymousProperty<T> key) {
		// The cast uses the key's value class, so a stored value of the wrong type throws
		// ClassCastException.
		return key.getValueClass().cast(store.get(key));
	}

	protected <T> void set(XAnonymousProperty<T> iKey, T iValue) {
		store.set(iKey, iValue);
	}

	public Set<XAnonymousProperty<?>> getKeys() {
		return store.getKeys();
	}

	public boolean hasProperties() {
		if (store.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean containsArchivableProperties() {
		return store.containsArchivableProperties();
	}

	public int size() {
		return store.size();
	}

	public void copyAllPropertiesFrom(IHasProperties iSource) {
		store.copyAllPropertiesFrom(iSource);
	}

	/**
	 * Tags are compared by identity in getXMLTagValue and setXMLTagValue, so callers must pass
	 * this exact instance.
	 */
	static private final XMLTag sPropertyStoreTag = XAnonymousPropertyStore.cFactory.createTag("properties");

	public List<XMLTag> getXMLTags() {
		List<XMLTag> list = new ArrayList<XMLTag>();
		list.add(sPropertyStoreTag);
		return list;
	}

	public Object getXMLTagValue(XMLTag iTag) {
		if (iTag == sPropertyStoreTag) {
			return store;
		} else {
			throw new InvalidTagException(this, iTag);
		}
	}

	public void setXMLTagValue(XMLTag iTag, Object iValue) {
		if (iTag == sPropertyStoreTag) {
			// A null value leaves the existing store in place.
			if (iValue != null) {
				store = (XAnonymousPropertyStore) iValue;
			}
		} else {
			throw new InvalidTagException(this, iTag);
		}
	}

	static private final XMLTag sPropertiesTag = new DeprecatedPropertyStoreTag("properties").deprecate();

	/**
	 * The deprecated tag is offered only when the context's tag version is below 3000 and the name
	 * matches; resolveNameForTag then maps it to the current tag's name.
	 */
	public XMLTag findDeprecatedTag(String iLocalName) {
		XMLContext context = XMLContext.getCurrentContext();
		int version = context.getTagVersion();
		if (version < 3000 && sPropertiesTag.getName().equals(iLocalName)) {
			return sPropertiesTag;
		} else {
			return null;
		}
	}

	public String resolveNameForTag(XMLTag iTag, Object iRootObject) {
		if (iTag == sPropertiesTag) {
			return sPropertyStoreTag.getName();
		} else {
			return null;
		}
	}

	public CellPropertyStore clone() {
		// begin and end are paired in finally so the clone context is closed even when cloning
		// fails.
		XCloneContext.cInstance.begin();
		try {
			CellPropertyStore pv = (CellPropertyStore) XCloneContext.cInstance.clone(this, super.clone());
			// Replaces the reference copied by super.clone so the copy and the original do not
			// share one store.
			pv.store = store.clone();
			return pv;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		} finally {
			XCloneContext.cInstance.end();
		}
	}

}
