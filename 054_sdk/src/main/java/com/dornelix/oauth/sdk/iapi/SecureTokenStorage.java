package com.dornelix.oauth.sdk.iapi;

import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.preferences.IConfigurationNode;
import com.dornelix.general.core.iapi.security.AbstractSecurityContext;
import com.dornelix.general.core.iapi.security.SecurityAlgorithm;
import com.dornelix.general.core.iapi.security.SecurityUtils;
import com.dornelix.oauth.sdk.api.TokenStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps tokens encrypted in a file of the user's configuration: "name.tokens" in the folder path,
 * one JSON object of realms to tokens, encrypted with AES-GCM by SecurityUtils and readable by the
 * user alone. Storages of the same name and path share the file. When the file cannot be written,
 * the tokens last for this run.
 */
public class SecureTokenStorage implements TokenStorage
{
	private static final AbstractSecurityContext cContext = new AbstractSecurityContext( "OAuth Tokens" )
	{
		@Override
		public byte[] generateKey( final byte[] input, final int length )
		{
			return copyOf( input, 7, length );
		}

		@Override
		public byte[] generateInitialVector( final byte[] input, final int length )
		{
			return copyOf( input, 41, length );
		}
	};

	/** Tokens that could not be written, by file. Also the lock of all storages. */
	private static final Map<String, JSONObject> cUnsaved = new HashMap<>();

	private final String name;
	private final String path;

	/**
	 * @param name the file's name, without ".tokens"
	 * @param path the folder in the user's configuration, usually a plug-in id
	 */
	public SecureTokenStorage( final String name, final String path )
	{
		this.name = name;
		this.path = path;
	}

	@Override
	public Map<String, Object> getTokens( final String realm )
	{
		synchronized( cUnsaved )
		{
			final JSONObject tokens = read( node() ).optJSONObject( realm );
			return tokens == null ? null : tokens.toMap();
		}
	}

	@Override
	public void storeTokens( final String realm, final Map<String, Object> tokens )
	{
		synchronized( cUnsaved )
		{
			final IConfigurationNode node = node();
			final JSONObject all = read( node );
			all.put( realm, new JSONObject( tokens ) );
			write( node, all );
		}
	}

	@Override
	public void clearTokens( final String realm )
	{
		synchronized( cUnsaved )
		{
			final IConfigurationNode node = node();
			final JSONObject all = read( node );
			if( all.remove( realm ) != null )
				write( node, all );
		}
	}

	private IConfigurationNode node()
	{
		return IConfiguration.create().getUserConfigurationNode( path, name + ".tokens" );
	}

	private static JSONObject read( final IConfigurationNode node )
	{
		final JSONObject unsaved = cUnsaved.get( node.toString() );
		if( unsaved != null )
			return unsaved;
		if( !node.exists() )
			return new JSONObject();
		try( InputStream in = node.getInputStream() )
		{
			return new JSONObject( SecurityUtils.decode( in.readAllBytes(), cContext ) );
		}
		catch( final IOException | GeneralSecurityException | JSONException e )
		{
			OAuthClient.logger().warn( "The tokens in {} cannot be read, so they are dropped: {}", node, e.toString() );
			return new JSONObject();
		}
	}

	private static void write( final IConfigurationNode node, final JSONObject all )
	{
		try
		{
			if( all.isEmpty() )
			{
				if( node.exists() && !node.deleteConfiguration() )
					throw new IOException( "Cannot delete " + node );
			}
			else
			{
				try( OutputStream out = node.getOutputStream() )
				{
					out.write( SecurityUtils.encodeString( all.toString(), cContext, SecurityAlgorithm.AES_GCM ) );
				}
				final File file = node.getAsFile();
				file.setReadable( false, false );
				file.setReadable( true, true );
			}
			cUnsaved.remove( node.toString() );
		}
		catch( final IOException | GeneralSecurityException e )
		{
			OAuthClient.logger().warn( "The tokens cannot be written to {}, so they last for this run: {}", node, e.toString() );
			cUnsaved.put( node.toString(), all );
		}
	}
}
