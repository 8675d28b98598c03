// Plain stand-in for the publishing server and its sign-in, a host that is not rebuilt.
package com.sytalin.stubs.publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves, on the loopback address, the publishing endpoints the program calls under /api/publish
 * and /api/downloads, and the OAuth sign-in under /api/oauth/v2 ({@link SignIn}). What is
 * published is kept in memory: models with their bytes, metadata and locks. A request is
 * authenticated by a Bearer token from the sign-in or by Basic credentials of an account
 * registered here; without either it gets 401 with a Bearer challenge. Requests are handled one
 * at a time, on the server's own thread.
 */
public class PublishingServer
{
	static final int cMaxUploadKB = 100 * 1024;
	static final int cMaxModels = 1000;
	private static final String cVersion = "26.2.0";
	private static final Pattern cItem = Pattern.compile( "/api/(publish/model|publish/lock|downloads)/(\\d+)(/data)?" );

	private static HttpServer server;

	static class Account
	{
		final long id;
		final String username;
		final String fullName;
		final String email;
		final String password;

		Account( final long id, final String username, final String fullName, final String email, final String password )
		{
			this.id = id;
			this.username = username;
			this.fullName = fullName;
			this.email = email;
			this.password = password;
		}
	}

	private static class Model
	{
		long id;
		Account owner;
		String name;
		String description;
		String message;
		String filePath;
		boolean isPublic;
		boolean template;
		int version;
		long lastModified;
		String lastSavedBy;
		byte[] data;
		Account lockedBy;
	}

	/** The account the sign-in signs in: the user running the stand-in. */
	final Account signInAccount;
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<Long, Model> models = new LinkedHashMap<>();
	private final SignIn signIn = new SignIn( this );

	private PublishingServer()
	{
		final String user = System.getProperty( "user.name", "modeler" );
		signInAccount = new Account( 1, user, user, null, null );
		accounts.put( user, signInAccount );
	}

	/**
	 * Starts the stand-in on the loopback address; port 0 takes a free one.
	 *
	 * @return the port it listens on
	 */
	public static synchronized int start( final int port ) throws IOException
	{
		stop();
		final PublishingServer state = new PublishingServer();
		server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
		server.createContext( "/", state::handle );
		server.start();
		return server.getAddress().getPort();
	}

	/**
	 * Stops the stand-in; what was published to it is forgotten.
	 */
	public static synchronized void stop()
	{
		if( server != null )
		{
			server.stop( 0 );
			server = null;
		}
	}

	public static void main( final String[] args ) throws IOException
	{
		final int port = start( args.length > 0 ? Integer.parseInt( args[0] ) : 8080 );
		System.out.println( "Publishing server stand-in: -Dcom.sytalin.publisher.PublisherURL=http://localhost:" + port );
	}

	private void handle( final HttpExchange exchange ) throws IOException
	{
		try
		{
			final String path = exchange.getRequestURI().getPath();
			final String method = exchange.getRequestMethod();
			if( path.startsWith( "/api/oauth/v2/" ) )
				signIn.handle( exchange, path.substring( "/api/oauth/v2/".length() ), method );
			else if( path.equals( "/api/publish" ) && method.equals( "PUT" ) )
				register( exchange );
			else
			{
				final Account account = authenticate( exchange );
				if( account != null )
					serve( exchange, path, method, account );
			}
		}
		catch( final JSONException | IllegalArgumentException e )
		{
			send( exchange, 400, "text/plain", e.getMessage() );
		}
		finally
		{
			exchange.close();
		}
	}

	/**
	 * The account of the request's Bearer token or Basic credentials; otherwise answers 401 and
	 * returns null.
	 */
	private Account authenticate( final HttpExchange exchange ) throws IOException
	{
		final String auth = exchange.getRequestHeaders().getFirst( "Authorization" );
		String challenge = "Bearer realm=\"publisher\"";
		if( auth != null && auth.regionMatches( true, 0, "Bearer ", 0, 7 ) )
		{
			final Account account = signIn.accountOf( auth.substring( 7 ).trim() );
			if( account != null )
				return account;
			challenge += ", error=\"invalid_token\"";
		}
		else if( auth != null && auth.regionMatches( true, 0, "Basic ", 0, 6 ) )
		{
			final String pair = new String( Base64.getDecoder().decode( auth.substring( 6 ).trim() ), StandardCharsets.UTF_8 );
			final int colon = pair.indexOf( ':' );
			final Account account = colon < 0 ? null : accounts.get( pair.substring( 0, colon ) );
			if( account != null && account.password != null && account.password.equals( pair.substring( colon + 1 ) ) )
				return account;
		}
		exchange.getResponseHeaders().set( "WWW-Authenticate", challenge );
		send( exchange, 401, "text/plain", "Sign-in required" );
		return null;
	}

	private void serve( final HttpExchange exchange, final String path, final String method, final Account account ) throws IOException
	{
		final String route = method + " " + path;
		switch( route )
		{
		case "GET /api/publish/user":
			final JSONObject user = new JSONObject().put( "username", account.username ).put( "fullName", account.fullName );
			if( account.email != null )
				user.put( "emails", new JSONArray().put( account.email ) );
			sendJson( exchange, 200, user );
			return;
		case "GET /api/publish/capabilities":
			sendJson( exchange, 200, capabilities( account ) );
			return;
		case "POST /api/publish/subscription":
			subscribe( exchange, account );
			return;
		case "POST /api/publish/model":
			publish( exchange, account );
			return;
		case "GET /api/downloads/entities":
			final JSONArray list = new JSONArray();
			for( final Model model : models.values() )
			{
				if( model.owner == account || model.isPublic )
					list.put( entity( model ) );
			}
			sendJson( exchange, 200, list );
			return;
		default:
			break;
		}
		final Matcher item = cItem.matcher( path );
		if( !item.matches() )
		{
			send( exchange, 404, "text/plain", "No such endpoint: " + route );
			return;
		}
		final Model model = models.get( Long.valueOf( item.group( 2 ) ) );
		final boolean info = item.group( 1 ).equals( "publish/model" );
		if( model == null )
		{
			// the publish wizard takes 410 to mean that its model is gone
			send( exchange, info ? 410 : 404, "text/plain", "No model " + item.group( 2 ) );
			return;
		}
		if( model.owner != account && !model.isPublic )
		{
			send( exchange, 403, "text/plain", "The model " + model.id + " is not shared with " + account.username );
			return;
		}
		if( info && method.equals( "GET" ) )
			sendJson( exchange, 200, new JSONObject().put( "id", model.id ).put( "name", model.name )
				.put( "description", orNull( model.description ) ).put( "isPublic", model.isPublic )
				.put( "lastUpdateMessage", orNull( model.message ) ).put( "lastUploadFilePath", orNull( model.filePath ) )
				.put( "lastUpdate", model.lastModified ) );
		else if( item.group( 1 ).equals( "downloads" ) && method.equals( "GET" ) )
		{
			if( item.group( 3 ) == null )
				sendJson( exchange, 200, entity( model ) );
			else
				send( exchange, 200, "application/octet-stream", model.data );
		}
		else if( item.group( 1 ).equals( "publish/lock" ) && item.group( 3 ) == null && ( method.equals( "POST" ) || method.equals( "DELETE" ) ) )
		{
			if( model.lockedBy != null && model.lockedBy != account )
				send( exchange, 409, "text/plain", "The model is locked by " + model.lockedBy.fullName );
			else if( method.equals( "POST" ) )
			{
				model.lockedBy = account;
				send( exchange, 200, "text/plain", "SUCCESS" );
			}
			else
			{
				model.lockedBy = null;
				send( exchange, 204, null, (byte[]) null );
			}
		}
		else
			send( exchange, 405, "text/plain", "Not allowed: " + route );
	}

	/**
	 * What the account may publish: the upload limit in kilobytes and how many more models it may
	 * own. The stand-in renders nothing itself, so it names no matrix modes, charts or
	 * presentation support.
	 */
	private JSONObject capabilities( final Account account )
	{
		return new JSONObject().put( "account-id", account.id ).put( "max-upload", cMaxUploadKB ).put( "max-models", cMaxModels )
			.put( "remaining-models", cMaxModels - owned( account ) ).put( "expiration", -1 ).put( "matrix", new JSONArray() )
			.put( "chart", new JSONArray() ).put( "presentation", "None" ).put( "version", cVersion );
	}

	/**
	 * The program sends the edition as "pro…", "proplus…" or "trial…" and leaves it out for the
	 * editions that may not publish (Academic among them); those get 403 with a plain message.
	 */
	private void subscribe( final HttpExchange exchange, final Account account ) throws IOException
	{
		final String edition = new JSONObject( text( exchange ) ).optString( "edition", "" );
		if( edition.startsWith( "pro" ) || edition.startsWith( "trial" ) )
			sendJson( exchange, 200, capabilities( account ) );
		else
			send( exchange, 403, "text/plain", "This edition cannot publish models: a Professional, Professional Plus or trial licence is needed." );
	}

	/**
	 * A multipart upload: id ("null" for a new model), name, description, isPublic, filePath,
	 * message, template and the model as fileToUpload. Answers text ending in "=" and the id.
	 */
	private void publish( final HttpExchange exchange, final Account account ) throws IOException
	{
		final Map<String, byte[]> parts = multipart( exchange );
		final byte[] data = parts.get( "fileToUpload" );
		final String id = part( parts, "id" );
		final String name = part( parts, "name" );
		if( data == null || name == null || name.isEmpty() )
		{
			send( exchange, 400, "text/plain", "A model needs a name and its file" );
			return;
		}
		if( data.length > cMaxUploadKB * 1024 )
		{
			send( exchange, 413, "text/plain", "The model is larger than " + cMaxUploadKB + " KB" );
			return;
		}
		Model model;
		if( id == null || id.equals( "null" ) )
		{
			if( owned( account ) >= cMaxModels )
			{
				send( exchange, 403, "text/plain", "No more than " + cMaxModels + " models may be published" );
				return;
			}
			model = new Model();
			model.id = models.size() + 1;
			model.owner = account;
			models.put( model.id, model );
		}
		else
		{
			model = models.get( Long.valueOf( id ) );
			if( model == null )
			{
				send( exchange, 404, "text/plain", "No model " + id );
				return;
			}
			if( model.owner != account && model.lockedBy != account )
			{
				send( exchange, 403, "text/plain", "The model " + id + " belongs to " + model.owner.fullName );
				return;
			}
			if( model.lockedBy != null && model.lockedBy != account )
			{
				send( exchange, 409, "text/plain", "The model is locked by " + model.lockedBy.fullName );
				return;
			}
		}
		// each upload has its own message; the other fields keep their values when not sent
		model.name = name;
		model.message = part( parts, "message" );
		model.description = parts.containsKey( "description" ) ? part( parts, "description" ) : model.description;
		model.filePath = parts.containsKey( "filePath" ) ? part( parts, "filePath" ) : model.filePath;
		model.isPublic = parts.containsKey( "isPublic" ) ? Boolean.parseBoolean( part( parts, "isPublic" ) ) : model.isPublic;
		model.template = parts.containsKey( "template" ) ? Boolean.parseBoolean( part( parts, "template" ) ) : model.template;
		model.data = data;
		model.version++;
		model.lastModified = System.currentTimeMillis();
		model.lastSavedBy = account.fullName;
		send( exchange, 200, "text/plain", "Published version " + model.version + " of " + model.name + ", id=" + model.id );
	}

	/**
	 * Registers an account from the JSON the registration form sends (Username, password, Email,
	 * FirstName, LastName); it can then sign in with Basic credentials.
	 */
	private void register( final HttpExchange exchange ) throws IOException
	{
		final JSONObject form = new JSONObject( text( exchange ) );
		final String username = form.optString( "Username", "" );
		final String password = form.optString( "password", "" );
		if( username.isEmpty() || password.isEmpty() )
			send( exchange, 400, "text/plain", "A user name and a password are needed" );
		else if( accounts.containsKey( username ) )
			send( exchange, 409, "text/plain", "The user name " + username + " is taken" );
		else
		{
			final String fullName = ( form.optString( "FirstName", "" ) + " " + form.optString( "LastName", "" ) ).trim();
			accounts.put( username, new Account( accounts.size() + 1, username, fullName.isEmpty() ? username : fullName,
				form.optString( "Email", null ), password ) );
			send( exchange, 200, "text/plain", "" );
		}
	}

	private static JSONObject entity( final Model model )
	{
		final JSONObject json = new JSONObject().put( "id", model.id ).put( "name", model.name ).put( "version", model.version )
			.put( "template", model.template ).put( "locked", model.lockedBy != null ).put( "owner", model.owner.fullName )
			.put( "lastSavedByUser", model.lastSavedBy ).put( "lastModified", model.lastModified );
		if( model.lockedBy != null )
			json.put( "lockedBy", model.lockedBy.fullName );
		return json;
	}

	private int owned( final Account account )
	{
		return (int) models.values().stream().filter( m -> m.owner == account ).count();
	}

	private static Object orNull( final Object value )
	{
		return value == null ? JSONObject.NULL : value;
	}

	private static String part( final Map<String, byte[]> parts, final String name )
	{
		final byte[] value = parts.get( name );
		return value == null ? null : new String( value, StandardCharsets.UTF_8 );
	}

	/**
	 * The fields of a multipart/form-data body by name.
	 */
	private static Map<String, byte[]> multipart( final HttpExchange exchange ) throws IOException
	{
		final String type = String.valueOf( exchange.getRequestHeaders().getFirst( "Content-Type" ) );
		final Matcher boundary = Pattern.compile( "boundary=\"?([^\";]+)" ).matcher( type );
		if( !type.startsWith( "multipart/form-data" ) || !boundary.find() )
			throw new IllegalArgumentException( "Expected multipart/form-data, not " + type );
		// a line break before the body lets the first delimiter be found like the others
		final byte[] read = exchange.getRequestBody().readAllBytes();
		final byte[] body = new byte[read.length + 2];
		body[0] = '\r';
		body[1] = '\n';
		System.arraycopy( read, 0, body, 2, read.length );
		final byte[] delimiter = ( "\r\n--" + boundary.group( 1 ) ).getBytes( StandardCharsets.ISO_8859_1 );
		final byte[] blankLine = "\r\n\r\n".getBytes( StandardCharsets.ISO_8859_1 );
		final Pattern disposition = Pattern.compile( "(?i)content-disposition:[^\\r\\n]*?\\bname=\"([^\"]*)\"" );
		final Map<String, byte[]> parts = new HashMap<>();
		int at = indexOf( body, delimiter, 0 );
		// a delimiter followed by "--" closes the body
		while( at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-' )
		{
			final int start = at + delimiter.length + 2;
			final int next = indexOf( body, delimiter, start );
			final int headersEnd = indexOf( body, blankLine, start );
			if( next < 0 || headersEnd < 0 || headersEnd > next )
				throw new IllegalArgumentException( "Malformed multipart body" );
			final Matcher name = disposition.matcher( new String( body, start, headersEnd - start, StandardCharsets.UTF_8 ) );
			if( name.find() )
				parts.put( name.group( 1 ), Arrays.copyOfRange( body, headersEnd + 4, next ) );
			at = next;
		}
		return parts;
	}

	private static int indexOf( final byte[] data, final byte[] pattern, final int from )
	{
		outer:
		for( int i = from; i <= data.length - pattern.length; i++ )
		{
			for( int j = 0; j < pattern.length; j++ )
			{
				if( data[i + j] != pattern[j] )
					continue outer;
			}
			return i;
		}
		return -1;
	}

	static String text( final HttpExchange exchange ) throws IOException
	{
		return new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
	}

	/**
	 * The fields of an application/x-www-form-urlencoded body, or of a query.
	 */
	static Map<String, String> form( final String encoded )
	{
		final Map<String, String> fields = new HashMap<>();
		if( encoded != null )
		{
			for( final String pair : encoded.split( "&" ) )
			{
				final int eq = pair.indexOf( '=' );
				if( !pair.isEmpty() )
					fields.put( URLDecoder.decode( eq < 0 ? pair : pair.substring( 0, eq ), StandardCharsets.UTF_8 ),
						eq < 0 ? "" : URLDecoder.decode( pair.substring( eq + 1 ), StandardCharsets.UTF_8 ) );
			}
		}
		return fields;
	}

	static void sendJson( final HttpExchange exchange, final int status, final Object json ) throws IOException
	{
		send( exchange, status, "application/json", json.toString() );
	}

	static void send( final HttpExchange exchange, final int status, final String type, final String text ) throws IOException
	{
		send( exchange, status, type, text.getBytes( StandardCharsets.UTF_8 ) );
	}

	private static void send( final HttpExchange exchange, final int status, final String type, final byte[] body ) throws IOException
	{
		if( type != null )
			exchange.getResponseHeaders().set( "Content-Type", type.startsWith( "text/" ) || type.endsWith( "json" ) ? type + "; charset=UTF-8" : type );
		exchange.sendResponseHeaders( status, body == null || body.length == 0 ? -1 : body.length );
		if( body != null && body.length > 0 )
		{
			try( OutputStream out = exchange.getResponseBody() )
			{
				out.write( body );
			}
		}
	}
}
