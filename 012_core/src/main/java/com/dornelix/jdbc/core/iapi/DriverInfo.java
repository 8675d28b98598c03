/*
 * Describes one JDBC driver: its name, description, driver class and the jar it loads from, with
 * the driver instance created lazily and cached. Entries come from three places: a built-in
 * constructor that is handed a ready `Driver`, the XML reader filling the four tagged fields
 * through `setXMLTagValue`, and the `Mutable` subclass used for editing. The registry calls
 * `intern` on commit to copy the chosen jar into configuration storage under a generated `jarId`.
 * It calls `delete` to remove that copy again. The persisted "jar-path" value is the `jarId`, and
 * `getJar` turns it back into a file through the same configuration node.
 */
package com.dornelix.jdbc.core.iapi;

import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.preferences.IConfigurationNode;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.util.FileUtils;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.jdbc.core.api.DriverVersion;
import com.dornelix.jdbc.core.api.XDriverInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes a JDBC driver and the jar file it is loaded from.
 */
public class DriverInfo implements XDriverInfo {

	/**
	 * Either set directly through `Mutable.setJar` or resolved lazily from `jarId` by `getJar`;
	 * after `intern` it points at the stored copy.
	 */
	File jar;
	/**
	 * Cached driver instance; once non-null, `getDriver` returns it without loading anything.
	 */
	Driver driver;
	/**
	 * Name of the stored jar copy inside the driver jar area of the scope; null until `intern`
	 * runs or the XML reader sets it.
	 */
	String jarId;
	String driverName;
	String driverClass;
	String driverDescription;
	/**
	 * Entries created by the default constructor (the XML reader) start in user scope; the
	 * registry then overwrites it with the scope of the file they were read from.
	 */
	ConfigurationScope scope = ConfigurationScope.UserScope;

	public DriverInfo() {
	};

	/**
	 * Built-in entry: the driver is already instantiated, so no jar or class name is kept and
	 * `intern` leaves it alone.
	 */
	public DriverInfo(String driverName, String driverDescription, Driver driver) {
		this.driverName = driverName;
		this.driverDescription = driverDescription;
		this.driver = driver;
		this.scope = ConfigurationScope.BuiltInScope;
	}

	// copies the given driver info
	public DriverInfo(XDriverInfo other) {
		// A foreign `XDriverInfo` gives no access to its instance, so the copy loads its own
		// driver lazily from class and jar.
		if (other instanceof DriverInfo) {
			this.driver = ((DriverInfo) other).driver;
		}
		// Goes through `other.getJar()`, which for a `DriverInfo` may resolve the jar from
		// configuration at this point.
		this.jar = other.getJar();
		this.jarId = other.getJarId();
		this.driverName = other.getDriverName();
		this.driverClass = other.getDriverClass();
		this.driverDescription = other.getDriverDescription();
		this.scope = other.getScope();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.jdbc.core.api.XDriverInfo#getDriver()
	 */
	public Driver getDriver() {
		if (driver == null) {
			if (getJar() != null) {
				try {
					// The loader searches the jar and falls back to this class's loader, so
					// classes visible here are found as well.
					URLClassLoader loader = new URLClassLoader(new URL[] { getJar().toURI().toURL() }, this.getClass().getClassLoader());
					Class<? extends Driver> clazz = (Class<? extends Driver>) loader.loadClass(driverClass);
					driver = clazz.newInstance();
				} catch (Throwable e) {
					// Any load or instantiation failure, a null `driverClass` included, surfaces
					// as an unchecked exception; `getDriverVersion` and the registry lookups catch
					// it.
					throw new RuntimeException(e);
				}
			} else {
				try {
					// Without a jar the class must already be reachable through this class's own
					// loader.
					Class<? extends Driver> clazz = (Class<? extends Driver>) Class.forName(driverClass);
					driver = clazz.newInstance();
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
			}
		}
		return driver;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.jdbc.core.api.XDriverInfo#getDriverDescription()
	 */
	public String getDriverDescription() {
		return driverDescription;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.jdbc.core.api.XDriverInfo#getDriverName()
	 */
	public String getDriverName() {
		return driverName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.jdbc.core.api.XDriverInfo#getJar()
	 */
	public File getJar() {
		if (jar == null) {
			// Resolves the jar from `scope`, the plugin id plus "/jdbc_drivers", and `jarId`, the
			// same location that `intern` writes to, then caches the result.
			IConfiguration config = IConfiguration.cFactory.create();
			jar = config.getConfigurationNode(scope, Plugin.getDefault().getId() + "/" + DriverRegistry.cDriverJarPrefix, jarId).getAsFile();
		}
		return jar;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.jdbc.core.api.XDriverInfo#getJarId()
	 */
	public String getJarId() {
		return jarId;
	}

	/**
	 * Copies the jar into configuration storage so the registry no longer depends on the file the
	 * user picked. It only acts for non-built-in entries whose `jarId` is still null.
	 */
	protected void intern() {
		// if we're a built-in Driver, do nothing
		if (scope == ConfigurationScope.BuiltInScope) {
			return;
		}

		// if this jar has already been interned, do nothing
		if (jarId != null) {
			return;
		}

		// The generated id has the form "driver" + millisecond clock + ".jar", for example
		// "driver1700000000000.jar"; it is assigned before the copy is made.
		jarId = "driver" + System.currentTimeMillis() + ".jar";

		IConfiguration config = IConfiguration.cFactory.create();
		IConfigurationNode jarNode = config.getConfigurationNode(scope, Plugin.getDefault().getId() + "/"
				+ DriverRegistry.cDriverJarPrefix, jarId);
		try {
			// Streams are closed in reverse order in nested finally blocks, so both are closed
			// even when the copy fails.
			FileInputStream is = new FileInputStream(jar);
			try {
				OutputStream os = jarNode.getOutputStream();
				try {
					FileUtils.copyStream(is, os);
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
			// Switches `jar` from the user's source file to the stored copy.
			jar = jarNode.getAsFile();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Called by the registry on commit for removed entries; it removes the stored jar copy
	 * identified by `jarId`.
	 */
	protected void delete() {
		// nothing was interned, so there is no jar to delete
		if (jarId == null) {
			return;
		}
		IConfiguration config = IConfiguration.cFactory.create();
		IConfigurationNode jarNode = config.getConfigurationNode(scope, Plugin.getDefault().getId() + "/"
				+ DriverRegistry.cDriverJarPrefix, jarId);
		jarNode.deleteConfiguration();
	}

	/**
	 * Tags are compared by identity in the get/set methods below, so these shared static instances
	 * are the only ones that work.
	 */
	protected static final XMLTag sDriverNameTag = new XMLStringTag("driver-name");

	protected static final XMLTag sDriverDescriptionTag = new XMLStringTag("driver-description");

	protected static final XMLTag sDriverClassTag = new XMLStringTag("driver-class");

	protected static final XMLTag sJarPathTag = new XMLStringTag("jar-path");

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.general.core.api.xml.IXMLable#getXMLTags()
	 */
	public List<XMLTag> getXMLTags() {
		// Defines the persisted form: exactly these four values, with no scope and no driver
		// instance.
		ArrayList<XMLTag> list = new ArrayList<XMLTag>();
		list.add(sDriverNameTag);
		list.add(sDriverDescriptionTag);
		list.add(sDriverClassTag);
		list.add(sJarPathTag);
		return list;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.general.core.api.xml.IXMLable#getXMLTagValue(com.dornelix.general.core.api.xml.XMLTag)
	 */
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == sDriverNameTag) {
			return driverName;
		} else if (tag == sDriverDescriptionTag) {
			return driverDescription;
		} else if (tag == sDriverClassTag) {
			return driverClass;			
		} else if (tag == sJarPathTag) {
			// The "jar-path" tag holds the `jarId`, not a file path; `getJar` rebuilds the file
			// from it on load.
			return jarId;
		} else {
			throw new RuntimeException("Invalid tag: " + tag);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.general.core.api.xml.IXMLable#setXMLTagValue(com.dornelix.general.core.api.xml.XMLTag, java.lang.Object)
	 */
	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sDriverNameTag) {
			driverName = (String) value;
		} else if (tag == sDriverDescriptionTag) {
			driverDescription = (String) value;
		} else if (tag == sDriverClassTag) {
			driverClass = (String) value;			
		} else if (tag == sJarPathTag) {
			jarId = (String) value;
		} else {
			throw new RuntimeException("Invalid tag: " + tag);
		}
	}

	/**
	 * @return Returns the driverClass.
	 */
	public String getDriverClass() {
		return driverClass;
	}

	/**
	 * The major and minor version the loaded driver reports; null when it cannot be loaded.
	 */
	public DriverVersion getDriverVersion() {
		// Forces the driver to load; a load failure turns into null rather than an exception.
		try {
			Driver d = getDriver();
			return new DriverVersion(d.getMajorVersion(), d.getMinorVersion());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.jdbc.core.api.XDriverInfo#getScope()
	 */
	public ConfigurationScope getScope() {
		return scope;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(XDriverInfo o) {
		// A null argument compares as smaller; otherwise ordering is by driver name alone.
		if (o == null)
			return 1;
		return getDriverName().compareTo(o.getDriverName());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.jdbc.core.api.XDriverInfo#isValid()
	 */
	public boolean isValid() {
		// The jar is resolved through getJar() when a jarId is known; entries with neither a jar
		// nor a jarId are reported invalid, built-in ones included.
		if (driverName == null || driverName.length() == 0 || driverClass == null || driverClass.length() == 0 || (jar == null && jarId == null) || getJar() == null || !getJar().canRead()) {
			return false;
		}
		return true;
	}

	/**
	 * Protected here so that only the registry in this package and `Mutable` can change the scope.
	 */
	protected void setScope(ConfigurationScope scope) {
		this.scope = scope;
	}

	/**
	 * Editable variant; its copy constructor lets an existing entry be changed without touching
	 * the registered instance.
	 */
	public static class Mutable extends DriverInfo {

		public Mutable(DriverInfo other) {
			super(other);
		}

		/**
		 * This default constructor for creating a Mutable DriverInfo.
		 */
		public Mutable() {
		}

		public void setDriver(Driver driver) {
			this.driver = driver;
		}

		public void setDriverDescription(String driverDescription) {
			this.driverDescription = driverDescription;
		}

		public void setDriverName(String driverName) {
			this.driverName = driverName;
		}

		public void setJar(File jar) {
			// Null clears the jar; a file whose name does not end in ".jar", such as "driver.zip",
			// is rejected.
			if (jar != null && !jar.getName().endsWith(".jar")) {
				throw new RuntimeException("Invalid jar file: " + jar);
			}
			this.jar = jar;
		}

		/** {@inheritDoc} */
		public void setScope(ConfigurationScope scope) {
			super.setScope(scope);
		}

		public void setDriverClassName(String driverClassName) {
			this.driverClass = driverClassName;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Shows the description, so entries without one print as "null".
		return driverDescription;
	}

}
