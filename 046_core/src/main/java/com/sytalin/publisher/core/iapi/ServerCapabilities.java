package com.sytalin.publisher.core.iapi;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.api.grid.QRowAxis;
import com.dornelix.framework.Version;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.ArrayUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Parses a JSON-formatted server capabilities specification.
public class ServerCapabilities
{
	public enum PresentationSupport {None, Static, Dynamic}

	private List<QRowAxis.Mode> viewModes = new ArrayList<QRowAxis.Mode>();
	private List<String> chartTypes = new ArrayList<String>();
	private PresentationSupport presentationSupport = PresentationSupport.None;
	private Version version = null;
	private Long accountId;
	private int maxSize;
	private int maxModels;
	private int remainingModels;

	private Date subscriptionExpiration;

	/**
	 * Each key is read in its own try block. A missing or mistyped key goes to
	 * SoftException.raise. If raise returns, that field keeps its initial value: null, 0, an empty
	 * list or None.
	 */
	public ServerCapabilities( JSONObject capsObject )
	{
		//Account ID.
		try { accountId = capsObject.getLong( "account-id" ); } catch( JSONException e ) { SoftException.raise( e ); }

		//Max upload size.
		try { maxSize = capsObject.getInt( "max-upload" ); } catch( JSONException e ) { SoftException.raise( e ); }

		//Remaining models that the user might publish.
		try { remainingModels = capsObject.getInt( "remaining-models" ); } catch( JSONException e ) { SoftException.raise( e ); }

		//Subscription expiration date in milliseconds; a negative value means no expiration.
		try
		{
			final long expirationDate = capsObject.getLong( "expiration" );
			// For example, an expiration of -1 leaves subscriptionExpiration null, so
			// isSubscriptionExpired returns false.
			if ( expirationDate >= 0 ) subscriptionExpiration = new Date( expirationDate );
		}
		catch( JSONException e ) { SoftException.raise( e ); }

		//Maximum publishable models.
		try { maxModels = capsObject.getInt( "max-models" ); } catch( JSONException e ) { SoftException.raise( e ); }

		//Array of matrix view modes that the server supports.
		try
		{
			final JSONArray supportedMatrixViewModes = capsObject.getJSONArray( "matrix" );
			for ( int ct = 0; ct < supportedMatrixViewModes.length(); ct++ )
			{
				// An unknown mode name makes valueOf throw IllegalArgumentException; such a mode
				// is skipped.
				try { viewModes.add( QRowAxis.Mode.valueOf( supportedMatrixViewModes.getString( ct ) ) ); }
				catch ( IllegalArgumentException e ) { /* mode unknown to this client */ }
			}
		}
		catch ( JSONException e )
		{
			SoftException.raise( e );
		}

		//Array of chart types that the server supports.
		try
		{
			final JSONArray supportedChartTypes = capsObject.getJSONArray( "chart" );
			for ( int ct = 0; ct < supportedChartTypes.length(); ct++ )
			{
				chartTypes.add( supportedChartTypes.getString( ct ) );
			}
		}
		catch ( JSONException e )
		{
			SoftException.raise( e );
		}

		//A string defining the presentation support on the server.
		try
		{
			// An unknown value throws IllegalArgumentException, which is not caught here.
			presentationSupport = PresentationSupport.valueOf( capsObject.getString( "presentation" ) );
		}
		catch ( JSONException e )
		{
			SoftException.raise( e );
		}

		//The server version number.
		if ( ArrayUtilities.contains( JSONObject.getNames( capsObject ), "version" ) )
		{
			try
			{
				final String v = capsObject.getString( "version" );
				version = Version.parse( v );
			}
			catch ( JSONException e )
			{
				SoftException.raise( e );
			}
		}
	}

	public int getMaxUploadSize()
	{
		return maxSize;
	}

	public int getRemainingModels()
	{
		return remainingModels;
	}

	public int getMaxModels()
	{
		return maxModels;
	}

	public Date getSubscriptionExpiration()
	{
		return subscriptionExpiration;
	}

	public boolean isSubscriptionExpired()
	{
		final Date now = new Date();
		// The subscription counts as expired only when a date exists and the current time is
		// strictly after it.
		if ( subscriptionExpiration != null && now.after( subscriptionExpiration ) )
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns the internal list itself, so changes made by callers show up here.
	 */
	public List<QRowAxis.Mode> getSupportedMatrixViewModes()
	{
		return viewModes;
	}

	public List<String> getSupportedChartTypes()
	{
		return chartTypes;
	}

	public boolean isPresentationViewSupported()
	{
		// Static and Dynamic both count as supported.
		if ( presentationSupport != PresentationSupport.None ) return true;
		return false;
	}

	public Version getServerVersion()
	{
		return version;
	}

	/**
	 * Compares the server's version with the server version a client was built for, written as
	 * major * 1000 + minor * 100 + incremental (26200 for 26.2.0). A server that names no version
	 * counts as older.
	 *
	 * @param application the client asking
	 */
	public ServerCompatibilityState checkVersionCompatibility( final QModelDocumentApplication application, final int clientServerVersion )
	{
		if ( version == null )
			return ServerCompatibilityState.OLDER_SERVER_VERSION;
		final int server = version.getMajor() * 1000 + version.getMinor() * 100 + version.getIncremental();
		if ( server > clientServerVersion )
			return ServerCompatibilityState.NEWER_SERVER_VERSION;
		return server < clientServerVersion ? ServerCompatibilityState.OLDER_SERVER_VERSION : ServerCompatibilityState.COMPATIBLE;
	}

	public Long getAccountId()
	{
		return accountId;
	}
}
