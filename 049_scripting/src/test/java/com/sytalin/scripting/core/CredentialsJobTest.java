/*
 * Checks the credentials manager of a new model. Nothing is found before any entry exists. An
 * entry stored for a URL is kept in the model without the plain password showing in its stored
 * form. A lookup by a longer URL under the stored one returns that entry, both through the manager
 * and through the auth context built on the model.
 */
package com.sytalin.scripting.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.core.api.Credentials;
import com.sytalin.scripting.core.api.QScriptingCredentialsManager;
import com.sytalin.scripting.core.internal.security.ScriptingCredentialsAuthContext;
import com.dornelix.general.data.core.api.auth.AuthInfo;

import java.util.Map;

import org.junit.Test;

/**
 * J35: script credentials are stored in the model, encrypted, and given to the scripts that sign
 * in to a URL under the stored one.
 */
public class CredentialsJobTest extends AbstractScriptingJobTest
{
	@Test
	public void credentialsAreStoredAndGivenToScripts() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		final QScriptingCredentialsManager manager = QScriptingCredentialsManager.getCredentialsManager( doc.getModel() );
		// A URL under no stored entry gives null.
		assertNull( manager.getCredentials( "https://data.example.com/sales" ) );

		manager.setCredentialEntries( Map.of( "https://data.example.com", new Credentials( "ann", "s3cret".toCharArray() ) ) );
		// Reads the raw stored entries through the model property directly, not through the
		// manager, so the check sees exactly what the model keeps.
		final Object stored = doc.getModel().get( com.dornelix.general.core.api.property.XAnonymousProperty.cFactory.get( "sytalin.scripting.modelCredentialEntries", Map.class ) );
		assertFalse( String.valueOf( stored ).contains( "s3cret" ) );

		final Credentials credentials = manager.getCredentials( "https://data.example.com/sales" );
		assertEquals( "ann", credentials.getUsername() );
		assertEquals( "s3cret", new String( credentials.getPassword() ) );
		assertEquals( "ann", manager.getCredentialEntries().get( "https://data.example.com" ).getUsername() );

		// The auth context is built on the model alone and must reach the same entry that the
		// manager stored.
		final AuthInfo info = new ScriptingCredentialsAuthContext( doc.getModel() ).getAuthenticationInfo( "https://data.example.com/sales", null );
		assertEquals( "ann", info.getUsername() );
		assertEquals( "s3cret", info.getPassword() );
	}
}
