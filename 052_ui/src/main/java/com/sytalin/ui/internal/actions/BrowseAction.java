package com.sytalin.ui.internal.actions;

import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.io.IOException;
import java.util.Map;

/**
 * An Action that opens a given URL in the browser.
 * 
 *
 */
public class BrowseAction extends AbstractContextAction
{
	/**
	 * Set once in setup and never null after setup succeeds.
	 */
	String url;
	
	/**
	 * Sets up the Action to perform the given browse.
	 * 
	 * @param action the Action being configured.
	 * @param settings a Map containing parameters needed to properly configure
	 * 	this Action.
	 * @throws ConfigurationException if there's a problem configuring the Action.
	 */
	@Override
	public void setup(XAction action, Map<String, Object> settings)
			throws ConfigurationException
	{
		super.setup(action, settings);
		// A missing url fails setup, so no action exists without one. A non-String value fails the
		// cast instead.
		url = (String)settings.get("url");
		
		if (url == null)
			throw new ConfigurationException("Missing required property 'url'");
	}

	/**
	 * Performs the action.
	 * @param ctx the context in which the Action is executing.
	 * @param evt the XActionEvent being processed.
	 */
	public void performAction(IActionContext ctx, XActionEvent evt)
	{
		try
		{
			// An IOException from the opener becomes a SoftException whose message names the URL.
			Opener.open(url);
		}
		catch (IOException e)
		{
			SoftException.raise("com.sytalin.ui.internal.actions.BrowseAction",
				"Unable to open " + url + " in the browser", e);
		}
	}

}
