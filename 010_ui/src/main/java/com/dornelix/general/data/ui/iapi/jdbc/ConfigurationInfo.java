/*
 * Holds one named JDBC connection setting, a title and a URL, and makes it readable and writable
 * as XML. getXMLTags adds two string tags to the superclass's list, and getXMLTagValue and
 * setXMLTagValue route those tags to the two fields while passing any other tag to the superclass.
 * Instances come from the shared cFactory, either empty or from a title and URL.
 */
package com.dornelix.general.data.ui.iapi.jdbc;

import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.List;

/**
 *         A class used to store configuration information for user defined
 *         JDBC connections.
 */
public class ConfigurationInfo extends AbstractXMLable {
	public static class Factory extends GenericFactory<ConfigurationInfo> {
		/**
		 * Private, so the static cFactory below is the only Factory instance.
		 */
		private Factory() {
			super(ConfigurationInfo.class);
		}

		@Override
		public ConfigurationInfo create() {
			return super.create();
		}

		public ConfigurationInfo create(String title, String url) {
			return new ConfigurationInfo(title, url);
		}
	}

	/**
	 * Shared factory that JDBCConnectionsPane uses to build new entries from a title and a
	 * resolved URL.
	 */
	public static Factory cFactory = new Factory();

	private String title;

	private String url;

	public ConfigurationInfo() {
		super();
	}

	public ConfigurationInfo(String title, String url) {
		super();
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String location) {
		this.url = location;
	}

	@Override
	public String toString() {
		// The title is what shows for this entry; it is null if the entry was made empty and never
		// given a title.
		return title;
	}

	
	protected static final XMLTag sTitleTag = new XMLStringTag("configuration-title"); //$NON-NLS-1$

	protected static final XMLTag sUrlTag = new XMLStringTag("configuration-url"); //$NON-NLS-1$

	
	/** 
	 * @see com.dornelix.general.core.api.xml.IXMLable#getXMLTags()
	 */
	public List<XMLTag> getXMLTags() {
		// Relies on the superclass returning a mutable list, because both tags are appended to it
		// in place.
		List<XMLTag> tags = super.getXMLTags();
		tags.add(sTitleTag);
		tags.add(sUrlTag);
		return tags;
	}

	/** 
	 * @see com.dornelix.general.core.api.xml.IXMLable#getXMLTagValue(com.dornelix.general.core.api.xml.XMLTag)
	 */
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
		// Tags are matched by identity, so only these static instances match; a separate tag
		// object with the same name falls through to the superclass.
		if (tag == sTitleTag) {
			return title;
		} else if (tag == sUrlTag) {
			return url;
		} else {
			return super.getXMLTagValue(tag);
		}
	}

	/** 
	 * @see com.dornelix.general.core.api.xml.IXMLable#setXMLTagValue(com.dornelix.general.core.api.xml.XMLTag, java.lang.Object)
	 */
	public void setXMLTagValue(XMLTag tag, Object value)
		throws InvalidTagException {
		if (tag == sTitleTag) {
			// A non-String value throws ClassCastException here; null is stored as is.
			title = (String) value;
		} else if (tag == sUrlTag) {
			url = (String) value;
		} else {
			super.setXMLTagValue(tag, value);
		}
	}

}
