package com.sytalin.scripting.ui.internal;

import java.security.Permission;
import java.security.Policy;
import java.security.ProtectionDomain;

/**
 * The permissions of the program started from its folder, for window tests that run scripts under
 * them (without test.automated): the program's own classes, which the policy that scripting writes
 * grants everything by the folder they lie in, are those of the class path here; the scripts' get
 * what the written policy gives them.
 */
final class ProgramPolicy
{
	private ProgramPolicy()
	{
	}

	/** Call before the program starts: it writes its policy and installs the security manager */
	static void install()
	{
		final Policy written = Policy.getPolicy();
		Policy.setPolicy( new Policy()
		{
			@Override
			public boolean implies( final ProtectionDomain domain, final Permission permission )
			{
				return domain.getClassLoader() == ClassLoader.getSystemClassLoader() || written.implies( domain, permission );
			}

			@Override
			public void refresh()
			{
				written.refresh();
			}
		} );
	}
}
