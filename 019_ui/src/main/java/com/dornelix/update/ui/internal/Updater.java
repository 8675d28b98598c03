/*
 * Runs a standalone update pass. It first sets the system look and feel and detects proxy
 * settings, then opens a tiny always-on-top dialog that owns a progress panel, and a background
 * task asks the update manager for available updates and performs them. The task's updates list is
 * shared: execute fills it, and success picks its message from the list's size. The process ends
 * in the task callbacks through System.exit, with status 0 after success and 1 after any
 * exception, while run keeps its calling thread blocked on a private lock.
 */
package com.dornelix.update.ui.internal;

import com.dornelix.framework.IApplication;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.net.ProxyService;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.iapi.AbstractImages;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;
import com.dornelix.update.core.api.XUpdate;
import com.dornelix.update.core.api.XUpdateManager;
import com.dornelix.update.ui.iapi.Messages;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.security.AccessController;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

@SuppressWarnings("deprecation")
public class Updater implements IApplication, IPluginReferencable
{
    @Override
    public void run(List<String> arguments)
        throws Exception
    {
        // Set before any Swing component is built, so every dialog created later takes the
        // platform look.
        UIManager.setLookAndFeel
           (UIManager.getSystemLookAndFeelClassName());

        // Proxy detection finishes before the update task is even scheduled.
        ProxyService.detectProxySettings();

        // The system property, read inside a privileged action, overrides the localized default
        // name; the result titles the owner dialog and every message dialog.
        final String name =
          AccessController.doPrivileged
            (Priv.getSystemProperty
                ("com.dornelix.update.ui.Updater.Name",
                 Messages.getString("Updater_DefaultUpdaterApplicationName")));

        // Private lock used only for the final wait below.
        final Object sync = new Object();

        // All window work runs on the event dispatch thread; run itself only schedules it and then
        // blocks.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // A 1x1 undecorated, non-modal dialog serves as the owner window for the progress
                // panel and the message dialogs, carrying the application name and icon.
                final JDialog frame = new JDialog((Frame)null, name, false);
                frame.setUndecorated(true);
                frame.setSize(new Dimension(1, 1));
                frame.setAlwaysOnTop(true);
                frame.setIconImage(getIconImage());
                SubxDialog.centerToOwner(frame);
                frame.setVisible(true);
                ProgressPanel.run
                  (frame, 300,
                   Messages.getString("UIUpdateManager_UpdatingProgressPanelTitle"), //$NON-NLS-1$
                   new AbstractVoidAsyncTask(true)
                   {
                       // Filled by execute and read later by success, where its size decides which
                       // completion message appears.
                       final List<XUpdate> updates = 
                           CollectionUtilities.createArrayList();

                       protected void execute()
                           throws Exception
                       {
                           XUpdateManager manager =
                               XUpdateManager.Factory.create();

                           // Copied into the shared list so success can still see how many updates
                           // there were.
                           for (XUpdate update : manager.getAvailableUpdates())
                               updates.add(update);
                           
                           // With no available updates, perform is skipped and success reports
                           // that there were none.
                           if (updates.size() > 0)
                               manager.perform(updates);
                       }

                       public void exception(Exception exception)
                           throws Exception
                       {
                           // A cancel is detected by the root cause of the exception; it gets no
                           // error dialog but is still printed and still exits with status 1.
                           if (!(ExceptionUtilities.getRootCause(exception)
                                 instanceof IProgressManager.CanceledException))
                               SubxOptionPane.showNotifyWithDetailsDialog
                                 (frame, 
                                  Messages.getString("Updater_UpdateErrorMessage"), //$NON-NLS-1$
                                  name,
                                  exception.getMessage(),
                                  false);
                           exception.printStackTrace();
                           System.exit(1);
                       }

                       public void success()
                       {
                           // Example: zero updates found gives the no-updates message, and three
                           // gives the succeeded message; both then exit with status 0.
                           if (updates.size() == 0)
                               JOptionPane.showMessageDialog
                                  (frame, 
                                   Messages.getString("Updater_UpdateNoUpdatesMessage"), //$NON-NLS-1$
                                   name,
                                   JOptionPane.INFORMATION_MESSAGE);
                           else
                               JOptionPane.showMessageDialog
                                  (frame, 
                                   Messages.getString("Updater_UpdateSucceededMessage"), //$NON-NLS-1$
                                   name,
                                   JOptionPane.INFORMATION_MESSAGE);
                           System.exit(0);
                       }
                   },
                   true);
            }
        });

        synchronized (sync)
        {
            // Keeps the caller of run blocked; the shown callbacks end the process with
            // System.exit.
            sync.wait();
        }
    }

    /**
     * Loads the icon from the classpath; a subclass can override this to supply another image.
     */
    protected Image getIconImage()
    {
        return AbstractImages.getImage(Updater.class.getResourceAsStream
                                           ("/images/update_icon.png")); //$NON-NLS-1$
    }
}
