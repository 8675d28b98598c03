/*
 * Wraps a data source fetch in a PrivilegedExceptionAction, with the source and auth context
 * captured by the anonymous class, so the fetch can be run through AccessController.doPrivileged.
 */
package com.sytalin.datalink.core.internal;

import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.security.PrivilegedExceptionAction;

public class DataLinkPrivileged 
{
	public static PrivilegedExceptionAction<ITwoDimensionalData> getData(
			final ITwoDimensionalDataSource source, final IAuthInfoContext context)
	{
		return new PrivilegedExceptionAction<ITwoDimensionalData>() {
			public ITwoDimensionalData run() throws Exception
			{
				return source.getData(context);
			}
		};
	}
}
