/*
 * Stores a connection URL and driver version and resolves the matching XDriverInfo through
 * XDriverRegistry. The driver is not among the XML tags, so an instance read from XML holds only
 * url and driverVersion, and getDriver looks the driver up on its first call. equals and hashCode
 * compare only url and driverVersion, never the driver.
 */
package com.dornelix.jdbc.core.api;

import com.dornelix.framework.Version;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.List;

public class ConnectionInfo extends AbstractXMLable {
  private String url;
  
  private Version driverVersion;
  
  private transient XDriverInfo driver;
  
  public ConnectionInfo() {
    // nothing to do 
  }
   
  public ConnectionInfo(String url) {
    // Delegates to the (url, Version) constructor, so the registry lookup runs with a null
    // version.
    this(url, (Version)null);
  }
  
  public ConnectionInfo(String url, XDriverInfo driver) {
    this.url = url;
    this.driver = driver;
    // The version is copied from the driver so that equals, hashCode and the XML value reflect it.
    this.driverVersion = (driver != null) ? driver.getDriverVersion() : null;
  }
  
  public ConnectionInfo(String url, Version version) {
    this.url = url;
    this.driverVersion = version;

    // Looked up eagerly here; if the registry returns null, getDriver tries again later.
    this.driver = XDriverRegistry.cInstance.getDriver(url, version);
  }

  public String getUrl() {
    return this.url;
  }

  public void updateDriver(XDriverInfo driverInfo) {
    this.driver = driverInfo;
    this.driverVersion = (driver != null) ? driver.getDriverVersion() : null;
  }

  public XDriverInfo getDriver() {
    if (this.driver == null) {
      // Lazy lookup; while the registry keeps returning null, every call repeats it.
      this.driver = XDriverRegistry.cInstance.getDriver(this.url, this.driverVersion);
    }
    return this.driver;
  }
  
  public Version getDriverVersion() {
    // Prefers the resolved driver's version, while the XML value and equals use the stored field.
    return (this.driver != null) ? this.driver.getDriverVersion() : this.driverVersion;
  }
  
  private static final XMLTag sUrlTag = new XMLStringTag("url");

  private static final XMLTag sVersionTag = new XMLStringTag("driver-version");
  
  @Override
  public List<XMLTag> getXMLTags() {
    List<XMLTag> tags = super.getXMLTags();

    // Appended after the superclass tags.
    tags.add(sUrlTag);
    tags.add(sVersionTag);
    
    return tags;
  }

  @Override
  public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
    // Tags are matched by identity against the static instances.
    if (tag == sUrlTag) {
      return this.url;
    }
    else if (tag == sVersionTag) {
      return (this.driverVersion != null) ? this.driverVersion.toString() : null;
    }
    return super.getXMLTagValue(tag);
  }

  @Override
  public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
    if (tag == sUrlTag) {
      this.url = (String)value;
    }
    else if (tag == sVersionTag) {
      // DriverVersion keeps only major and minor, and the cached driver is left unchanged.
      this.driverVersion = DriverVersion.parse((String)value);
    }
    else {
      super.setXMLTagValue(tag, value);
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Combines the same two fields that equals compares, version first, then url.
    result = prime * result + ((this.driverVersion == null) ? 0 : this.driverVersion.hashCode());
    result = prime * result + ((this.url == null) ? 0 : this.url.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    ConnectionInfo other = (ConnectionInfo)obj;
    if (this.driverVersion == null) {
      if (other.driverVersion != null) {
        return false;
      }
    }
    else if (!this.driverVersion.equals(other.driverVersion)) {
      return false;
    }
    if (this.url == null) {
      if (other.url != null) {
        return false;
      }
    }
    else if (!this.url.equals(other.url)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "ConnectionInfo [url=" + this.url + ", driverVersion=" + this.driverVersion + "]";
  }
}
