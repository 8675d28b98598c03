/*
 * Opens a connection through the driver the registry finds for the given url and forwards nearly
 * every Connection call to it unchanged. Plain statements are wrapped in
 * ScrollableEmulationStatement, which receives this wrapper and a forward-only statement from the
 * nested connection, so scrolling is left to the wrapper rather than the database. Every
 * prepareStatement and prepareCall form throws, so only plain statements can be used. The disk
 * flag is set once in the constructor and exposed through isDisk; ScrollableEmulationDriver sets
 * it for urls carrying its disk prefix.
 */
package com.dornelix.jdbc.driver.scrollable;

import com.dornelix.jdbc.core.api.XDriverInfo;
import com.dornelix.jdbc.core.iapi.DriverRegistry;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Connection wrapper whose statements emulate scrollable result sets.
 */
public class ScrollableEmulationConnection
	implements Connection
{
	/**
	 * Underlying connection that receives every forwarded call and creates each statement this
	 * wrapper wraps; assigned once in the constructor.
	 */
	Connection nested;
	/**
	 * Fixed at construction; the driver passes true for the disk url form and false for the net
	 * form.
	 */
	boolean disk;
	
	/**
	 * @return the disk
	 */
	public boolean isDisk()
	{
		return disk;
	}

	/**
	 * The url arrives with the wrapper prefix already removed, so the registry is searched for the
	 * remaining url; for example jdbc:subx-scrollable:net:jdbc:x arrives here as jdbc:x.
	 */
	public ScrollableEmulationConnection(
		String url,
		Properties properties,
		boolean disk)
		throws SQLException
	{
		XDriverInfo info = DriverRegistry.instance().getDriver(url);
		// Throwing here means no nested connection is attempted when the registry has no driver
		// for the url.
		if (info == null)
		{
			throw new SQLException("No driver found for url: " + url);
		}
		// The properties go to the nested driver unchanged, and any SQLException it throws
		// propagates out of this constructor.
		nested = info.getDriver().connect(url, properties);
		this.disk = disk;
	}
	
	@Override
	public void clearWarnings()
		throws SQLException
	{
		nested.clearWarnings();
	}

	@Override
	public void close()
		throws SQLException
	{
		// Only the nested connection is closed; this wrapper keeps no record of the statements it
		// created.
		nested.close();
	}

	@Override
	public void commit()
		throws SQLException
	{
		nested.commit();
	}

	@Override
	public Statement createStatement()
		throws SQLException
	{
		// The no-argument form already yields a forward-only nested statement by JDBC default,
		// which matches the overloads below that force that type.
		return new ScrollableEmulationStatement(this, nested.createStatement());
	}

	@Override
	public Statement createStatement(
		int resultSetType,
		int resultSetConcurrency)
		throws SQLException
	{
		// The requested resultSetType is dropped and forward-only is always asked of the nested
		// connection, while concurrency is passed through. For example, TYPE_SCROLL_INSENSITIVE
		// from the caller still reaches the nested driver as TYPE_FORWARD_ONLY.
		return new ScrollableEmulationStatement(this, 
			nested.createStatement(
				ResultSet.TYPE_FORWARD_ONLY,
				resultSetConcurrency));
	}

	@Override
	public Statement createStatement(
		int resultSetType,
		int resultSetConcurrency,
		int resultSetHoldability)
		throws SQLException
	{
		// Same rule as the two-argument form, with holdability also passed through unchanged.
		return new ScrollableEmulationStatement(this, 
			nested.createStatement(
				ResultSet.TYPE_FORWARD_ONLY,
				resultSetConcurrency,
				resultSetHoldability));
	}

	@Override
	public boolean getAutoCommit()
		throws SQLException
	{
		return nested.getAutoCommit();
	}

	@Override
	public String getCatalog()
		throws SQLException
	{
		return nested.getCatalog();
	}

	@Override
	public int getHoldability()
		throws SQLException
	{
		return nested.getHoldability();
	}

	@Override
	public DatabaseMetaData getMetaData()
		throws SQLException
	{
		// The metadata object comes straight from the nested connection, so it describes the
		// underlying database and not this wrapper.
		return nested.getMetaData();
	}

	@Override
	public int getTransactionIsolation()
		throws SQLException
	{
		return nested.getTransactionIsolation();
	}

	@Override
	public Map<String, Class<?>> getTypeMap()
		throws SQLException
	{
		return nested.getTypeMap();
	}

	@Override
	public SQLWarning getWarnings()
		throws SQLException
	{
		return nested.getWarnings();
	}

	@Override
	public boolean isClosed()
		throws SQLException
	{
		return nested.isClosed();
	}

	@Override
	public boolean isReadOnly()
		throws SQLException
	{
		return nested.isReadOnly();
	}

	@Override
	public String nativeSQL(
		String sql)
		throws SQLException
	{
		return nested.nativeSQL(sql);
	}

	@Override
	public CallableStatement prepareCall(
		String sql)
		throws SQLException
	{
		// Callable statements are not wrapped, so all three prepareCall forms reject the call
		// whatever the arguments.
		throw new SQLException("Not supported");
	}

	@Override
	public CallableStatement prepareCall(
		String sql,
		int resultSetType,
		int resultSetConcurrency)
		throws SQLException
	{
		throw new SQLException("Not supported");
	}

	@Override
	public CallableStatement prepareCall(
		String sql,
		int resultSetType,
		int resultSetConcurrency,
		int resultSetHoldability)
		throws SQLException
	{
		throw new SQLException("Not supported");
	}

	@Override
	public PreparedStatement prepareStatement(
		String sql)
		throws SQLException
	{
		// Every prepareStatement overload throws the same exception before anything reaches the
		// nested connection, so callers must use createStatement instead.
		throw new SQLException("Not supported");
	}

	@Override
	public PreparedStatement prepareStatement(
		String sql,
		int autoGeneratedKeys)
		throws SQLException
	{
		throw new SQLException("Not supported");
	}

	@Override
	public PreparedStatement prepareStatement(
		String sql,
		int[] columnIndexes)
		throws SQLException
	{
		throw new SQLException("Not supported");
	}

	@Override
	public PreparedStatement prepareStatement(
		String sql,
		String[] columnNames)
		throws SQLException
	{
		throw new SQLException("Not supported");
	}

	@Override
	public PreparedStatement prepareStatement(
		String sql,
		int resultSetType,
		int resultSetConcurrency)
		throws SQLException
	{
		throw new SQLException("Not supported");
	}

	@Override
	public PreparedStatement prepareStatement(
		String sql,
		int resultSetType,
		int resultSetConcurrency,
		int resultSetHoldability)
		throws SQLException
	{
		throw new SQLException("Not supported");
	}

	@Override
	public void releaseSavepoint(
		Savepoint savepoint)
		throws SQLException
	{
		nested.releaseSavepoint(savepoint);
	}

	@Override
	public void rollback()
		throws SQLException
	{
		nested.rollback();
	}

	@Override
	public void rollback(
		Savepoint savepoint)
		throws SQLException
	{
		nested.rollback(savepoint);
	}

	@Override
	public void setAutoCommit(
		boolean autoCommit)
		throws SQLException
	{
		nested.setAutoCommit(autoCommit);
	}

	@Override
	public void setCatalog(
		String catalog)
		throws SQLException
	{
		nested.setCatalog(catalog);
	}

	@Override
	public void setHoldability(
		int holdability)
		throws SQLException
	{
		nested.setHoldability(holdability);
	}

	@Override
	public void setReadOnly(
		boolean readOnly)
		throws SQLException
	{
		nested.setReadOnly(readOnly);
	}

	@Override
	public Savepoint setSavepoint()
		throws SQLException
	{
		return nested.setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(
		String name)
		throws SQLException
	{
		return nested.setSavepoint(name);
	}

	@Override
	public void setTransactionIsolation(
		int level)
		throws SQLException
	{
		nested.setTransactionIsolation(level);
	}

	@Override
	public void setTypeMap(
		Map<String, Class<?>> map)
		throws SQLException
	{
		nested.setTypeMap(map);
	}

	@Override
	public Array createArrayOf(
		String typeName,
		Object[] elements)
		throws SQLException
	{
		return nested.createArrayOf(typeName, elements);
	}

	@Override
	public Blob createBlob()
		throws SQLException
	{
		return nested.createBlob();
	}

	@Override
	public Clob createClob()
		throws SQLException
	{
		return nested.createClob();
	}

	@Override
	public NClob createNClob()
		throws SQLException
	{
		return nested.createNClob();
	}

	@Override
	public SQLXML createSQLXML()
		throws SQLException
	{
		return nested.createSQLXML();
	}

	@Override
	public Struct createStruct(
		String typeName,
		Object[] attributes)
		throws SQLException
	{
		return nested.createStruct(typeName, attributes);
	}

	@Override
	public Properties getClientInfo()
		throws SQLException
	{
		return nested.getClientInfo();
	}

	@Override
	public String getClientInfo(
		String name)
		throws SQLException
	{
		return nested.getClientInfo(name);
	}

	@Override
	public boolean isValid(
		int timeout)
		throws SQLException
	{
		return nested.isValid(timeout);
	}

	@Override
	public void setClientInfo(
		Properties properties)
		throws SQLClientInfoException
	{
		// Both setClientInfo forms may throw only SQLClientInfoException, which is what the nested
		// calls declare, so they are forwarded without wrapping.
		nested.setClientInfo(properties);
	}

	@Override
	public void setClientInfo(
		String name,
		String value)
		throws SQLClientInfoException
	{
		nested.setClientInfo(name, value);
	}

	@Override
	public boolean isWrapperFor(
		Class<?> iface)
		throws SQLException
	{
		// Both wrapper checks consult only the nested connection, so the answer and any unwrapped
		// object come from the nested driver and this wrapper itself is not considered.
		return nested.isWrapperFor(iface);
	}

	@Override
	public <T> T unwrap(
		Class<T> iface)
		throws SQLException
	{
		return nested.unwrap(iface);
	}

	@Override
	public void setSchema(
		String schema)
		throws SQLException
	{
		nested.setSchema(schema);
	}

	@Override
	public String getSchema()
		throws SQLException
	{
		return nested.getSchema();
	}

	@Override
	public void abort(
		Executor executor)
		throws SQLException
	{
		// Abort and the network timeout methods act on the nested connection only.
		nested.abort(executor);
	}

	@Override
	public void setNetworkTimeout(
		Executor executor,
		int milliseconds)
		throws SQLException
	{
		nested.setNetworkTimeout(executor, milliseconds);
	}

	@Override
	public int getNetworkTimeout()
		throws SQLException
	{
		return nested.getNetworkTimeout();
	}
}
