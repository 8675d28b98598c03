package com.dornelix.general.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.help.HelpManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * J7: the help manager finds a topic of a registered help resource and makes its help action
 * from the registered HelpContext template.
 */
public class HelpManagerTest
{
	@Test
	public void opensTheHelpResourceOfATopic() throws Exception
	{
		final URL url = HelpManager.instance().getHelpTopicResource( "intro" );
		assertNotNull( url );
		try( InputStream in = url.openStream() )
		{
			assertTrue( new String( in.readAllBytes(), StandardCharsets.UTF_8 ).contains( "Introduction" ) );
		}
		final AbstractSwingContextAction<Void> action = HelpManager.instance().getAction( "intro" );
		assertNotNull( action );
		assertEquals( "Help", action.getName() );
		assertNull( HelpManager.instance().getAction( "no-such-topic" ) );
	}
}
