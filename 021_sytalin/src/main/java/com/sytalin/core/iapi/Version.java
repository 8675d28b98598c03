package com.sytalin.core.iapi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Version
{
	private static final String cDefaultVersionProperties = "com/sytalin/core/iapi/Version.properties";
	private static final String cVersionProperties = "com/sytalin/application/Version.properties";
	private static String cVersionString = null;

	/**
	 * @return a non-null String referencing the version of sytalin
	 */
	public static String getVersion ( )
	{
		// The result is cached after the first call and never reloaded, so the properties files
		// are read at most once per class load.
		if ( cVersionString == null )
		{
			// The application's properties win; the core default is only read when the application
			// file is not on the classpath.
			InputStream propsStream  = Version.class.getClassLoader().getResourceAsStream(cVersionProperties);

			if (propsStream == null)
				propsStream  = Version.class.getClassLoader().getResourceAsStream(cDefaultVersionProperties);

			if (propsStream != null)
			{
				Properties props = new Properties();
				try
				{
					props.load(propsStream);
					cVersionString = props.getProperty("version");
				}
				catch(IOException ex)
				{
				}
				finally
				{
					try
					{
						propsStream.close();
					}
					catch(IOException ex)
					{
					}
				}
			}

			// Reached when no file was found, loading failed or the "version" key is absent, so
			// the result is never null.
			if (cVersionString == null)
				cVersionString = "Development Version";
		}
		return cVersionString;
	}

	/**
	 * @return the first two parts of the version, "5.2" of "5.2.1", or only the first, "5", when
	 *         withMinor is false; a version without dots is given whole
	 */
	public static String getMajorVersionString(boolean withMinor)
	{
		String[] parts = getVersion().split("\\.");
		return withMinor && parts.length > 1 ? parts[0] + "." + parts[1] : parts[0];
	}

	/**
	 * @return what follows the first two parts of the version, "1" of "5.2.1" (empty when nothing
	 *         does), or the whole version when withMajor is true
	 */
	public static String getMinorVersionString(boolean withMajor)
	{
		if (withMajor)
			return getVersion();
		String[] parts = getVersion().split("\\.", 3);
		return parts.length > 2 ? parts[2] : "";
	}
}
