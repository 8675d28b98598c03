/*
 * Checks that a session from a role lacking a grant refuses it, both when asked and when an
 * operation asserts it. It then checks that granting the parent grant on the model covers the
 * child grant on a sheet of it.
 */
package com.dornelix.general.core.iapi.role;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.role.GrantFactory;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.ParentGrantFactory;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.role.XSession;

public class CurrentSessionTest
{
	/**
	 * cNames is a child of cEdit, so a grant from cEdit on "model" is expected to cover a names
	 * grant on "model" and "sheet".
	 */
	private static final IParentGrantFactory<String> cEdit = new ParentGrantFactory<String>( IParentGrantFactory.Factory.createRoot(), "edit", "Edit" );
	private static final GrantFactory<String,String> cNames = new GrantFactory<String,String>( cEdit, "names", "Names" );

	@Test
	public void grantIsRefusedToRoleWithoutIt()
	{
		final XRole role = XRole.cFactory.create( "model", "viewer" );
		final XGrant<String,String> rename = cNames.create( "model", "sheet" );
		final XSession session = role.login( null );

		assertFalse( session.isAuthorized( rename ) );
		try
		{
			// assertGrant checks the grant against the session in which performOperation runs the
			// operation; here it must throw PermissionException.
			session.performOperation( (IOperation<Void>) () -> {
				CurrentSession.assertGrant( rename );
				return null;
			} );
			fail( "The grant should be refused" );
		}
		catch (PermissionException e)
		{
			// refused, as the role lacks the grant
		}

		role.grant( cEdit.create( "model" ) );
		// A new login is made after the grant, so the test doesn't rely on the earlier session
		// seeing it.
		assertTrue( role.login( null ).isAuthorized( rename ) );
	}
}
