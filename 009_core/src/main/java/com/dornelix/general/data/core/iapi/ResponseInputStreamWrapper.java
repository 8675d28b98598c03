package com.dornelix.general.data.core.iapi;

import java.io.FilterInputStream;
import java.io.IOException;

/**
 * The body of an HTTP response; closing it closes the response too.
 */
public class ResponseInputStreamWrapper extends FilterInputStream
{
	private final UrlHelper.HttpResponseAdapter response;

	public ResponseInputStreamWrapper( final UrlHelper.HttpResponseAdapter response ) throws IOException
	{
		super( response.getBody() );
		this.response = response;
	}

	@Override
	public void close() throws IOException
	{
		try
		{
			super.close();
		}
		finally
		{
			response.close();
		}
	}
}
