/*
 * Holds a JDBC URL and the driver DriverManager finds for it, and opens each connection directly
 * through that driver with empty properties. The constructor throws SQLException when no driver
 * accepts the URL, so a built instance always holds a driver that accepted it.
 */
package com.sytalin.core.iapi.xdb;

import com.sytalin.core.api.persistence.IDatabaseWrapper;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DatabaseWrapper implements IDatabaseWrapper
{
    private String databaseUrl;
    private Driver driver;

    public DatabaseWrapper(String databaseUrl) throws SQLException
    {
        this.databaseUrl = databaseUrl;
        driver = DriverManager.getDriver(databaseUrl);
        if (null == driver || !driver.acceptsURL(databaseUrl))
        {
            throw new SQLException("No driver found for database url " + databaseUrl);
        }
    }

    @Override
    public Connection createConnection() throws SQLException
    {
        return driver.connect(databaseUrl, new Properties());
    }

    @Override
    public String databaseUrl()
    {
        return databaseUrl;
    }
}
