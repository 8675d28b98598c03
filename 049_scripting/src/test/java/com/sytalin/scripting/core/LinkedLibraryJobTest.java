/*
 * Tests a script library's round trips: export to a temporary file and import back, then linking
 * to a URL served by an in-process HTTP server. The server keeps the last bytes PUT to its one
 * path in served and returns them for any other request. Linking therefore uploads the library,
 * and an update downloads whatever served holds. The test replaces served with another library's
 * export to check that updating keeps the existing script object, changes its text and adds the
 * new script.
 */
package com.sytalin.scripting.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedAction;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J35: a script library exported to a file and imported again; linked to a URL (a local HTTP
 * server), exported there, and brought in step when the library at the URL changes.
 */
public class LinkedLibraryJobTest extends AbstractScriptingJobTest
{
	/**
	 * Body the server returns: empty until the first PUT, and later replaced directly by the test.
	 */
	private byte[] served = new byte[0];

	@Test
	public void exportsImportsAndFollowsItsUrl() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		final QScriptManager manager = QScriptManager.cFactory.get( doc );
		final QScriptLibrary library = manager.createAndRegisterNewLibrary();
		library.setName( "Shared" );
		final QScriptedAction action = QScriptedAction.cFactory.create( "Greet", "println 'hello'\n", null );
		library.addScript( action );

		final File file = Files.createTempFile( "library", ".qsl" ).toFile();
		manager.exportLibraryToFile( library, file );
		final QScriptLibrary imported = manager.importLibraryFromFile( file );
		assertEquals( "Shared", imported.getName() );
		assertEquals( "Greet", imported.getScripts().get( 0 ).getName() );

		// Port 0 binds a free port on the loopback address; the URL below reads the chosen port
		// back.
		final HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/shared.qsl", exchange -> {
			if( "PUT".equals( exchange.getRequestMethod() ) )
				served = exchange.getRequestBody().readAllBytes();
			// Length -1 sends no body, which is the answer to a PUT; any other request gets the
			// length of served declared and those bytes written.
			exchange.sendResponseHeaders( 200, "PUT".equals( exchange.getRequestMethod() ) ? -1 : served.length );
			try( OutputStream out = exchange.getResponseBody() )
			{
				if( !"PUT".equals( exchange.getRequestMethod() ) )
					out.write( served );
			}
		} );
		server.start();
		try
		{
			final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/shared.qsl";
			manager.linkLibraryToURL( library, url );
			assertTrue( library.isLinkedToURL() );
			assertEquals( url, library.getLinkedURL() );
			assertTrue( new String( served, "UTF-8" ).contains( "Greet" ) );
			// Right after linking, the URL holds this same library, and the update is expected to
			// return false.
			assertFalse( manager.updateLibraryFromLinkedURL( library ) );

			// Someone else changes the library at the URL: the script text and a new script.
			final QScriptLibrary other = QScriptManager.cFactory.get( sytalin.createDocument() ).createAndRegisterNewLibrary();
			other.addScript( QScriptedAction.cFactory.create( "Greet", "println 'hello again'\n", null ) );
			other.addScript( QScriptedAction.cFactory.create( "Part", "println 'bye'\n", null ) );
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			manager.exportLibrary( other, bytes );
			served = bytes.toByteArray();

			assertTrue( manager.updateLibraryFromLinkedURL( library ) );
			// Same object as before: the update changes the existing script in place rather than
			// replacing it.
			assertSame( action, library.getScripts().get( 0 ) );
			assertEquals( "println 'hello again'", action.getPerformScript().trim() );
			// The script that exists only at the URL is added after the existing one.
			assertEquals( "Part", library.getScripts().get( 1 ).getName() );

			library.unlinkFromURL();
			assertFalse( library.isLinkedToURL() );
		}
		finally
		{
			server.stop( 0 );
		}
	}
}
