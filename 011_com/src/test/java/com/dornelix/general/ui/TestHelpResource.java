package com.dornelix.general.ui;

import com.dornelix.general.ui.iapi.help.IHelpResource;

import java.net.URL;

/**
 * The test plug-in's help: one topic, "intro", which is also the contents page.
 */
public class TestHelpResource implements IHelpResource
{
	@Override
	public URL getHelp()
	{
		return getHelpTopic( "intro" );
	}

	@Override
	public URL getHelpTopic( final String topicName )
	{
		return TestHelpResource.class.getResource( "/help/" + topicName + ".html" );
	}
}
