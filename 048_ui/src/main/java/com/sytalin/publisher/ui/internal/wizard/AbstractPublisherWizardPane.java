/*
 * Base class for the publish wizard panes. It casts the wizard context to PublishModelWizlet and
 * the state to PublisherConfig. It passes a new context down the chain of next panes and blocks
 * advancing while there is no state. It also provides a label-like instruction text area and a
 * formatted error dialog.
 */
package com.sytalin.publisher.ui.internal.wizard;

import com.sytalin.publisher.core.iapi.PublisherConfig;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.WizardPane;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public abstract class AbstractPublisherWizardPane extends WizardPane
{

  /**
   * These MigLayout strings are shared by subclasses. The pane insets leave a 5-pixel bottom
   * margin, and the help area spans both columns and grows in both directions.
   */
  protected static final String sMigLayoutConstraint = "insets 0 0 5 0";
  protected static final String sHelpAreaConstraint = "spanx 2,wmin 20,growx,growy,wrap";

  /**
   * Creates a read-only text area that looks like a label
   * (same font and background)
   */
  public JTextArea getInstructionArea(String text)
  {
    JTextArea area = new JTextArea(text);
    area.setBorder(BorderFactory.createEmptyBorder());
    area.setBackground(getBackground());
    area.setWrapStyleWord(true);
    area.setLineWrap(true);
    area.setEditable(false);
    area.setFont(FontPreferences.getDefaultFont());
    return area;
  }
  
  public void setWizardContext(IWizardContext context)
  {
    super.setWizardContext(context);
    // Each next pane receives the same context and, if it is also one of these panes, passes it on
    // in turn. update runs last, so the widgets read from the new context.
    if (getNextPane() != null)
    {
      getNextPane().setWizardContext(context);
    }
    update();
  }
  
  @Override
  public boolean canAdvance()
  {
    // A pane cannot advance until the wizard supplies a state.
    if (getState() == null)
    {
      return false;
    }
    return true;
  }
  
  @Override
  public PublishModelWizlet getWizardContext()
  {
    // The cast throws ClassCastException if the context is not a PublishModelWizlet; getState
    // below does the same for PublisherConfig.
    return (PublishModelWizlet) super.getWizardContext();
  }
  
  @Override
  public PublisherConfig getState()
  {
    return (PublisherConfig) super.getState();
  }
  
  public void showError(String title, String message, Exception e)
  {
    // message is a format pattern. It receives the exception's message, or an empty string when e
    // is null.
    JOptionPane.showMessageDialog(this, Printf.format(message, e != null ? e.getMessage() : ""), title, JOptionPane.ERROR_MESSAGE);
  }
  
}
