/*
 * Wizlet that drives the publish wizard for one model frame. It starts at UserConnectionPane, and
 * its state is the live configuration of the document's Publisher, which the panes edit in place.
 * Server calls for subscription checks, model info and publishing run through AsyncUtilities with
 * progress on the wizard component. Each call shares one lazily created auth dialog. finish
 * commits, optionally uploads, and closes the wizard only on success, while cancel rolls the
 * configuration back. Cancellation of a server call reaches neither callback branch.
 */
package com.sytalin.publisher.ui.internal.wizard;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.publisher.core.iapi.PublisherConfig;
import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.core.iapi.ServerCapabilities;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncCallback;
import com.dornelix.general.ui.api.wizard.AbstractWizlet;
import com.dornelix.general.ui.api.wizard.XWizard;

import javax.swing.JOptionPane;

public class PublishModelWizlet extends AbstractWizlet
{

  /**
   * Looked up once from the frame's document at construction. Every state read, commit, rollback
   * and server call goes through it.
   */
  private Publisher publisher;
  private QModelDocumentFrame modelFrame;
  /**
   * When false, finish only commits the configuration and skips the upload.
   */
  protected boolean publishOnFinish = true;
  /**
   * Created on first use and then reused, so every server call in one wizard run gets the same
   * dialog object.
   */
  private PublisherAuthInfoDialog authContext;


  public PublishModelWizlet(XWizard wizard, QModelDocumentFrame modelFrame)
  {
    super(wizard);
    this.modelFrame = modelFrame;
    this.publisher = Publisher.getPublisher(modelFrame.getDocument());
    setInitialPane(new UserConnectionPane());
  }

  @Override
  public PublisherConfig getState()
  {
    // The panes edit this object directly. Their edits are discarded by cancel and kept by the
    // commit in publish.
    return publisher.getConfiguration();
  }
  
  @Override
  public void cancel()
  {
    // Rolling back before super.cancel discards every edit the panes made to the configuration.
    publisher.rollback();
    super.cancel();
  }
  
  @Override
  public void finish()
  {
    // The wizard closes only in the success branch. On an exception, the root cause message is
    // shown and the wizard stays open, so the user can retry.
    publish(new AbstractAsyncCallback<String>()
    {
      @Override
      public void success(String value)
      {
        // A null result comes back when publishOnFinish is false, or when publisher.publish
        // returned null; no result dialog is shown then.
        if (value != null)
        {
          ResultDialog.showResultDialog(getWizard().getComponent(), Messages.getString("PublishModelWizlet_PublishTitle"), value); //$NON-NLS-1$
        }
        PublishModelWizlet.super.finish();
        
      }
      @Override
      public void exception(Exception e) throws Exception
      {
        Throwable t = ExceptionUtilities.getRootCause(e);
        JOptionPane.showMessageDialog(getWizard().getComponent(), t.getMessage(), Messages.getString("PublishModelWizlet_ErrorTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
      }
    });      
  }
  
  /*
   * True if the model is uploaded to the server when the wizard finishes
   */
  public boolean isPublishOnFinish()
  {
    return publishOnFinish;
  }
  
  public void setPublishOnFinish(boolean publishOnFinish)
  {
    this.publishOnFinish = publishOnFinish;
  }
  
  public void checkSubscription(final IAsyncCallback<Void> callback)
  {
    AsyncUtilities.run(getWizard().getComponent(), 
        Messages.getString("PublishModelWizlet_ConnectingProgressMsg"),  //$NON-NLS-1$
        new AbstractVoidAsyncTask()
        {
          @Override
          protected void execute() throws Exception
          {
            // The auth context is fetched before the progress task begins, so the dialog is
            // created outside the task.
            IAuthInfoContext authContext = getAuthContext();
            try
            {
              TaskProgress.beginTask(Messages.getString("PublishModelWizlet_ContactingProgressMsg"), 1); //$NON-NLS-1$
              TaskProgress.update(Messages.getString("PublishModelWizlet_QueryProgressMsg")); //$NON-NLS-1$
    
              publisher.checkOrCreateSubscription(authContext);
            }
            finally
            {
              // The task is ended in finally, so progress closes even when the subscription call
              // throws.
              TaskProgress.endTask();
            }
          }
          @Override
          public void success()
          {
            callback.success(null);             
          }
          
          @Override
          public void exception(Exception t) throws Exception
          {
            // If the root cause is a cancellation, the callback receives neither success nor
            // exception, so the caller's pane is not refreshed.
            if (!(ExceptionUtilities.getRootCause(t) instanceof OperationCanceledException))
            {
              callback.exception(t);
            }
          }
        });
      
  }

  /**
   * Fetches the model info from the server
   * @param callback
   */
  public void updateModeInfo(final IAsyncCallback<Void> callback)
  {
    AsyncUtilities.run(getWizard().getComponent(), 
        Messages.getString("PublishModelWizlet_ConnectingProgressMsg"),  //$NON-NLS-1$
        new AbstractVoidAsyncTask()
        {
          @Override
          protected void execute() throws Exception
          {
            IAuthInfoContext authContext = getAuthContext();
            try
            {
              TaskProgress.beginTask(Messages.getString("PublishModelWizlet_ContactingProgressMsg"), 1); //$NON-NLS-1$
              TaskProgress.update(Messages.getString("PublishModelWizlet_QueryModelProgressMsg")); //$NON-NLS-1$
    
              // This call updates what getServerCapabilities returns; ModelInfoPane then reads the
              // quota and upload limit from it.
              publisher.fetchModelInfo(authContext);
            }
            finally
            {
              TaskProgress.endTask();
            }
          }
          @Override
          public void success()
          {
            callback.success(null);             
          }
          
          @Override
          public void exception(Exception t) throws Exception
          {
            if (!(ExceptionUtilities.getRootCause(t) instanceof OperationCanceledException))
            {
              callback.exception(t);
            }
          }
        });
      
  }
  public QModelDocument getModelDocument()
  {
    return modelFrame.getDocument();
  }
  
  public QModelDocumentFrame getModelFrame()
  {
    return modelFrame;
  }
  
  public void publish(final IAsyncCallback<String> callback)
  {
    // The configuration is committed on every finish, even when no upload follows.
    publisher.commit();
    if (publishOnFinish)
    {
      AsyncUtilities.run(getWizard().getComponent(), Messages.getString("PublishModelWizlet_PublishProgressMsg"), new AbstractAsyncTask<String>() //$NON-NLS-1$
      {
  
        @Override
        public String run() throws Exception
        {
          String result = null;
          // The task is declared with two work units for publisher.publish to report against.
          // endTask runs in finally, even if the publish call fails.
          TaskProgress.beginTask(Messages.getString("PublishModelWizlet_PublishTaskMsg"), 2); //$NON-NLS-1$
          try
          {
            result = publisher.publish(getAuthContext());
          }
          finally
          {
            TaskProgress.endTask();
          }
          return result;
        }
        @Override
        public void success(String result)
        {
          callback.success(result);
        }
        
        public void exception(Exception t) throws Exception
        {
          // As with the other calls, a cancellation is dropped, so finish neither closes the
          // wizard nor shows an error.
          if (!(ExceptionUtilities.getRootCause(t) instanceof OperationCanceledException))
          {
            callback.exception(t);
          }
        };
        
      });
    }
    else
    {
      // Without an upload, the callback runs at once on the calling thread with a null result.
      callback.success(null);
    }
  }
  
  protected PublisherAuthInfoDialog getAuthContext()
  {
    if (authContext == null)
    {
      authContext = new PublisherAuthInfoDialog(getWizard().getComponent(), modelFrame);
    }
    return authContext;
  }

  /**
   * True while the model is checked out from the server with its lock held: it is then saved to
   * the server by checking it in, not published again.
   */
  public boolean isModelLocked()
  {
    // This only queries the model manager for this frame's document.
    return PublisherModelManager.getModelManager().isModelLocked(modelFrame.getDocument());
  }

  public ServerCapabilities getServerCapabilities()
  {
    // This value is null until fetched, and ModelInfoPane treats null as unknown capabilities.
    return publisher.getServerCapabilities();
  }

}
