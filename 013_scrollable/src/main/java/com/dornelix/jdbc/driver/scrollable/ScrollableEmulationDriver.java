package com.dornelix.jdbc.driver.scrollable;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Driver that wraps another driver's connection to emulate scrollable result sets.
 */
public class ScrollableEmulationDriver
	implements Driver
{
	public static final String cDriverPrefix = "jdbc:subx-scrollable:";
	public static final String cDriverPrefixNetwork = "jdbc:subx-scrollable:net:";
	public static final String cDriverPrefixDisk = "jdbc:subx-scrollable:disk:";

	@Override
	public boolean acceptsURL(
		String url)
		throws SQLException
	{
		// Only the network and disk forms are accepted; the bare base prefix names neither
		// form.
		return url.startsWith(cDriverPrefixNetwork) || url.startsWith(cDriverPrefixDisk);
	}
	
	@Override
	public Connection connect(
		String url,
		Properties properties)
		throws SQLException
	{
		String prefix;
		boolean disk;
		// Only the net form selects network mode and only the disk form selects disk mode; any
		// other url is not for this driver. For example, jdbc:subx-scrollable:disk:jdbc:x
		// connects to jdbc:x.
		if(url.startsWith(cDriverPrefixNetwork))
		{
			prefix = cDriverPrefixNetwork;
			disk = false;
		}
		else if(url.startsWith(cDriverPrefixDisk))
		{
			prefix = cDriverPrefixDisk;
			disk = true;
		}
		else
		{
			return null;
		}
		return new ScrollableEmulationConnection(
			url.substring(prefix.length()), 
			properties, 
			disk);
	}
	
	@Override
	public int getMajorVersion()
	{
		return 0;
	}

	@Override
	public int getMinorVersion()
	{
		return 1;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(
		String url,
		Properties info)
		throws SQLException
	{
		return null;
	}

	@Override
	public boolean jdbcCompliant()
	{
		return false;
	}

	/**
	 * The driver logs nothing through java.util.logging.
	 */
	@Override
	public Logger getParentLogger()
		throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
}
