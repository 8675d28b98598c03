/*
 * Starts one local HTTP server for the whole class, then makes each source through its registered
 * factory id and compares the rows with the expected lists. The shared rows helper checks the
 * column names first, then rewinds and reads every record, so each assertion covers both the names
 * and the values. The credential test reads a protected URL with good and bad passwords, then
 * saves credentials and reads them back through fresh manager instances. Both tests rely on the
 * configuration directories set before any of them runs.
 */
package com.dornelix.general.data.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.AuthenticationException;
import com.dornelix.general.data.core.api.auth.SimpleUsernamePasswordAuthContext;
import com.dornelix.general.data.core.api.auth.XAuthInfoManager;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.UrlHelper;
import com.dornelix.general.data.core.iapi.fixed.XFixedWidthFileDataSource;
import com.dornelix.general.data.core.iapi.text.XClipboardText2DDataSource;
import com.dornelix.general.data.core.iapi.text.XText2DDataSource;
import com.dornelix.general.data.core.internal.xml.XMLDataSource;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J28: the data sources made by the registered factories read their rows from a delimited text
 * file, a fixed-width file, XML served over HTTP, clipboard text and an HTTP URL that needs
 * credentials.
 */
public class DataSourcesTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static HttpServer server;

	@BeforeClass
	public static void serve() throws Exception
	{
		// Set before any configuration is read, so saved credentials land in the temporary folder;
		// the credential test later looks for auth-info.xml under this user directory.
		System.setProperty( "subx.userConfigurationDirectory", folder.newFolder( "user" ).getPath() );
		System.setProperty( "subx.systemConfigurationDirectory", folder.newFolder( "system" ).getPath() );
		// Port 0 lets the system choose a free port; the tests read it back with
		// getAddress().getPort() to build their URLs.
		server = HttpServer.create( new InetSocketAddress( "localhost", 0 ), 0 );
		server.createContext( "/orders.xml", exchange -> {
			final byte[] body = "<orders><order><name>ann</name><amount>12</amount></order><order><name>bob</name><amount>30</amount></order></orders>".getBytes( StandardCharsets.UTF_8 );
			exchange.sendResponseHeaders( 200, body.length );
			exchange.getResponseBody().write( body );
			exchange.close();
		} );
		server.createContext( "/secure/orders.csv", exchange -> {
			// Only the Basic header for "ann:secret" is accepted; any other or missing header gets
			// a 401 with a Basic challenge.
			final String expected = "Basic " + Base64.getEncoder().encodeToString( "ann:secret".getBytes( StandardCharsets.UTF_8 ) );
			if( !expected.equals( exchange.getRequestHeaders().getFirst( "Authorization" ) ) )
			{
				exchange.getResponseHeaders().add( "WWW-Authenticate", "Basic realm=\"test\"" );
				// A length of -1 sends the 401 with no body.
				exchange.sendResponseHeaders( 401, -1 );
			}
			else
			{
				final byte[] body = "name,amount\nann,12\n".getBytes( StandardCharsets.UTF_8 );
				exchange.sendResponseHeaders( 200, body.length );
				exchange.getResponseBody().write( body );
			}
			// Closed in both branches, so the client sees the response end after either a refusal
			// or the body.
			exchange.close();
		} );
		server.start();
	}

	@AfterClass
	public static void stop()
	{
		// Stops the server without waiting for open exchanges.
		server.stop( 0 );
	}

	@Test
	public void sourcesReadTheirRows() throws Exception
	{
		final TwoDimensionalDataSourceRegistry registry = TwoDimensionalDataSourceRegistry.instance();

		final File csv = folder.newFile( "orders.csv" );
		// The amount column holds 12.5, so even 30 comes back as the Double 30.0, as the next
		// assertion expects.
		Files.write( csv.toPath(), "name,amount\nann,12.5\nbob,30\n".getBytes( StandardCharsets.US_ASCII ) );
		final XText2DDataSource text = (XText2DDataSource) registry.findFactory( "text-data-source" ).create();
		text.setFile( csv );
		// The source reports the very factory instance the registry holds for its id.
		assertSame( registry.findFactory( "text-data-source" ), text.getFactory() );
		assertEquals( Arrays.asList( Arrays.asList( "ann", 12.5 ), Arrays.asList( "bob", 30.0 ) ), rows( text, "name", "amount" ) );
		// a file with CR LF line ends: the last column's name ends before the line break
		final File crlf = folder.newFile( "orders-crlf.csv" );
		Files.write( crlf.toPath(), "amount,name\r\n12.5,ann\r\n30,bob\r\n".getBytes( StandardCharsets.US_ASCII ) );
		text.setFile( crlf );
		assertEquals( Arrays.asList( Arrays.asList( 12.5, "ann" ), Arrays.asList( 30.0, "bob" ) ), rows( text, "amount", "name" ) );

		final File fixed = folder.newFile( "orders.txt" );
		// Two fields are guessed from the spacing; with no header row the columns are numbered
		// "Column 1" and "Column 2", and the amounts come back as Integers 12 and 30.
		Files.write( fixed.toPath(), "ann   12\nbob   30\n".getBytes( StandardCharsets.US_ASCII ) );
		final XFixedWidthFileDataSource fixedWidth = (XFixedWidthFileDataSource) registry.findFactory( "fixed-width-data-source" ).create();
		fixedWidth.setFile( fixed );
		assertEquals( 2, fixedWidth.getFields().size() );
		assertEquals( Arrays.asList( Arrays.asList( "ann", 12 ), Arrays.asList( "bob", 30 ) ), rows( fixedWidth, "Column 1", "Column 2" ) );

		final XMLDataSource xml = (XMLDataSource) registry.findFactory( "xml-data-source" ).create();
		xml.setSource( new URL( "http://localhost:" + server.getAddress().getPort() + "/orders.xml" ) );
		// The nodes found in the served document are made display columns before the rows are
		// read, giving the columns name and amount.
		xml.addDisplayNodes( xml.getMetaData() );
		final List<List<Object>> xmlRows = rows( xml, "name", "amount" );
		assertEquals( 2, xmlRows.size() );
		// Only the text is compared, since the value's type is not asserted.
		assertEquals( "bob", xmlRows.get( 1 ).get( 0 ).toString() );

		final XClipboardText2DDataSource clipboard = (XClipboardText2DDataSource) registry.findFactory( "clipboard-text-data" ).create();
		// The clipboard factory exists but is not offered for selection.
		assertFalse( registry.findFactory( "clipboard-text-data" ).isSelectable() );
		clipboard.setData( new StringReader( "name,amount\nann,12\nbob,30\n" ) );
		// With no decimal in the column, 12 and 30 stay Integers, unlike the 30.0 read from the
		// CSV file.
		assertEquals( Arrays.asList( Arrays.asList( "ann", 12 ), Arrays.asList( "bob", 30 ) ), rows( clipboard, "name", "amount" ) );
		// read in a locale: a decimal stays a number, a date stays a date
		final XClipboardText2DDataSource inLocale = (XClipboardText2DDataSource) registry.findFactory( "clipboard-text-data" ).create();
		inLocale.setLocale( Locale.US );
		inLocale.setData( new StringReader( "name,amount,due\nann,6.5,3/1/2014\n" ) );
		final List<Object> row = rows( inLocale, "name", "amount", "due" ).get( 0 );
		assertEquals( 6.5, row.get( 1 ) );
		assertTrue( row.get( 2 ) instanceof Date );
		// a plain date among date-times leaves the later times in place
		final XClipboardText2DDataSource times = (XClipboardText2DDataSource) registry.findFactory( "clipboard-text-data" ).create();
		times.setData( new StringReader( "when\n2014-03-01 10:30:00.000\n2014-03-02\n2014-03-03 11:00:00.000\n" ) );
		// Row index 2 is the third date, which must keep its 11:00 time after the plain date above
		// it.
		assertEquals( new SimpleDateFormat( "yyyy-MM-dd HH:mm" ).parse( "2014-03-03 11:00" ), rows( times, "when" ).get( 2 ).get( 0 ) );
	}

	@Test
	public void urlsAreReadWithTheirCredentials() throws Exception
	{
		final URL url = new URL( "http://localhost:" + server.getAddress().getPort() + "/secure/orders.csv" );
		// Closing the stream at the end of the try also closes the HTTP response.
		try( InputStream in = UrlHelper.getContents( url, new SimpleUsernamePasswordAuthContext( "ann", "secret" ) ) )
		{
			assertEquals( "name,amount\nann,12\n", new String( in.readAllBytes(), StandardCharsets.UTF_8 ) );
		}
		try
		{
			// Close is reached only if no exception was thrown; the refusal must come as
			// AuthenticationException.
			UrlHelper.getContents( url, new SimpleUsernamePasswordAuthContext( "ann", "wrong" ) ).close();
			fail( "refused credentials were accepted" );
		}
		catch( final AuthenticationException e )
		{
			// refused, as it should be
		}

		// saved credentials also serve the URLs below theirs, and outlive the manager
		XAuthInfoManager.cInstance.setAuthInfo( "http://localhost/secure", new AuthInfo( "ann", "secret", true ) );
		// Saving with the save flag set writes the store under the user configuration directory
		// set in serve().
		assertTrue( new File( System.getProperty( "subx.userConfigurationDirectory" ), "com.dornelix.general.data.core/auth-info.xml" ).isFile() );
		// A new manager reads the stored file: a URL below /secure matches, while /secure2, though
		// it starts with the same characters, gets nothing.
		final AuthInfo saved = new com.dornelix.general.data.core.internal.AuthInfoManager().getAuthInfo( "http://localhost/secure/orders.csv" );
		assertEquals( "secret", saved.getPassword() );
		assertNull( new com.dornelix.general.data.core.internal.AuthInfoManager().getAuthInfo( "http://localhost/secure2/orders.csv" ) );
	}

	/**
	 * The rows of the source's data, after checking its column names.
	 */
	private static List<List<Object>> rows( final ITwoDimensionalDataSource source, final String... names ) throws Exception
	{
		// Checked before getData, which runs with a null context, so no credentials are offered.
		assertTrue( source.canGetData() );
		final ITwoDimensionalData data = source.getData( null );
		assertEquals( names.length, data.getColumnCount() );
		for( int ct = 0; ct < names.length; ct++ )
			assertEquals( names[ct], data.getColumnName( ct ) );
		final List<List<Object>> rows = new ArrayList<List<Object>>();
		// Rewound first so every record is read from the start, even if the data was read before.
		data.rewind();
		while( data.nextRecord() )
		{
			final List<Object> row = new ArrayList<Object>();
			for( int ct = 0; ct < names.length; ct++ )
				row.add( data.getColumn( ct ) );
			rows.add( row );
		}
		return rows;
	}
}
