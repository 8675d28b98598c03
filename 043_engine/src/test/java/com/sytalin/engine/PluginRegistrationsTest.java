package com.sytalin.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.sytalin.engine.internal.constraint.DeprecatedListConstraint;
import com.sytalin.engine.internal.general.SytalinEnginePermissionManager;
import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.permission.IPermissionManager;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.iapi.permission.GrantRegistry;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;

import java.util.List;

import org.junit.Test;

/**
 * The engine's plugin.xml as the framework reads it: the plug-in registers the model's XML names
 * when it starts, the loader reads the element names of old constraint files, and the permission
 * manager and the grants holder are found by their registries.
 */
public class PluginRegistrationsTest
{
	@Test
	public void pluginLoaderManagerAndGrantsAreRegistered() throws Exception
	{
		final List<IPermissionManager> managers = Extension.getExtensionInstances( IPermissionManager.class, XPermission.Bus.cExtensionPoint, "manager" );
		assertTrue( managers.stream().anyMatch( manager -> manager instanceof SytalinEnginePermissionManager ) );
		assertNotNull( XMLableRegistry.instance().getTag( "com.sytalin.engine.QModel", true ) );

		assertTrue( XMLableRegistry.instance().getFactory( "com.sytalin.core.internal.view.input.ListConstraint" ).create() instanceof DeprecatedListConstraint );

		final List<Element> grants = Extension.getExtensionElements( GrantRegistry.cExtensionPoint, "grants" );
		assertEquals( SytalinEngineGrants.class, grants.get( 0 ).getClassAttribute( "class" ) );
		assertEquals( SytalinEngineGrants.cConfigureTimelines, GrantRegistry.instance().getGrantFactory( SytalinEngineGrants.cConfigureTimelines.getId() ) );
	}
}
