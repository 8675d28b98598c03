/*
 * First content pane of the publish wizard. Its fields edit the model name, description, upload
 * message and public flag directly on the shared PublisherConfig state. Read-only labels show the
 * last update date and the last uploaded file. On entry by a forward move, it asks the wizlet to
 * fetch model info and refreshes when that completes. _update then fills the quota line from the
 * server capabilities. Advancing requires a model name, known server capabilities, and a document
 * file no larger than the server's upload limit.
 */
package com.sytalin.publisher.ui.internal.wizard;

import com.sytalin.publisher.core.iapi.ServerCapabilities;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleUpdater;
import com.dornelix.general.ui.api.async.IAsyncCallback;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ModelInfoPane extends AbstractPublisherWizardPane
{
  
  /**
   * This pane is created together with this one and returned by getNextPane, so the base
   * setWizardContext passes the context on to it.
   */
  private ViewSelectionPane nextPane = new ViewSelectionPane();
  private JLabel statusLabel;

  public ModelInfoPane()
  {
    super();
    // The label column has a minimum of 10, a preferred width of 100 and a maximum of 160. A
    // 4-pixel gap follows, then a second column that fills the rest.
    setLayout(new MigLayout(sMigLayoutConstraint, "[10:100:160]4[fill]")); //$NON-NLS-1$
    String message = Messages.getString("ModelInfoPane_Instructions"); //$NON-NLS-1$
    add(getInstructionArea(message), sHelpAreaConstraint);
    
    add(new JLabel(Messages.getString("ModelInfoPane_NameLabel")), ""); //$NON-NLS-1$ //$NON-NLS-2$
    add(new TextField((AbstractInspectorAction<String>)wire(new AbstractSimpleInspectorAction<String>()
    {
      @Override
      public String getValue()
      {
        return getState().getModelName();
      }
      @Override
      public void setValue(String value)
      {
        // An empty name becomes null, so clearing the field makes canAdvance return false. For
        // example, "" is stored as null and Next is blocked. Description and message keep empty
        // strings as they are.
        if (value != null && value.length() == 0)
        {
          value = null;
        }
        getState().setModelName(value);
      }
    }), true), "pushx,growx 80, wrap"); //$NON-NLS-1$
    
    add(new JLabel(Messages.getString("ModelInfoPane_DescriptionLabel")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$
    add (new JScrollPane(new TextArea((AbstractInspectorAction<String>)wire(new AbstractSimpleInspectorAction<String>()
    {
      @Override
      public String getValue()
      {
        return getState().getDescription();
      }
      @Override
      public void setValue(String value)
      {
        getState().setDescription(value);
      }
    }))), "spanx 2, growx,pushx,wmin 20,height 40:80:,wrap"); //$NON-NLS-1$ 
    
    add(new JLabel(Messages.getString("ModelInfoPane_MessageLabel")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$
    add(new JScrollPane(new TextArea((AbstractInspectorAction<String>)wire(new AbstractSimpleInspectorAction<String>()
    {
      @Override
      public String getValue()
      {
        return getState().getMessage();
      }
      @Override
      public void setValue(String value)
      {
        getState().setMessage(value);
      }
    }))), "spanx 2,growx,pushx,wmin 20,height 40:80:,wrap"); //$NON-NLS-1$
    
    add(new Label(null, (AbstractInspectorAction<String>)wire(new AbstractSimpleUpdater<String>()
    {
      @Override
      public String getValue()
      {
        // These read-only labels return null while there is no state. The editable fields above
        // call getState without that check.
        if (getState() == null )
        {
          return null;
        }
        Date lastupdate = getState().getLastUpdated();
        // A medium date without a time is shown. With no date, only the label text appears.
        return Messages.getString("ModelInfoPane_LastUpdateLabel") + (lastupdate != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(lastupdate) : ""); //$NON-NLS-1$
      }
    })), "spanx 2, wrap"); //$NON-NLS-1$
    
    add(new Label(null, (AbstractInspectorAction<String>)wire(new AbstractSimpleUpdater<String>()
    {
      @Override
      public String getValue()
      {
        if (getState() == null)
        {
          return null;
        }
        File file = getState().getPublishedFile();
        // Only the file name is shown, not its path. A model with no published file gets the
        // new-upload text instead.
        return Messages.getString("ModelInfoPane_LastUploadLabel") + (file != null ? file.getName() : Messages.getString("ModelInfoPane_NewUpload")); //$NON-NLS-1$
      }
    })), "spanx 2, wrap"); //$NON-NLS-1$
    
    add(new CheckBox((AbstractInspectorAction<Boolean>)wire(new AbstractSimpleInspectorAction<Boolean>(
        Messages.getString("ModelInfoPane_PublicCheckBoxLabel")) //$NON-NLS-1$
    {
      @Override
      public Boolean getValue()
      {
        return getState().isPublic();
      }
      @Override
      public void setValue(Boolean value)
      {
        getState().setPublic(value);
      }
    })), "wrap"); //$NON-NLS-1$
    
    statusLabel =  new JLabel("You have x of y allowed models remaining in your Qloud subscription."); //$NON-NLS-1$
    add(statusLabel, "gapy 10,spanx 2,pushx,growx,wrap"); //$NON-NLS-1$
  }
  
  @Override
  public void willTransitionTo(boolean next)
  {
    // Model info is fetched only on forward moves into the pane, after the current event finishes.
    // Both outcomes refresh the pane; a failure first shows a server error dialog.
    if (next)
    {
      SwingUtilities.invokeLater(new Runnable()
      { 
        public void run()
        {
          getWizardContext().updateModeInfo(new IAsyncCallback<Void>()
          {
            public void success(Void value)
            {
              update();
            }
            public void exception(Exception e) throws Exception
            {
              showError(Messages.getString("ModelInfoPane_ServerErrorTitle"), Messages.getString("ModelInfoPane_ServerErrorMsg"), e); //$NON-NLS-1$
              update();
            }
          });
        } 
      });
    }
    super.willTransitionTo(next);
  }
  
  @Override
  protected void _update()
  {
    super._update();
    // Capabilities are null until fetched. In that case the status label keeps its previous text.
    // The format receives the remaining count first and the maximum second.
    ServerCapabilities serverCapabilities = getWizardContext().getServerCapabilities();
    if (serverCapabilities != null)
    {
      statusLabel.setText(Printf.format(Messages.getString("ModelInfoPane_ModelsStatus"), serverCapabilities.getRemainingModels(),serverCapabilities.getMaxModels())); //$NON-NLS-1$
      statusLabel.setToolTipText(Messages.getString("ModelInfoPane_ModelsStatusTooltip")); //$NON-NLS-1$
    }
  }

  @Override
  public void transition(boolean next, XWizard.Transition transition)
  {
    if (next)
    {
      // A forward move without capabilities, for example after a failed fetch, is vetoed with an
      // error dialog.
      if (getWizardContext().getServerCapabilities() == null)
      {
        JOptionPane.showMessageDialog(this, 
            Messages.getString("ModelInfoPane_NoServerInfoMsg"),  //$NON-NLS-1$
            Messages.getString("ModelInfoPane_NoServerInfoTitle"),  //$NON-NLS-1$
            JOptionPane.ERROR_MESSAGE);
        transition.veto();
        return;
      }
      
      int maxUploadSize = getWizardContext().getServerCapabilities().getMaxUploadSize();
      // An unsaved document with no file skips the size check and is accepted.
      File file = getWizardContext().getModelDocument().getFile();
      // the server limit is in kilobytes, the file length in bytes
      if (file != null && file.length() > maxUploadSize * 1024)
      {
        JOptionPane.showMessageDialog(this, 
            Printf.format(Messages.getString("ModelInfoPane_ModelLimitMsg"), maxUploadSize),  //$NON-NLS-1$
            Messages.getString("ModelInfoPane_UploadLimitTitle"),  //$NON-NLS-1$
            JOptionPane.ERROR_MESSAGE);
        transition.veto();
      }
      else
      {
        transition.accept();
      }
    }
    else
    {
      // Backward moves use the base class behaviour unchanged.
      super.transition(next, transition);
    }
  }
  
  @Override
  public boolean canAdvance()
  {
    if (super.canAdvance() && getState().getModelName() != null)
    {
      return true;
    }
    return false;
  }
  
  @Override
  public WizardPane getNextPane()
  {
    return nextPane;
  }
  
}
