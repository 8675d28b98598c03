/*
 * Answers the document core's requests by showing Swing dialogs: it alerts the user, asks for
 * confirmation, offers a choice among options, offers recovery of an autosave file, handles a
 * locked file and asks where to save. Each public method calls its private underscored counterpart
 * directly when it is already on the event dispatch thread. Otherwise it runs that counterpart
 * with invokeAndWait and passes the answer back through the value field of a small runnable. alert
 * differs: off the event thread it queues the dialog with invokeLater and returns at once, while
 * alertAndWait blocks. Dialogs take their parent from getActiveWindow.
 */
package com.dornelix.document.ui.iapi;

import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.document.core.iapi.UserDelegateMessageType;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.internal.AutoSaveRecoveryDialog;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.file.FileLock;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.FileLockedPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.progress.InvokeLaterRunner;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class UIUserDelegate implements IUserDelegate {
    /**
     * May be null; getActiveWindow then falls back to the focused window, and getFileFor looks up
     * a frame for the document.
     */
    protected DocumentFrame frame;
    
    public UIUserDelegate(DocumentFrame aFrame)
    {
      frame = aFrame;
    }

    private Component getActiveWindow() 
    {
      Component window = null;
      if (frame != null)
      {
        // A component that ProgressPanel returns for the frame is preferred. If it is null, the
        // focus manager's active window is used, and that can also be null.
        window = ProgressPanel.getComponent(frame.getFrame());
      }
      if (window == null)
      {
        window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
      }
      return window;
    }
    
    /**
     * Result carriers: run stores the answer in value on the event thread, and the caller reads it
     * only after invokeAndWait has returned, that is, after run has finished.
     */
    abstract private class StateRunnable implements Runnable 
    {
      ReturnState.State value;
    }
    
    /**
     * Same pattern for an int answer; it is static because it needs no enclosing instance.
     */
    abstract private static class IntRunnable implements Runnable 
    {
      int value;
    }
    
    /**
     * Same pattern for an object answer, which the caller casts to ReturnState.
     */
    abstract private class ObjectRunnable implements Runnable 
    {
      Object value;
    }
    
    public void alertAndWait(final String message, final String title, final UserDelegateMessageType type) {
    	if (SwingUtilities.isEventDispatchThread()) {
    		_alert(message, title, type);
    	} else {
    		try {
				// The calling thread waits until _alert has run on the event thread, and checked
				// exceptions from invokeAndWait are wrapped in RuntimeException.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						_alert(message, title, type);
					}
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
    	}
    }
  
    /**
     * @see com.dornelix.document.core.iapi.IUserDelegate#alert(java.lang.String, java.lang.String, com.dornelix.document.core.iapi.UserDelegateMessageType)
     */
    public void alert(final String message, final String title, final UserDelegateMessageType type) 
    {
      if (SwingUtilities.isEventDispatchThread())
      {
        _alert(message, title, type);
      }
      else
      {
        try
        {
          // The caller does not wait here; the message appears later on the event thread, after
          // whatever the caller does next may already have run.
          SwingUtilities.invokeLater(
            new InvokeLaterRunner(frame) 
            {
              protected void doRun()
              {
                _alert(message, title, type);
              }
            });
        }
        catch (Exception e)
        {
          throw new RuntimeException(e);
        }
      }
    }
    
    private void _alert(final String message, final String title, final UserDelegateMessageType type) 
    {
      int messageType;
      // Types are compared by identity. Anything other than the error or warning constants,
      // including null, is shown as information.
      if (type == IUserDelegate.sErrorMessage) 
      {
        messageType = JOptionPane.ERROR_MESSAGE;
      }
      else if (type == IUserDelegate.sWarningMessage) 
      {
        messageType = JOptionPane.WARNING_MESSAGE;
      }
      else 
      {
        messageType = JOptionPane.INFORMATION_MESSAGE;
      }
      Component activeWindow = getActiveWindow();
      if (activeWindow == null)
      {
    	  // With no active window the delegate's frame becomes the parent, and that frame may
    	  // itself be null.
    	  activeWindow = frame;
      }
      SubxOptionPane.showWrappedMessageDialog(activeWindow, message, title, messageType);
    }

    /**
     * @see com.dornelix.document.core.iapi.IUserDelegate#confirm(java.lang.String, java.lang.String, boolean)
     */
    public ReturnState.State confirm(final String message, final String title, final boolean canCancel) 
    {
      if (SwingUtilities.isEventDispatchThread())
      {
        return _confirm(message, title, canCancel);
      }
      StateRunnable runnable =
        new StateRunnable()
        {
          public void run() 
          {
            value = _confirm(message, title, canCancel);
          }
        };
      try
      {
        // invokeAndWait reports a failure inside run as the checked InvocationTargetException.
        // That exception and InterruptedException are wrapped, while unchecked exceptions are
        // rethrown unchanged.
        SwingUtilities.invokeAndWait(runnable);
      }
      catch (RuntimeException e)
      {
    	  throw e;
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
      return runnable.value;
    }
    
    private ReturnState.State _confirm(final String message, final String title, final boolean canCancel) 
    {
      int type;
      if (canCancel) 
      {
        type = JOptionPane.YES_NO_CANCEL_OPTION;
      }
      else 
      {
        type = JOptionPane.YES_NO_OPTION;
      }
      int result = JOptionPane.showConfirmDialog(getActiveWindow(), message, title, type);
      ReturnState.State state;
      // Any result other than Yes or No, including closing the dialog without choosing, becomes
      // Cancel, even when canCancel is false.
      if (result == JOptionPane.NO_OPTION)
      {
        state = (ReturnState.State.No);
      }
      else if (result == JOptionPane.YES_OPTION)
      {
        state = (ReturnState.State.Yes);
      }
      else 
      {
        state = (ReturnState.State.Cancel);
      }
      return state;
    }
    
    /**
     * @see com.dornelix.document.core.iapi.IUserDelegate#option(java.lang.String, java.lang.String, java.lang.String[], int, com.dornelix.document.core.iapi.UserDelegateMessageType, boolean)
     */
    public int option(final String message, 
                      final String title, 
                      final String[] options, 
                      final int defaultOptionIndex,
                      final UserDelegateMessageType type,
                      final boolean canCancel) 
    {
      if (SwingUtilities.isEventDispatchThread())
      {
        // The private method takes canCancel before the message type, the reverse of this method's
        // parameter order.
        return _option(message, title, options, defaultOptionIndex, canCancel, type);
      }
      IntRunnable runnable =
        new IntRunnable()
        {
          public void run() 
          {
            value = _option(message, title, options, defaultOptionIndex, canCancel, type);
          }
        };
      try
      {
        SwingUtilities.invokeAndWait(runnable);
      }
      catch (RuntimeException e)
      {
    	  throw e;
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
      return runnable.value;
    }
    
    private int _option(final String message, 
                       final String title, 
                       final String[] options, 
                       final int defaultOptionIndex,
                       final boolean canCancel,
                       final UserDelegateMessageType messageType) 
    {
      int type;
      if (canCancel) 
      {
        type = JOptionPane.YES_NO_CANCEL_OPTION;
      }
      else 
      {
        type = JOptionPane.YES_NO_OPTION;
      }
      int msgType = JOptionPane.INFORMATION_MESSAGE;
      if (messageType == IUserDelegate.sWarningMessage)
      {
        msgType = JOptionPane.WARNING_MESSAGE;
      }
      else if (messageType == IUserDelegate.sErrorMessage)
      {
        msgType = JOptionPane.ERROR_MESSAGE;
      }
      // With an options array the result is the index of the chosen entry. defaultOptionIndex must
      // lie inside options, or the array lookup throws before any dialog is shown.
      int option = JOptionPane.showOptionDialog(getActiveWindow(), 
                                     message, 
                                     title, 
                                     type, 
                                     msgType, 
                                     null, 
                                     options, 
                                     options[defaultOptionIndex]);
      // A closed dialog (CLOSED_OPTION) is reported as -1.
      if (option == JOptionPane.CLOSED_OPTION) 
      {
        option = -1;
      }
      return option;
    }

    /**
     * @see com.dornelix.document.core.iapi.IUserDelegate#confirmWithDetails(java.lang.String, java.lang.String, java.lang.String, boolean)
     */
    public ReturnState.State confirmWithDetails(final String message, final String title, final String details, final boolean canCancel) 
    {
    	// Shortcut for the full form, with isOptional false and no preference key.
    	return confirmWithDetails(message, title, details, canCancel, false, null);
    }

    /**
     * @see IUserDelegate#confirmWithDetails(java.lang.String, java.lang.String, java.lang.String, boolean, boolean, java.lang.String)
     */
    public ReturnState.State confirmWithDetails(
            final String message, 
            final String title, 
            final String details, 
            final boolean canCancel,
            final boolean isOptional, 
            final String preferenceKey) 
    {
		if (SwingUtilities.isEventDispatchThread()) 
        {
		  return _confirmWithDetails(message, title, details, canCancel, isOptional, preferenceKey);
		}
        StateRunnable runnable =
		  new StateRunnable() 
          {
		    public void run() 
            {
			  value = _confirmWithDetails(message, title, details, canCancel, isOptional, preferenceKey);
			}
		  };
		try 
        {
		  SwingUtilities.invokeAndWait(runnable);
		}
		catch (RuntimeException e) 
        {
		  throw e;
		}
		catch (Exception e) 
        {
		  throw new RuntimeException(e);
		}
		return runnable.value;
    }

	private ReturnState.State _confirmWithDetails(
        final String message, 
        final String title, 
        final String details, 
        final boolean canCancel,
        final boolean isOptional,
        final String preferenceKey) 
    {
	  // isOptional and preferenceKey are passed on unchanged to the details dialog.
	  return SubxOptionPane.showConfirmWithDetailsDialog(getActiveWindow(), message, title, details, canCancel, isOptional, preferenceKey);
	}

	/**
     * @see com.dornelix.document.core.iapi.IUserDelegate#autoSaveFileFound(java.io.File, java.io.File)
     */
    public ReturnState autoSaveFileFound(final File autoSaveFile, final File originalFile) 
    {
      if (SwingUtilities.isEventDispatchThread()) 
      {
        return _autoSaveFileFound(autoSaveFile, originalFile);
      } 
      else 
      {
        ObjectRunnable runnable = 
          new ObjectRunnable() 
          {
            public void run() 
            {
              value = _autoSaveFileFound(autoSaveFile, originalFile);
            }
          };
        try 
        {
          SwingUtilities.invokeAndWait(runnable);
          return (ReturnState)runnable.value;
        } 
        catch (Exception e) 
        {
          // Here every exception is wrapped in a new RuntimeException, including unchecked ones
          // thrown inside the dialog.
          throw new RuntimeException(e);
        }
      }
    }
    
    private ReturnState _autoSaveFileFound(final File autoSaveFile, final File originalFile) 
    {
      // The dialog receives this state object, and the same object is returned once setVisible
      // returns, so the user's answer travels in it.
      DialogState state = new DialogState(autoSaveFile);
      JFrame frame = null;
      // The active window becomes the dialog's owner only when it is a JFrame, otherwise the owner
      // is null; getActiveWindow is evaluated a second time for the cast.
      if (getActiveWindow() instanceof JFrame)
      {
    	frame = (JFrame)getActiveWindow();
      }
      new AutoSaveRecoveryDialog(frame, originalFile, state).setVisible(true);
      return state;
    }

    /**
     *@see com.dornelix.document.core.iapi.IUserDelegate#handleLockedFile(com.dornelix.general.core.iapi.file.FileLock)
     */
    public ReturnState handleLockedFile(final FileLock fileLock) 
    {
      if (SwingUtilities.isEventDispatchThread()) 
      {
        return _handleLockedFile(fileLock);
      } 
      else 
      {
        ObjectRunnable runnable = 
          new ObjectRunnable() 
          {
            public void run() 
            {
              value = _handleLockedFile(fileLock);
            }
          };
        try 
        {
          SwingUtilities.invokeAndWait(runnable);
          return (ReturnState)runnable.value;
        } 
        catch (Exception e) 
        {
          throw new RuntimeException(e);
        }
      }
    }
    
    private ReturnState _handleLockedFile(final FileLock fileLock) 
    {
      // The title comes from the UIUserDelegate_FileLocked message, the pane is built from the
      // lock, and the result of showDialog is returned directly.
      SubxDialog dialog = SubxDialog.createDialog(getActiveWindow(), Messages.getString("UIUserDelegate_FileLocked"), true);
      DialogContentPane pane = new FileLockedPane(dialog, fileLock);
      return SubxOptionPane.showDialog(dialog, pane, 0);
    }
    
    /**
	 * @see com.dornelix.document.core.iapi.IUserDelegate#getFileFor(com.dornelix.document.core.api.XDocument)
	 */
	public File getFileFor(XDocument newDocument) {
		File file = null;
		// A bound frame uses its own application's save-as dialog. Otherwise the running
		// application looks up a UI for the document, with true as the second argument, and uses
		// that frame. The result is null when no frame is found, and otherwise whatever
		// runSaveAsDialog returns.
		if (this.frame != null) {
			file = ((DocumentUIApplication)frame.getApplication()).runSaveAsDialog(frame, null);
  	  	} else {
  	  		XDocumentFrame otherFrame = DocumentUIApplication.runningInstance().getUIForDocument(newDocument, true);
  	  		if (otherFrame != null) {
  	  			file = ((DocumentUIApplication)otherFrame.getApplication()).runSaveAsDialog(otherFrame, null);
  	  		}
  	  	}
		return file;
	}
}
