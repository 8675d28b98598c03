package com.dornelix.general.ui.iapi.help;

import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.actions.ActionConfiguration;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * Manages the different help sets available for the application
 * 
 *  
 */
public class HelpManager extends AbstractExtensionRegistry<IHelpResource>
  {
  /**
   * Created when the class loads, which also loads the registered help extensions.
   */
  private static HelpManager sInstance = new HelpManager();

  /**
   * @return singleton help manager instance
   */
  public static HelpManager instance()
    {
    return sInstance;
    }

  private HelpManager()
    {
    initializeExtensions();
    }

  /**
   * @see com.dornelix.general.core.iapi.AbstractExtensionRegistry#getNamespace()
   */
  protected String getNamespace()
    {
    return "com.dornelix.general.ui";
    }

  /**
   * @see com.dornelix.general.core.iapi.AbstractExtensionRegistry#getExtensionPoint()
   */
  protected String getExtensionPoint()
    {
    return "helpResources";
    }

  /**
   * @see com.dornelix.general.core.iapi.AbstractExtensionRegistry#getElementName()
   */
  protected String getElementName()
    {
    return "help";
    }

  /**
   * Show the help contents for the application
   *  
   */
  public void showHelp()
    {
    Collection<IHelpResource> resources = getAllEntries();

    URL helpUrl = null;
    Iterator<IHelpResource> iterator = resources.iterator();
    // The first resource with non-null help wins, in getAllEntries order.
    while (iterator.hasNext() && helpUrl == null)
      {
      IHelpResource resource = iterator.next();
      helpUrl = resource.getHelp();
      }

    // Reached when there are no resources or none of them returns help.
    if (helpUrl == null)
      {
      // no help files were found so display a message to the user
      showNoHelpMessage("No help files found for application");
      }
    else
      {
      showHelp(helpUrl);
      }
    }

  /**
   * Show the help window for the specified topic
   * 
   * @param topic help topic to show in the help window
   */
  public void showHelpTopic(String topic)
    {
    URL helpUrl = getHelpTopicResource(topic);
    if (helpUrl == null)
      {
      showNoHelpMessage("No help files found for " + topic);
      }
    else
      {
      showHelp(helpUrl);
      }
    }

  /**
   * Display the help file corresponding to the url
   * 
   * @param url url of the helpset file
   */
  private void showHelp(URL url)
    {
    try
      {
      Opener.open(url.toExternalForm());
      }
    catch (IOException e)
      {
      showNoHelpMessage("Unable to open help due to " + e.getMessage());
      }
    }

  private void showNoHelpMessage(String message)
    {
    // The active window may be null, in which case JOptionPane uses its default frame.
    Window parent =
      KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();

    JOptionPane.showMessageDialog(
      parent,
      message,
      "No Help",
      JOptionPane.WARNING_MESSAGE);
    }

  /**
   * Get the help location for a particular topic
   * 
   * @param topic topic to get the location for
   * @return location of the topic
   */
  public URL getHelpTopicResource(String topic)
    {
    Collection<IHelpResource> resources = getAllEntries();

    URL helpUrl = null;
    Iterator<IHelpResource> iterator = resources.iterator();
    // The first resource that knows the topic wins. Null is returned when no resource knows it.
    while (iterator.hasNext() && helpUrl == null)
      {
      IHelpResource resource = iterator.next();
      helpUrl = resource.getHelpTopic(topic);
      }

    return helpUrl;
    }

  /**
   * Create an action for help that corresponds to the specified context name
   * 
   * @param contextName name of the context the action relates to
   * @return the action for help. Returns null if one could not be found
   */
  public AbstractSwingContextAction<Void> getAction(String contextName)
    {
    // get the template for the help context action
    ActionConfiguration config =
      ActionRegistry.instance().getActionSettings(
        HelpContextAction.cHelpContextActionName);
    // Returns null when no template is registered, when the topic has no help, or when setup
    // fails.
    if (config != null)
      {
      // get help topic corresponding to the context
      URL helpContext = getHelpTopicResource(contextName);

      if (helpContext != null)
        {
        // help exists for the context so create an action for it
        HelpContextAction action = new HelpContextAction(helpContext);

        try
          {
          // If the template settings carry a help-context key, setup replaces the URL passed to
          // the constructor.
          action.setup(config.getConfigInfo());
          return action;
          }
        catch (ConfigurationException e)
          {
          // The failure is reported and the caller receives null instead of an exception.
          SoftException.raise(
            "com.dornelix.general.ui.iapi.help",
            "Exception while configuring help action",
            e);
          return null;
          }
        }
      }

    return null;
    }
  }
