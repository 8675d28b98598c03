package com.sytalin.publisher.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.sytalin.publisher.core.api.QPublisherLoginManager;
import com.sytalin.publisher.core.iapi.EntityInfo;
import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.publisher.core.iapi.PublisherConfig;
import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.core.iapi.PublisherPreferences;
import com.sytalin.publisher.core.iapi.ServerCapabilities;
import com.sytalin.stubs.publisher.PublishingServer;
import com.dornelix.general.data.core.api.auth.SimpleUsernamePasswordAuthContext;
import com.dornelix.oauth.sdk.iapi.desktop.DesktopTokenSource;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;
import org.junit.Test;

/**
 * J36 against the publishing-server stand-in: a model is published (with an account registered
 * there), the user signs in through the OAuth flow and finds it listed, checks it out, saves a
 * checkpoint, checks it in, and discards a second check-out.
 */
public class PublishingJobTest extends AbstractSytalinCoreTestCase
{
	private String base;

	@Override
	public void setUp() throws Exception
	{
		super.setUp();
		base = "http://127.0.0.1:" + PublishingServer.start( 0 );
		final PublisherPreferences prefs = PublisherPreferences.resolvePreferences();
		prefs.setPublisherURL( base );
		// The preference is committed so that later lookups of it, by the publisher and the model
		// manager, read this URL.
		prefs.commit();
		// the stand-in signs in at once: the "browser" just follows its answer to the callback
		final HttpClient browser = HttpClient.newBuilder().followRedirects( HttpClient.Redirect.ALWAYS ).build();
		DesktopTokenSource.setBrowser( page -> {
			try
			{
				// The response body is thrown away; only following the redirect chain through to
				// the callback matters.
				browser.send( HttpRequest.newBuilder( page ).build(), BodyHandlers.discarding() );
			}
			catch( final Exception e )
			{
				throw new IllegalStateException( e );
			}
		} );
	}

	@Override
	public void tearDown() throws Exception
	{
		// Logging out clears the signed-in user so that the next test starts signed out, and the
		// browser hook is reset before the server stops.
		QPublisherLoginManager.getInstance().logout();
		DesktopTokenSource.setBrowser( null );
		PublishingServer.stop();
		super.tearDown();
	}

	@Test
	public void publishSignInCheckOutSaveCheckInAndDiscard() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		final Publisher publisher = Publisher.getPublisher( doc );
		assertTrue( publisher.createAccount( Map.of( "Username", "ann", "password", "secret", "FirstName", "Ann" ) ) );
		final SimpleUsernamePasswordAuthContext ann = new SimpleUsernamePasswordAuthContext( "ann", "secret" );
		publisher.checkServer( ann );
		assertTrue( publisher.getMaxUploadSize() > 0 );
		final PublisherConfig config = publisher.getConfiguration();
		assertEquals( base, config.getUrl() );
		config.setModelName( "Budget" );
		config.setPublic( true );
		publisher.commit();
		final String answer = publisher.publish( ann );
		// The server's answer ends with the new model's id, and the configuration records that
		// same id, 1 for the first model published.
		assertTrue( answer, answer.endsWith( "id=1" ) );
		assertEquals( Long.valueOf( 1 ), publisher.getConfiguration().getModelId() );

		// Here the OAuth sign-in returns an empty Optional, and the user it signs in is the one
		// running the test, taken from user.name, not ann.
		assertEquals( Optional.empty(), QPublisherLoginManager.getInstance().loginWithOAuth() );
		assertEquals( System.getProperty( "user.name" ), QPublisherLoginManager.getInstance().getLoggedInUser().getUsername() );

		final PublisherModelManager manager = PublisherModelManager.getModelManager();
		EntityInfo entity = entity( manager );
		assertEquals( "Budget", entity.getName() );
		assertEquals( 1, entity.getVersion() );

		// Checking out locks the model on the server, which the listing then reports as locked.
		final QModelDocument copy = manager.checkOut( entity, null, false );
		assertTrue( manager.isCheckedOut( copy ) && manager.isModelLocked( copy ) );
		assertTrue( entity( manager ).isLocked() );
		// A checkpoint raises the server's version from 1 to 2; the check-in raises it to 3 and
		// frees the lock.
		manager.checkPointSave( copy, "checkpoint", null );
		assertEquals( 2, entity( manager ).getVersion() );
		manager.checkIn( copy, "done", null );
		assertFalse( manager.isCheckedOut( copy ) );
		entity = entity( manager );
		assertEquals( 3, entity.getVersion() );
		assertFalse( entity.isLocked() );

		final QModelDocument again = manager.checkOut( entity, null, false );
		assertTrue( entity( manager ).isLocked() );
		// Discarding the check-out frees the lock without uploading anything, so the version stays
		// at 3.
		manager.discardCheckout( again, true, null );
		assertFalse( manager.isCheckedOut( again ) );
		assertFalse( entity( manager ).isLocked() );
		assertEquals( 3, entity( manager ).getVersion() );
	}

	/** A newer server may name a matrix mode this client lacks; the modes it knows still count. */
	@Test
	public void capabilitiesSkipAnUnknownMatrixMode() throws Exception
	{
		// The unknown "Newer" entry is skipped instead of failing the parse, which leaves only
		// Normal.
		final ServerCapabilities caps = new ServerCapabilities( new JSONObject( "{\"matrix\":[\"Normal\",\"Newer\"]}" ) );
		assertEquals( List.of( QRowAxis.Mode.Normal ), caps.getSupportedMatrixViewModes() );
	}

	/** The one model the stand-in lists for the signed-in user. */
	private EntityInfo entity( final PublisherModelManager manager )
	{
		final List<EntityInfo> models = manager.getModelEntities( base, null );
		assertEquals( 1, models.size() );
		return models.get( 0 );
	}
}
