/*
 * Turns a connection's URL into its usable form. When a matrix is available, expressions embedded
 * in the URL are resolved, and then the ConnectionInfo's driver is brought in line with the driver
 * the registry picks for that URL. The two public overloads only supply the matrix and environment
 * and share one private worker.
 */
package com.sytalin.datalink.core.iapi.source.jdbc;

import com.sytalin.core.iapi.document.ExpressionString;
import com.sytalin.engine.iapi.Environment;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.jdbc.core.api.ConnectionInfo;
import com.dornelix.jdbc.core.api.XDriverInfo;
import com.dornelix.jdbc.core.api.XDriverRegistry;

import java.util.Objects;

public class ConnectionUtilities 
{
	public static String resolveConnection(ConnectionInfo connectInfo, QInternalModel model)
	{
		// With a null model, the table and environment are both null, so the URL is returned
		// unresolved.
		return resolveConnection(connectInfo, model != null ? model.getDummyTable() : null, model != null ? model.getEnvironment() : null);
	}

	public static String resolveConnection(ConnectionInfo connectInfo, QInternalMatrix table)
	{
		// The table must be non-null here, since its environment is read before delegating.
		return resolveConnection(connectInfo, table, table.getEnvironment());
	}
	
	private static String resolveConnection(ConnectionInfo connectInfo, QInternalMatrix table, Environment env)
	{
		String unresolvedUrl = connectInfo.getUrl();
		String resolvedUrl = unresolvedUrl; 
		if (table != null)
			resolvedUrl = ExpressionString.resolveExpressions(unresolvedUrl, table, env);
		
		// Switch to the driver matching the resolved URL when none is set or it differs
		XDriverInfo newDriver = XDriverRegistry.cInstance.getDriver(resolvedUrl, connectInfo.getDriverVersion());		
		if (connectInfo.getDriver() == null || (newDriver != null && !Objects.equals(connectInfo.getDriver(), newDriver)))
		{
			// When the current driver is null, this call happens even if the registry found no
			// driver, so a null driver may be passed.
			connectInfo.updateDriver(newDriver);
		}
		// The resolved URL is returned but not written back into connectInfo; only the driver is
		// changed.
		return resolvedUrl;
	}
}
