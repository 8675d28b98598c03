/*
 * Shows a permissions error for the update process. The dialog holds a message naming the
 * application, with its own wording on Windows Vista, above a read-only text showing the absolute
 * path of the working directory. When the caller is exiting, it also adds a checkbox that stops
 * the message from appearing again; this checkbox is backed by a user preference that the OK
 * action writes back, and OK is the only button. The base constructor calls the overridden action
 * and button factories first; getContents then creates the fields that the rest of the constructor
 * uses.
 */
package com.dornelix.update.ui.internal.dialogs;

import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.layout.LayoutPanel;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.widgets.ButtonPanel;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.update.ui.iapi.UIUpdateManager;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

@SuppressWarnings("unused")
public class PermissionsErrorDialog extends AbstractUpdateDialog
{

    public PermissionsErrorDialog(JFrame frame,
                                  boolean exiting,
                                  UIUpdateManager.Context context)
    {
        // The title is the localized pattern filled with the application name.
        super(frame,
              Printf.format(Messages.getString("PermissionsErrorDialog0"), //$NON-NLS-1$
                            new Object[] { context.getApplicationName() }),
              context);

        // getContents assigns dirField, so the setText below must run after this call.
        setContents(getContents(exiting));

        // An empty path resolves against the JVM's working directory, which is the path shown to
        // the user.
        dirField.setText(new File("").getAbsolutePath()); //$NON-NLS-1$
        
        // Centered only after setContents has packed, so the final size is used.
        SubxDialog.centerToOwner(this);
        
        // Refreshes the registered actions once everything is built.
        update();
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected JPanel getContents(boolean exiting)
    {
        LayoutPanel panel = new LayoutPanel();
        SubxLayout layout = (SubxLayout)panel.getLayout();
        
        String msg;
        if (Platform.isWindowsVista())
            msg = Printf.format(Messages.getString("PermissionsErrorDialog_VistaMessage"), //$NON-NLS-1$
                                new Object[] { context.getApplicationName() });
        else
            msg = Printf.format(Messages.getString("PermissionsErrorDialog1"), //$NON-NLS-1$
                                new Object[] { context.getApplicationName() });
            
        Label statusLabel = new Label(msg);
        dirField = new TextArea();

        setupDisplayOnly(dirField, contentPane.getBackground());

        panel.add(statusLabel, "status");
        panel.add(dirField, "dir");

        // The status label is pinned to the container's top-left corner.
        layout.addConstraint("status", cLeft, "_container", cLeft);
        layout.addConstraint("status", cTop, "_container", cTop);

        // The directory text sits under the label with a gap of 2 and shares the label's left and
        // right edges, so its wrapped text spans the label's width.
        layout.addConstraint("dir", cLeft, "status", cLeft);
        layout.addConstraint("dir", cTop, "status", cBottom, 2);
        layout.addConstraint("dir", cRight, "status", cRight);
        
        if (exiting)
        {
            // Created only when exiting; otherwise it stays null and the OK action leaves the
            // preference untouched.
            doNotShowAgainBox = new JCheckBox 
                (Messages.getString("PermissionsErrorDialog_CheckBoxLabel")); //$NON-NLS-1$
            
            // The stored value means "show next time" and defaults to true, so the box shows its
            // inverse: with no stored preference, the box starts unchecked.
            boolean showAgain = 
                SubxPreferences.instance().getUserPreferences().getBoolean
                    (sShowNextTimeKey,
                     true);
            doNotShowAgainBox.setSelected(!showAgain);
            panel.add(doNotShowAgainBox, "box"); //$NON-NLS-1$
            layout.addConstraint("box", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
            // Placed 10 below the directory text and aligned with the container's left edge.
            layout.addConstraint("box", cTop, "dir", cBottom, 10); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return panel;
    }
    
    /**
     * This override runs from the base constructor before getContents, so doNotShowAgainBox is
     * still null at this point. It is only read when the button is clicked.
     */
    protected AbstractInspectorAction<Void> makeOkAction()
    {
        return new AbstractWidgetAction<Void>()
        {
            protected void init()
            {
                setName(Messages.getString("AbstractUpdateDialog0")); //$NON-NLS-1$
            }

            public void performAction
                (IWidget<Void> widget)
            {
                // Example: ticking the box stores false under the key, and the next exiting dialog
                // opens with the box already ticked.
                if (null != doNotShowAgainBox)
                {
                    SubxPreferences.instance().getUserPreferences().putBoolean
                        (sShowNextTimeKey,
                         !doNotShowAgainBox.isSelected());
                }
                PermissionsErrorDialog.this.dispose();
            }
        };
    }
    
    protected ButtonPanel setupButtonPanel()
    {
        // Only OK is shown; the base class still creates and registers cancelAction, but it gets
        // no button.
        AbstractInspectorAction<Void>[] actions =
            new AbstractInspectorAction[]
            { okAction
            };

        ButtonPanel panel = 
            new ButtonPanel.HorizontalButtonPanel
            (actions,
                    buttonShim,
                    20,
                    Alignment.HorizontalAlignment.Center);

        return panel;
    }

    private TextArea
    dirField;

    private JCheckBox
    doNotShowAgainBox;
    
    /**
     * Preference key shared by the read in getContents and the write in the OK action.
     */
    private static final String
    sShowNextTimeKey = "showPermissionErrorOnExit"; //$NON-NLS-1$
}
