/*
 * Collects publishing options for one scripting model through chained setters, then pushes them
 * into the document's publisher configuration and publishes. The setters only record fields, and
 * nothing reaches the configuration until toServer runs, so they must be called before it. Inside
 * a privileged block, toServer resets the stored configuration when the model name or URL differ,
 * copies over the options that were set, and marks each document view as published or opened. It
 * then publishes with the given credentials, supplied through an authentication callback that
 * never retries.
 */
package com.sytalin.publisher.scripting.core;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.publisher.core.iapi.PublisherConfig;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.impl.ModelImpl;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.scripting.core.api.ScriptVisible;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ModelPublisher {

  private final ModelImpl model;
  private final String name;
  private String description;
  private String message;
  private boolean isPublic;
  private Long id;
  /**
   * Null means no filter was given, so every view is published; calling onlyViews with no
   * arguments gives an empty set, which publishes none.
   */
  private Set<String> viewNames;
  /**
   * Starts empty so no view opens unless openViews is called, and is never null, so the view loop
   * can call contains directly.
   */
  private Set<String> openViews = Collections.emptySet();


  /**
   * Package-private; scripts reach it through Model_Publisher.publish. The cast runs first, so a
   * model that is not a ModelImpl fails with ClassCastException before the name is checked.
   */
  ModelPublisher(Model model, String name) {
    this.model = (ModelImpl) model;
    this.name = name;
    if (name == null)
      throw new NullPointerException("Name is required.");
  }

  @ScriptVisible(args="viewName ...",
  doc="Sets this publisher to include only the specified views." +
      " By default, all views are included." +
      " Returns this publisher.")
  public ModelPublisher onlyViews(String... viewNames) {
    // Each call replaces the earlier set rather than adding to it, and duplicate names collapse
    // into one entry.
    this.viewNames = new HashSet<>(Arrays.asList(viewNames));
    return this;
  }

  @ScriptVisible(args="viewName ...",
      doc="Sets the views that will automatically open when the published model is opened." +
          " By default, no views open." +
          " Returns this publisher.")
  public ModelPublisher openViews(String... viewNames) {
    this.openViews = new HashSet<>(Arrays.asList(viewNames));
    return this;
  }

  @ScriptVisible(args="description",
      doc="Sets the description for this publisher to 'description'." +
          " Returns this publisher.")
  public ModelPublisher withDescription(String description) {
    this.description = description;
    return this;
  }

  @ScriptVisible(args="message",
      doc="Sets the message for this publisher to 'message'." +
          " Returns this publisher.")
  public ModelPublisher withMessage(String message) {
    this.message = message;
    return this;
  }

  @ScriptVisible(args="id",
      doc="Sets the id of this publisher to 'id'." +
          " Returns this publisher." +
          " In general, it should not be necessary to set this value manually." +
          " If you supply an ID already in use by a published model," +
          " and the credentials you supply when publishing are those of the owner of that model," +
          " it will be overwritten. Otherwise, an exception will be thrown.")
  public ModelPublisher withId(Long id) {
    this.id = id;
    return this;
  }

  @ScriptVisible(doc="Sets the access of the published model to public." +
          " Returns this publisher.")
  public ModelPublisher asPublic() {
    // No method sets this back to false, so once called, every later toServer on this publisher
    // publishes as public.
    this.isPublic = true;
    return this;
  }

  @ScriptVisible(args="username password",
      doc="Publishes the target model to the server at the base URL defined in the publisher preferences." +
          " Authenticates to the server using the supplied username and password.")
  public void toServer(String username, String password) {
    // If the preference URL is null, the three-argument form throws NullPointerException.
    toServer(Publisher.getBaseURL(), username, password);
  }

  @ScriptVisible(args="username password",
      doc="Publishes the target model to the server at 'url'." +
          " Authenticates to the server using the supplied username and password.")
  public void toServer(final String url, final String username, final String password) {
    AccessController.doPrivileged(new PrivilegedAction<Void>() {
      @Override
      public Void run() {
        if(url == null || password == null || username == null)
          throw new NullPointerException("Url, Username, and Password required");

        Publisher publisher = Publisher.getPublisher(model.getDocument());
        PublisherConfig config = publisher.getConfiguration();

        // Only a change of model name or target URL discards the stored configuration, so
        // publishing "Sales" twice to the same URL keeps the first configuration and only
        // overwrites the fields set below.
        if(!ObjectUtilities.equals(config.getModelName(),name)
            || !ObjectUtilities.equals(config.getUrl(), url)) {
          publisher.clearConfiguration();

          // Reads the configuration again after clearing, then writes the URL and name that the
          // comparison above checks on the next publish.
          config = publisher.getConfiguration();
          config.setUrl(url);
          config.setModelName(name);
        }

        // A null option leaves any stored value in place rather than clearing it; the same holds
        // for description and id.
        if(message != null)
          config.setMessage(message);

        if(description != null)
          config.setDescription(description);

        if(id != null)
          config.setModelId(id);

        // Always written, so a publisher without asPublic sets the model non-public even if an
        // earlier publish made it public.
        config.setPublic(isPublic);

        for(QDocumentView view : model.getDocument().getViews()) {
          // Both properties are written on every view, so a view left out of either set is reset
          // to false rather than keeping its value from an earlier publish.
          view.set(Publisher.cPublishedViewProperty, viewNames == null || viewNames.contains(view.getName()));
          view.set(Publisher.cOpenViewProperty, openViews.contains(view.getName()));
        }

        // Returns the same fixed credentials for any request and declines to retry, so wrong
        // credentials are not asked for again.
        IAuthInfoContext authContext = new IAuthInfoContext() {
          @Override
          public AuthInfo getAuthenticationInfo(String url, AuthInfo oldInfo) {
            return new AuthInfo(username, password, false);
          }

          @Override
          public boolean shouldRetry(String realm, String oldMessage) {
            return false;
          }
        };

        publisher.publish(authContext);
        return null;
      }
    });

  }

}
