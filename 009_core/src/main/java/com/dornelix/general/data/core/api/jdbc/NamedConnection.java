package com.dornelix.general.data.core.api.jdbc;

import com.dornelix.framework.Version;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.jdbc.core.api.ConnectionInfo;
import com.dornelix.jdbc.core.api.DriverVersion;
import com.dornelix.jdbc.core.api.XDriverInfo;
import com.dornelix.jdbc.core.api.XDriverRegistry;

import java.util.List;

/**
 * Like a JDBC URL, but identified by name.
 * 
 ************************************************************************/
public class NamedConnection extends AbstractXMLable implements IXMLReadNotify {
		
	private String name;
	private String url;
	private Version version;

	/**
	 * Factory for creating named configurations
	 */
	public static class Factory extends GenericFactory<NamedConnection> {
		private Factory() {
			// Private, so cFactory is the only instance.
			super(NamedConnection.class);
		}
		
		/** @see GenericFactory#create() */
		@Override
		public NamedConnection create() {
			return super.create();
		}
		
		/**
		 * Creates a named configuration that is <em>NOT</em> associated
		 * with a driver.
		 * 
		 * @param name
		 * @param url
		 * @return the named connection
		 * @deprecated use {@link #create(String, ConnectionInfo)} instead
		 */
		@Deprecated 
		public NamedConnection create(String name, String url) {
			return new NamedConnection(name, url);
		}
		
		/**
		 * Creates a named connection that is associated with a driver.
		 * 
		 * @param name
		 * @param connectInfo object which gives a driver URL and driver information
		 * @return the named connection
		 */
		public NamedConnection create(String name, ConnectionInfo connectInfo) {
			return new NamedConnection(name, connectInfo);
		}
		
	}
	
	/** The single factory instance */
	public static final Factory cFactory = new Factory();

	/** @see NamedConnection#Factory */
	public NamedConnection() {
		// Leaves name, url and version null until they are set or read from XML.
		;
	}
	
	/**
	 * Constructor
	 * 
	 * @param label the connection name
	 * @param url named connections are not associated with a driver
	 */
	@Deprecated
	public NamedConnection(String label, String url) {
		this.name = label;
		// No driver version is set here. It can be filled only by setVersion or by didReadXML
		// after an XML read.
		this.url = url;
	}
	
	/**
	 * Constructor for a named connections associated to a driver. 
	 * 
	 * @param label the connection name
	 * @param connectInfo the defining connection information for the driver
	 */
	public NamedConnection(String label, ConnectionInfo connectInfo) {
		this.name = label;
		// connectInfo must be non-null. Its URL and driver version are read once, here.
		this.url = connectInfo.getUrl();
		this.version = connectInfo.getDriverVersion();
	}

	/** Get the connection name */
	public String getName() {
		return this.name;
	}
	
	/** 
	 * Returns the URL for a connection.
	 */
	public String getURL() {
		return this.url;
	}

	/**
	 * Set the connection url 
	 * 
	 * @param aValue
	 */
	public void setURL(String aValue) {
		this.url = aValue;
	}
	
	/**
	 * The driver version for this named connection which is stored in XML 
	 * 
	 * @return driver version
	 */
	public Version getVersion() {
		return this.version;
	}
	
	/** config save */
	public void setVersion(Version ver) {
		this.version = ver;
	}
	
	/** For the UI */
	@Override
	public String toString() {
		// Null for an instance built with the no-argument constructor and not yet populated.
		return name;
	}

	/**
	 * Tags are matched by identity in getXMLTagValue and setXMLTagValue, so these exact instances
	 * must be used.
	 */
	protected static final XMLTag sTitleTag = new XMLStringTag("configuration-title");
	protected static final XMLTag sUrlTag = new XMLStringTag("configuration-url");
	protected static final XMLTag sVersionTag = new XMLStringTag("version");
	
	@Override
	public List<XMLTag> getXMLTags() {
	
		List<XMLTag> tags = super.getXMLTags();
		tags.add(sTitleTag);
		tags.add(sUrlTag);
		tags.add(sVersionTag);
		
		return tags;
	}
	
	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
		
		if (tag == sTitleTag) 	    return this.name;
		if (tag == sUrlTag) 	    return this.url;
		// A missing version is returned as null, not as the text "null".
		if (tag == sVersionTag) 	return version != null ? version.toString() : null;
	
		return super.getXMLTagValue(tag);
	}
	
	@Override
	public void setXMLTagValue(XMLTag tag, Object aValue)	throws InvalidTagException {
	
		if (tag == sTitleTag) {
			// The value must be a String, otherwise the cast throws ClassCastException. The same
			// applies to the url and version tags.
			this.name = (String) aValue;
			
		} else if (tag == sUrlTag) {
			this.url = (String) aValue;
			
		} else if (tag == sVersionTag) {
			// The stored text is turned back into a version through DriverVersion.parse.
			this.version = DriverVersion.parse((String)aValue);
			
		} else {
			super.setXMLTagValue(tag, aValue);
		}
	}

	@Override
	public void willReadXML() {}

	@Override
	public void didReadXML() {
	
		// fall back to the version of the driver registered for the URL
		if (this.version == null) {
			// Only when the XML held no version: use the version of the driver registered for this
			// URL. If no driver is registered, version stays null.
			XDriverInfo di = XDriverRegistry.cInstance.getDriver(this.url);
			if (di != null) this.version = di.getDriverVersion();
		} 
	}	
	
}
