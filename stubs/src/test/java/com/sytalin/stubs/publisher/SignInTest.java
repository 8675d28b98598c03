package com.sytalin.stubs.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class SignInTest
{
	private final HttpClient http = HttpClient.newHttpClient();
	private String base;

	@After
	public void tearDown()
	{
		PublishingServer.stop();
	}

	@Test
	public void wrongVerifierIsRefused() throws Exception
	{
		base = "http://127.0.0.1:" + PublishingServer.start( 0 );
		final HttpResponse<String> refused = exchange( authorize( "right-verifier" ), "wrong-verifier" );
		assertEquals( 400, refused.statusCode() );
		assertEquals( "invalid_grant", new JSONObject( refused.body() ).getString( "error" ) );

		final HttpResponse<String> granted = exchange( authorize( "right-verifier" ), "right-verifier" );
		assertEquals( 200, granted.statusCode() );
		assertTrue( new JSONObject( granted.body() ).has( "access_token" ) );
	}

	/** The code authorize sends back to the redirect_uri. */
	private String authorize( final String verifier ) throws Exception
	{
		final String query = "response_type=code&client_id=&redirect_uri=http%3A%2F%2F127.0.0.1%2Fcb&state=s1&code_challenge_method=S256"
			+ "&code_challenge=" + SignIn.challenge( verifier );
		final HttpResponse<String> answer = http.send( HttpRequest.newBuilder( URI.create( base + "/api/oauth/v2/authorize?" + query ) ).build(),
			BodyHandlers.ofString() );
		assertEquals( 302, answer.statusCode() );
		final String location = answer.headers().firstValue( "Location" ).get();
		assertTrue( location, location.startsWith( "http://127.0.0.1/cb?" ) && location.contains( "state=s1" ) );
		return PublishingServer.form( URI.create( location ).getRawQuery() ).get( "code" );
	}

	private HttpResponse<String> exchange( final String code, final String verifier ) throws Exception
	{
		final String form = "grant_type=authorization_code&client_id=&redirect_uri=http%3A%2F%2F127.0.0.1%2Fcb&code=" + code
			+ "&code_verifier=" + verifier;
		return http.send( HttpRequest.newBuilder( URI.create( base + "/api/oauth/v2/token" ) )
			.header( "Content-Type", "application/x-www-form-urlencoded" ).POST( BodyPublishers.ofString( form ) ).build(), BodyHandlers.ofString() );
	}
}
