package com.sytalin.publisher.scripting.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.publisher.core.iapi.PublisherPreferences;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.impl.ModelImpl;
import com.sytalin.stubs.publisher.PublishingServer;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;
import com.dornelix.scripting.core.internal.GroovyFactoryImpl;

import groovy.lang.Script;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * J36 through the script API: a script's model.publish( name ).withMessage( ... ).toServer( url,
 * user, password ) publishes the model to the stand-in, where the account finds it listed; the
 * publisher preference is left as it was.
 */
public class ScriptPublishingJobTest extends AbstractSytalinCoreTestCase
{
	@Override
	public void setUp() throws Exception
	{
		// scripts run under the scripting security manager; its policy grants the test's classes
		// everything while test.automated is set
		System.setProperty( "test.automated", "true" );
		GroovyFactoryImpl.ensureSecurityManagerLoaded();
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception
	{
		PublishingServer.stop();
		super.tearDown();
	}

	@Test
	public void scriptPublishesTheModel() throws Exception
	{
		// The server URL goes only into this document's configuration, not into the preference;
		// the preference's earlier value is kept to confirm that the script leaves it unchanged.
		final String base = "http://127.0.0.1:" + PublishingServer.start( 0 );
		final String before = PublisherPreferences.resolvePreferences().getPublisherURL();
		final QModelDocument doc = sytalin.createDocument();
		final Publisher publisher = Publisher.getPublisher( doc );
		publisher.getConfiguration().setUrl( base );
		assertTrue( publisher.createAccount( Map.of( "Username", "ann", "password", "secret" ) ) );

		final XGroovyContext context = XGroovyFactory.cInstance.getGroovyContext( IAdaptable.cNullAdaptable );
		// The script sees the document only through the scripting Model wrapper, bound under the
		// name model.
		context.registerVariable( "model", Model.class, new ModelImpl( doc ) );
		context.registerVariable( "url", String.class, base );
		final Script script = XGroovyFactory.cInstance.compileScript( context,
			"model.publish( 'Forecast' ).withMessage( 'first' ).toServer( url, 'ann', 'secret' )" ).newInstance();
		// The binding is made after compiling and before run, so the script can resolve model and
		// url when it runs.
		context.createBindingOn( script );
		script.run();
		assertEquals( before, PublisherPreferences.resolvePreferences().getPublisherURL() );

		// The listing is fetched directly with Basic credentials for ann, outside the client code
		// under test.
		final String basic = Base64.getEncoder().encodeToString( "ann:secret".getBytes( StandardCharsets.UTF_8 ) );
		final String list = HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( base + "/api/downloads/entities" ) )
			.header( "Authorization", "Basic " + basic ).build(), BodyHandlers.ofString() ).body();
		final JSONArray models = new JSONArray( list );
		assertEquals( 1, models.length() );
		final JSONObject model = models.getJSONObject( 0 );
		assertEquals( "Forecast", model.getString( "name" ) );
		// The id the server assigned has to equal the one the script's publish stored in the
		// document's configuration.
		assertEquals( model.getLong( "id" ), publisher.getConfiguration().getModelId().longValue() );
	}
}
