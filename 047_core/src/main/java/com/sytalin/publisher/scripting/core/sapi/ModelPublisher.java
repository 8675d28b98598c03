/*
 * Gives scripts a fluent publisher for one model. The name is fixed at construction and an
 * optional message may be set. Each public toServer overload settles on a URL and an auth context,
 * either stored credentials or a supplied username and password. All of them end in the private
 * toServer, which publishes with elevated privileges. It points the publisher URL preference at
 * the target for the duration of the call and puts the old value back afterwards.
 */
package com.sytalin.publisher.scripting.core.sapi;

import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.publisher.core.iapi.PublisherConfig;
import com.sytalin.publisher.core.iapi.PublisherPreferences;
import com.sytalin.publisher.core.iapi.PublisherUtil;
import com.sytalin.scripting.core.internal.security.ScriptingCredentialsAuthContext;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.impl.ModelImpl;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.api.auth.SimpleUsernamePasswordAuthContext;
import com.dornelix.scripting.core.api.ScriptVisible;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Objects;

public class ModelPublisher
{
	private final ModelImpl model;
	private final String name;
	private String message;

	/**
	 * Package-private, so scripts obtain instances through Model_Publisher.publish. The cast
	 * requires a ModelImpl, and a null name is rejected only after both fields are assigned.
	 */
	ModelPublisher(Model model, String name)
	{
		this.model = (ModelImpl)model;
		this.name = name;
		if (name == null)
			throw new NullPointerException("Name is required.");
	}

	@ScriptVisible(args = "description",
			doc = "This method is deprecated and only kept for legacy reasons.")
	public ModelPublisher withDescription(String description)
	{
		// The argument is ignored; returning this keeps existing script call chains working.
		return this;
	}

	@ScriptVisible(args = "message",
			doc = "Sets the message for this publisher to 'message'. Returns this publisher.")
	public ModelPublisher withMessage(String message)
	{
		// A null message leaves the configuration's message untouched when publishing.
		this.message = message;
		return this;
	}

	@ScriptVisible(doc = "Publishes the target model to "
			+ "the server at the base URL defined in the "
			+ "publisher preferences. Authenticates to "
			+ "the server using stored credentials.")
	public void toServer()
	{
		toServer(PublisherUtil.getBaseURL());
	}

	@ScriptVisible(args = "url",
			doc = "Publishes the target model to the server at 'url'. "
					+ "Authenticates to the server using stored credentials.")
	public void toServer(String url)
	{
		// Wraps the model behind the target document in a ScriptingCredentialsAuthContext, which
		// supplies the stored credentials the script doc refers to.
		ScriptingCredentialsAuthContext authContext = new ScriptingCredentialsAuthContext(
				model.getDocument().getModel());
		toServer(url, authContext);
	}

	@Deprecated
	@ScriptVisible(
			args = "username password",
			doc = "*Deprecated* - Use toServer(). Publishes the target model to "
					+ "the server at the base URL defined in the "
					+ "publisher preferences. Authenticates to "
					+ "the server using the supplied username and password.")
	public void toServer(String username, String password)
	{
		toServer(PublisherUtil.getBaseURL(), username, password);
	}

	@Deprecated
	@ScriptVisible(
			args = "url username password",
			doc = "*Deprecated* - Use toServer(url). Publishes the target model to "
					+ "the server at 'url'. "
					+ "Authenticates to the server using the supplied username and password.")
	public void toServer(String url, String username, String password)
	{
		// All three values are checked before any privileged work or preference change starts.
		if (url == null || password == null || username == null)
			throw new NullPointerException("Url, Username, and Password required");

		toServer(url, new SimpleUsernamePasswordAuthContext(username, password));
	}

	private void toServer(String url, IAuthInfoContext authContext)
	{
		// Runs with this code's own privileges rather than the calling script's, so the preference
		// and server calls below are not limited by the script's permissions.
		AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
			Publisher publisher = Publisher.getPublisher(model.getDocument());
			PublisherConfig config = publisher.getConfiguration();

			PublisherPreferences prefs = PublisherPreferences.resolvePreferences();
			String oldUrl = prefs.getPublisherURL();
			// The preference is touched only when the URL differs, and the finally block restores
			// it.
			if (!oldUrl.equals(url))
				prefs.setPublisherURL(url);

			// If there exists already a config that
			// will be overwritten by publishing the
			// new model, clear the config.
			if (!Objects.equals(config.getModelName(), name))
			{
				publisher.clearConfiguration();
				config = publisher.getConfiguration();
				config.setModelName(name);
			}

			if (message != null)
				config.setMessage(message);

			try
			{
				// Two units of work: the server check, then the publish. If checkServer throws,
				// publish never runs.
				TaskProgress.beginTask(2);
				publisher.checkServer(authContext);
				TaskProgress.increment();
				publisher.publish(authContext);
			} finally
			{
				TaskProgress.endTask();
				// Because this restore sits in finally, the user's URL preference comes back even
				// when the check or the publish fails.
				if (!oldUrl.equals(url))
					prefs.setPublisherURL(oldUrl);
			}

			return null;
		});
	}
}
