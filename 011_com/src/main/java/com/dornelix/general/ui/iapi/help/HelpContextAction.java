package com.dornelix.general.ui.iapi.help;

import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Implementation of an action for displaying standard help. The help context is
 * set in the form <base>#context, and the context must correspond to a defined
 * context in the base html page (see swing help system for this).
 * 
 *  
 */
public class HelpContextAction extends AbstractSwingContextAction<Void>
  {
  /**
   * Name of the action template that HelpManager looks up in ActionRegistry.
   */
  public static final String cHelpContextActionName = "HelpContext";

  /**
   * Settings key whose value names the help topic to resolve in setup.
   */
  public static String cHelpContext = "help-context";

  protected URL helpContext;

  public HelpContextAction()
    {
    // Starts with no URL, so the action stays disabled until setup resolves a topic.
    this(null);
    }

  public HelpContextAction(URL helpContext)
    {
    this.helpContext = helpContext;
    }

  /**
   * @see com.dornelix.general.ui.iapi.actions.AbstractContextAction#setup(java.util.Map)
   */
  public void setup(Map<String, Object> settings)
    throws ConfigurationException
    {
    super.setup(settings);

    String contextKey = (String)settings.get(cHelpContext);

    // Without the key, the constructor URL is kept. With a key that matches no topic, the URL
    // becomes null and the action is disabled.
    if (contextKey != null)
      {
      helpContext =
        HelpManager.instance().getHelpTopicResource(contextKey);
      }
    }

  /**
   * @see com.dornelix.general.ui.iapi.actions.AbstractContextAction#performAction(java.awt.event.ActionEvent)
   */
  protected void performAction(ActionEvent e)
    {
    if (helpContext != null)
      {
      try
        {
        Opener.open(helpContext.toExternalForm());
        }
      catch (IOException exception)
        {
        // get the current window to use as the parent
        Component frame =
          getContext().getInterface(Component.class);
        JOptionPane.showMessageDialog(
          frame,
          "Error opening the help topic",
          "Help Error",
          JOptionPane.ERROR_MESSAGE);
        }
      }
    }

  /**
   * @see com.dornelix.general.ui.iapi.actions.AbstractContextAction#_updateAction()
   */
  protected void _updateAction()
    {
    // Enabled only while a help URL is known.
    setEnabled(helpContext != null);
    }

  public boolean runInTransaction()
    {
    return false;
    }
  public boolean runSynchronously()
    {
    return true;
    }
  }
