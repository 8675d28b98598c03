/*
 * A preferences pane for templates. It shows the default template's name with buttons to choose or
 * clear it, an error label for a stored default that is not an existing .modelt file, and a folder
 * field for the user template location. All edits go to one QTemplatePreferences object kept
 * across getPane calls: commit stores them, while cancel and reset roll them back. getPane
 * rebuilds the widgets and the set of actions on each call, and update refreshes every registered
 * action and the error label.
 */
package com.sytalin.ui.internal.templates;

import com.sytalin.core.iapi.QTemplatePreferences;
import com.sytalin.ui.internal.Application;
import com.dornelix.document.ui.iapi.file.FolderFilter;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.preferences.AbstractPreferencesPane;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.Settings;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.io.File;
import java.io.FileFilter;
import java.security.AccessController;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class represents a preference pane for handling template files for
 * a user.
 */
public class TemplatePreferencesPane extends AbstractPreferencesPane implements IUpdatable, SubxLayoutConstants {

    private Application application;
    private JPanel pane;
    TextField<String> defaultNameLabel;
    /**
     * getPane clears and refills this set, so update refreshes only the actions of the newest
     * widgets.
     */
    private final Set<IUpdatable> actions = new HashSet<IUpdatable>();
    private JLabel fileErrorLabel;
    private QTemplatePreferences prefs;
    FileNameField templateFolderField;

    /**
     * reset creates prefs here, because prefs is still null on this first call.
     */
    public TemplatePreferencesPane() {
        super();
        application  = Application.instance();
        reset();
    }

    /**
     * Later calls drop uncommitted changes and refresh the name field only if the pane has been
     * built.
     */
    public void reset() {
        if (prefs == null) {
            prefs = QTemplatePreferences.cFactory.create(application.getDocumentApplication().getUserPreferences());
        }
        else {
            prefs.rollBack();
            if (defaultNameLabel != null) {
                defaultNameLabel.setText(getName(prefs.getDefaultTemplateFile()));
            }
        }
        update();
    }

    /**
     * Each call builds a new panel and new widgets; only prefs carries over.
     */
    public JComponent getPane() {
        this.actions.clear();
        pane = new JPanel();
        pane.setBorder(Settings.cCenterPanelBorder);
        SubxLayout layout = new SubxLayout();
        pane.setLayout(layout);

        pane.add(new LabelLine(Messages.getString("TemplatePreferencesPane0")), "labelLine");
        pane.add(new JLabel(Messages.getString("TemplatePreferencesPane1")), "label1");

        // The action name SetDefaultTemplate ties it to actionDoSetDefaultTemplate below;
        // ClearDefault and SetUserLocation pair with their methods in the same way.
        SimpleWidgetAction<Void> action = new SimpleWidgetAction<Void>(Messages.getString("TemplatePreferencesPane2"), "SetDefaultTemplate", this);
        this.actions.add(action);
        Button<Void> button = new Button<Void>(action);
        pane.add(button, "button");
        defaultNameLabel = new TextField<String>(getName(prefs.getDefaultTemplateFile()));
        defaultNameLabel.setEditable(false);
        pane.add(defaultNameLabel, "field1");
        // A label for file name errors
        fileErrorLabel = new JLabel();
        fileErrorLabel.setIconTextGap(0);
        pane.add(fileErrorLabel, "errorLabel1");

        action = new SimpleWidgetAction<Void>(Messages.getString("TemplatePreferencesPane3"), "ClearDefault", this);
        this.actions.add(action);
        button = new Button<Void>(action);
        pane.add(button, "button2");

        pane.add(new JLabel(Messages.getString("TemplatePreferencesPane_UserTemplateDirLabel")), "label2");   //$NON-NLS-1$
        SimpleWidgetAction<File> fileAction = new SimpleWidgetAction<File>("SetUserLocation", this);  //$NON-NLS-1$
        this.actions.add(fileAction);
        templateFolderField = new FileNameField(fileAction, new FolderFilter(), 1);
        pane.add(templateFolderField, "field2");


        // Constraints refer to the names given in the add calls, and _container means the pane.
        // The chain runs: labelLine at the top, label1 10 pixels below it, field1 5 below label1
        // and indented 6, the error label 5 below field1, the button 10 from the right edge and
        // centred on field1, button2 2 below the button with its width, then label2 and field2.
        layout.addConstraint("labelLine", cLeft, "_container", cLeft);
        layout.addConstraint("labelLine", cTop, "_container", cTop);
        layout.addConstraint("labelLine", cRight, "_container", cRight);
        layout.addConstraint("label1", cLeft, "_container", cLeft);
        layout.addConstraint("label1", cTop, "labelLine", cBottom, 10);

        layout.addConstraint("errorLabel1", cLeft, "field1", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
        layout.addConstraint("errorLabel1", cTop, "field1", cBottom, 5); //$NON-NLS-1$ //$NON-NLS-2$
        layout.addConstraint("field1", cLeft, "label1", cLeft, 6);
        layout.addConstraint("field1", cTop, "label1", cBottom, 5);
        layout.addConstraint("field1", cRight, "button", cLeft, -5);
        layout.addConstraint("button", cRight, "_container", cRight, -10);
        layout.addConstraint("button", cVerticalCenter, "field1", cVerticalCenter);
        layout.addConstraint("button2", cLeft, "button", cLeft);
        layout.addConstraint("button2", cTop, "button", cBottom, 2);
        layout.addConstraint("button2", cRight, "button", cRight);

        layout.addConstraint("label2", cLeft, "_container", cLeft);  //$NON-NLS-1$ //$NON-NLS-2$
        layout.addConstraint("label2", cTop, "button2", cBottom, 10);  //$NON-NLS-1$ //$NON-NLS-2$
        layout.addConstraint("field2", cLeft, "label2", cLeft, 6);  //$NON-NLS-1$ //$NON-NLS-2$
        layout.addConstraint("field2", cTop, "label2", cBottom, 5);  //$NON-NLS-1$ //$NON-NLS-2$
        layout.addConstraint("field2", cRight, "_container", cRight, -10);  //$NON-NLS-1$ //$NON-NLS-2$

        // This refresh sets action states and the error label from prefs before the pane is shown.
        update();
        return pane;
   }

    public void actionDoSetDefaultTemplate(IWidget<Void> widget) {
        JFrame frame = application.getActiveDocument();

        // prefs is passed so the chooser opens in the current default's folder; a cancel returns
        // null and changes nothing.
        File file = TemplateChooserDialog.showTemplateChooserDialog(frame, Messages.getString("TemplatePreferencesPane5"), prefs); //$NON-NLS-1$
        if (file != null) {
            prefs.setDefaultTemplateFile(file);
            defaultNameLabel.setText(getName(file));
        }
    }

    public void actionDoClearDefault(IWidget<Void> widget) {
        prefs.setDefaultTemplateFile(null);
        defaultNameLabel.setText("");
    }

    /**
     * True for any non-null default file, whether or not that file exists.
     */
    public boolean actionCanClearDefault() {
        if (prefs.getDefaultTemplateFile() != null) {
            return true;
        }
        return false;
    }

    /**
     * Drops the text after the last dot: "Report.modelt" gives "Report" and "a.b.modelt" gives
     * "a.b". A name with no dot, or one whose only dot comes first such as ".modelt", is kept
     * whole.
     */
    private String getName(File file) {
        if (file == null) {
            return "";
        }
       String name = file.getName();
       int index = name.lastIndexOf('.');
       if (index > 0) {
           name = name.substring(0, index);
       }
       return name;
    }

    public void actionDoSetUserLocation(IWidget<File> widget) {
        File path = widget.getValue();
        // isDirectory is false for a path that does not exist, so a missing or non-folder path
        // leaves the stored location unchanged.
        if (path != null && path.isDirectory()) {
            prefs.setUserTemplateLocation(path);
        }
    }

    public void actionUpdateSetUserLocation(SimpleWidgetAction<File> action) {
        action.setCurrentValue(prefs.getUserTemplateLocation());
    }

    public void commit() {
        prefs.commit();
    }

    public void cancel() {
        prefs.rollBack();
    }

    /**
     * Accepts only existing files whose names end with ".modelt", case-sensitive; the existence
     * check runs inside doPrivileged.
     */
    private final FileFilter filter = new FileFilter() {
            public boolean accept( File theFile ) {
                if ( theFile != null ) {
                    Boolean exists = AccessController.doPrivileged(new FileExists(theFile)) ;
                    if ( exists.booleanValue() && theFile.getName().endsWith(".modelt")) {
                        return true;
                    }
                }
                return false;
            }
        };

    public void update() {
        Iterator<IUpdatable> iter = this.actions.iterator();
        while(iter.hasNext()) {
            iter.next().update();
        }
        if (this.fileErrorLabel != null) {
            File file = prefs.getDefaultTemplateFile();
            // No default means no error. For example, a default "old.modelt" that was deleted
            // fails the existence check, so the message is shown.
            if (file == null || filter.accept(file)) {
                this.fileErrorLabel.setText(null);
            }
            else {
                this.fileErrorLabel.setText(Messages.getString("TemplatePreferencesPane6"));
            }
        }
   }
}
