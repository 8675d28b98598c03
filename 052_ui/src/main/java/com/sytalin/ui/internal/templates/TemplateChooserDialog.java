/*
 * Lets the user pick a template file through a JFileChooser that filters on template files and
 * carries a side panel with two folder shortcuts: the system template location and the user
 * template location. showTemplateChooserDialog opens the chooser in the folder of the default
 * template, when one is set, attaches a ButtonPanel as the accessory, and returns the approved
 * file. ButtonPanel keeps its current folder in step with the chooser both ways. Picking a
 * shortcut moves the chooser to that folder and offers to create it if it is missing, while any
 * directory change in the chooser comes back as a property event that updates which shortcut is
 * highlighted.
 */
package com.sytalin.ui.internal.templates;

import com.sytalin.core.iapi.QTemplatePreferences;
import com.sytalin.core.iapi.file.filter.TemplateFileFilter;
import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.IconList;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.security.AccessController;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

/**
 * Helper dialog that shows a file chooser which is configured to filter on template
 * files and let the user open one of the system templates or one from the
 * user's template folder.
 */
public class TemplateChooserDialog {

    /**
     * Returns the file the user approved, or null when the chooser is cancelled or closed; prefs
     * supplies both the starting folder and the two shortcut folders.
     */
    public static File showTemplateChooserDialog(JFrame frame, String title, QTemplatePreferences prefs) {
        JFileChooser chooser = null;
        File file = prefs.getDefaultTemplateFile();
        if (file != null) {
            // getParent can be null for a bare file name, and JFileChooser then starts in its
            // default directory.
            chooser = new JFileChooser(file.getParent());
        }
        else {
            chooser = new JFileChooser();
        }
        // The panel adds itself as a property listener to this chooser in its constructor, so it
        // has to be built with the same chooser it is attached to.
        UpdatablePanel panel = new ButtonPanel(chooser, prefs);
        chooser.setFileFilter(new TemplateFileFilter());
        chooser.setAccessory(panel);

        int result = UIUtilities.showFileChooser(chooser, JFileChooser.FILES_ONLY, frame);
        if (result == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        else {
            return null;
        }
    }

    /**
     * ButtonPanel is the target of the SetTemplateDir action, which uses the three methods whose
     * names end in SetTemplateDir.
     */
    public static class ButtonPanel extends UpdatablePanel implements SubxLayoutConstants, PropertyChangeListener {

        ButtonPanel(JFileChooser parent, QTemplatePreferences prefs) {
            this.setLayout(new BorderLayout());
            this.setBorder( new EmptyBorder(1, 10, 1, 0) );
            this.parent = parent;
            parent.addPropertyChangeListener(this);

            systemDir = prefs.getSytalinTemplateLocation();
            userDir = prefs.getUserTemplateLocation();
            current = prefs.getDefaultTemplateFile();
            if (current != null) {
                // current starts as the default template's folder, or stays null when no default
                // is set, so nothing is highlighted at first.
                current = current.getParentFile();
            }
            folders = CollectionUtilities.createArrayList();
            Icon icon = Images.instance().getIcon("DocumentFolder.png");

            // The system entry is added before the user entry, and each entry's value is a File
            // that actionDoSetTemplateDir casts back.
            folders.add(new IconList.IconListInfo(icon, Messages.getString("TemplateChooserDialog1"), systemDir));  //$NON-NLS-1$
            folders.add(new IconList.IconListInfo(icon, Messages.getString("TemplateChooserDialog2"), userDir));  //$NON-NLS-1$
            SimpleWidgetAction<IconList.IconListInfo> action = new SimpleWidgetAction<IconList.IconListInfo>("SetTemplateDir", this);
            this.addAction(action);
            // The size passed is the icon height plus 40, so a 32-pixel icon gives 72.
            IconList list = new IconList(action, (icon.getIconHeight()+40));
            list.setBackground(new Color(191, 188, 177));
            this.add(list, BorderLayout.CENTER);
            // The update pass runs once here so the highlight matches the starting folder before
            // the dialog shows.
            update();
        }

        public void actionDoSetTemplateDir(IWidget<IconList.IconListInfo> widget) {
            IconList.IconListInfo info = widget.getValue();
            if (info != null) {
                current = (File) info.getValue();
                // The existence check runs inside doPrivileged.
                Boolean exist = AccessController.doPrivileged(new FileExists(current));
                if (exist.booleanValue()) {
                    // No need to create directory
                    parent.setCurrentDirectory(current);
                }
                else {
                    // Declining, or a failed mkdir, leaves the chooser's directory unchanged and
                    // clears current, so the highlight goes away.
                    int result = JOptionPane.showConfirmDialog(parent, Printf.format(Messages.getString("TemplateChooserDialog4"), new Object[]{current.getName()}), Messages.getString("TemplateChooserDialog5"), JOptionPane.YES_NO_OPTION);  //$NON-NLS-1$  //$NON-NLS-2$
                    if (result == JOptionPane.YES_OPTION) {
                        // mkdir creates only the last path level, so it fails when the parent
                        // folder is also missing.
                        if (current.mkdir()) {
                            parent.setCurrentDirectory(current);
                        }
                        else {
                            JOptionPane.showMessageDialog(parent, Printf.format(Messages.getString("TemplateChooserDialog6"), new Object[]{current.getName()}), Messages.getString("TemplateChooserDialog7"), JOptionPane.WARNING_MESSAGE);  //$NON-NLS-1$  //$NON-NLS-2$
                            current = null;
                        }
                    }
                    else {
                        current = null;
                    }
                }
            }
        }

        /**
         * Folders are matched with File.equals, which compares path names, so a folder written
         * another way highlights nothing; for example, current equal to userDir selects the second
         * entry, and any other folder selects none.
         */
        public void actionUpdateSetTemplateDir(SimpleWidgetAction<IconList.IconListInfo> action) {
            if (current != null) {
                for (IconList.IconListInfo info: folders) {
                    if (current.equals(info.getValue()))  {
                        action.setCurrentValue(info);
                        return;
                    }
                }
            }
            action.setCurrentValue(null);

        }

        public Collection<IconList.IconListInfo> actionGetOptionsSetTemplateDir() {
            return folders;
        }

        /**
         * setCurrentDirectory in actionDoSetTemplateDir also fires this event when the directory
         * changes, so current is reset to the chooser's own value.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            String prop = evt.getPropertyName();
            if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
                current = (File) evt.getNewValue();
                update();
            }
        }

        private JFileChooser parent;
        private File current;
        private File userDir;
        private File systemDir;
        Collection<IconList.IconListInfo> folders;
    }
}
