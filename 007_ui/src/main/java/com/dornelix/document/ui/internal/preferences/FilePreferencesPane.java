/*
 * Builds and drives a preferences panel for file handling: the recent-files list, autosave, backup
 * files and two default folders. Edits go to a working FilePreferences built from the document
 * application. commit applies that copy and hands it to the application, and cancel rolls it back.
 * getPane wraps each widget around a SimpleWidgetAction whose key, such as NumberFiles, matches
 * actionDo, actionUpdate and sometimes actionGetOptions methods in this class. It registers each
 * action so that update can refresh every widget from the working copy, and SubxLayout constraints
 * place each component by the name it was added under.
 */
package com.dornelix.document.ui.internal.preferences;

import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.document.ui.iapi.file.FilePreferences;
import com.dornelix.document.ui.iapi.file.FolderFilter;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.preferences.AbstractPreferencesPane;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.Settings;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class FilePreferencesPane extends AbstractPreferencesPane implements
    IUpdatable, SubxLayoutConstants 
  {
    // Component constants
    private static final int sIndent = 8;
    /**
     * sIndent (8) serves both as the left indent under each section heading and as the gap above
     * each new heading. sVerticalSpace (4) is the gap between a heading and its row, and it is
     * also reused as the horizontal gap between the paired radio buttons.
     */
    private static final int sVerticalSpace = 4;

    protected DocumentUIApplication application;

    // Preferences to be changed
    FilePreferences filePrefs;

    // A single top-level pane
    JPanel pane = null;

    // Set of update actions
    Set<AbstractInspectorAction<?>> actions = new HashSet<AbstractInspectorAction<?>>();

    /**
     * Constructor
     */
    public FilePreferencesPane() {
      // The application must be fetched before reset, which reads the document application from
      // it. At this point no actions are registered yet, so the update inside reset changes no
      // widget.
      application = DocumentUIApplication
          .runningInstance();

      // Init the preferences to be modified
      reset();
    }

    /**
     * Sharable method for resetting preferences
     */
    public void reset()
    {
      // Any unsaved edits are dropped by building a fresh FilePreferences, and then every widget
      // that getPane has already bound is refreshed.
      filePrefs = new FilePreferences(application.getDocumentApplication());
      update();
    }

    public JComponent getPane() 
    {
      // Each call builds a new panel and new widget actions, and those actions are added to the
      // same actions set that earlier calls filled.
      pane = new JPanel();
      pane.setBorder(Settings.cCenterPanelBorder);

      SubxLayout layout = new SubxLayout();
      pane.setLayout(layout);
      
      // The second argument is the name the constraints below use for the component, so a renamed
      // string must be changed in both places.
      pane.add(new LabelLine(Messages.getString("FilePreferencesPane0")), //$NON-NLS-1$
          "label"); //$NON-NLS-1$

      pane.add(new Label(Messages.getString("FilePreferencesPane2")), //$NON-NLS-1$
          "recentLabel"); //$NON-NLS-1$
      
      
      // A checkbox action with a label; its key ShowRecentFiles matches actionDoShowRecentFiles
      // and actionUpdateShowRecentFiles.
      SimpleWidgetAction<Boolean> showRecentAction = 
        new SimpleWidgetAction<Boolean>(
          Messages.getString("FilePreferencesPane4"), "ShowRecentFiles", this); //$NON-NLS-1$ //$NON-NLS-2$

      addAction(showRecentAction);
      CheckBox showRecentButton = new CheckBox(showRecentAction);
      pane.add(showRecentButton, "showRecentBox"); //$NON-NLS-1$
      
      pane.add(new Label(Messages.getString("FilePreferencesPane7")), //$NON-NLS-1$
          "numberLabel"); //$NON-NLS-1$
      
      // No label text here, because the row's text is the separate numberLabel; the key matches
      // actionGetOptionsNumberFiles, which returns 0 to 8.
      SimpleWidgetAction<Integer> numberAction = 
        new SimpleWidgetAction<Integer>("NumberFiles", this); //$NON-NLS-1$
      
      addAction(numberAction);
      ComboBox<Integer> numberCombo = new ComboBox<Integer>(numberAction);
      pane.add(numberCombo, "numberCombo");

      pane.add(new Label(Messages.getString("FilePreferencesPane12")), //$NON-NLS-1$
          "autosaveLabel"); //$NON-NLS-1$
      
      // The two autosave radio buttons share the single flag isAutoSave. Each button has its own
      // action, and their update methods set opposite values, so one shows selected and the other
      // shows clear.
      SimpleWidgetAction<Boolean> autosaveOnAction = 
        new SimpleWidgetAction<Boolean>(
          Messages.getString("FilePreferencesPane14"), "AutosaveOn", this); //$NON-NLS-1$ //$NON-NLS-2$
      
      addAction(autosaveOnAction);
      RadioButton onButton = new RadioButton(autosaveOnAction);
      pane.add(onButton, "onButton");

      

      SimpleWidgetAction<Boolean> autosaveOffAction = 
        new SimpleWidgetAction<Boolean>(
          Messages.getString("FilePreferencesPane17"), "AutosaveOff", this); //$NON-NLS-1$ //$NON-NLS-2$
      
      addAction(autosaveOffAction);
      RadioButton offButton = new RadioButton(autosaveOffAction);
      pane.add(offButton, "offButton");
      
      pane.add(new Label(Messages.getString("FilePreferencesPane20")), //$NON-NLS-1$
          "save"); //$NON-NLS-1$

      pane.add(new Label(Messages.getString("FilePreferencesPane22")), //$NON-NLS-1$
          "minutes"); //$NON-NLS-1$

      SimpleWidgetAction<Integer> autosaveMinutesAction = 
        new SimpleWidgetAction<Integer>("AutosaveMinutes", this); //$NON-NLS-1$
      
      addAction(autosaveMinutesAction);
      ComboBox<Integer> autosaveCombo = new ComboBox<Integer>(autosaveMinutesAction);
      pane.add(autosaveCombo, "autosaveCombo");
      
      pane.add(new Label(Messages.getString("FilePreferencesPane27")), //$NON-NLS-1$
          "backupLabel"); //$NON-NLS-1$

      // The backup radio pair follows the same pattern as autosave, using useBackupFile as the
      // shared flag.
      SimpleWidgetAction<Boolean> backupYesAction = 
        new SimpleWidgetAction<Boolean>(
          Messages.getString("FilePreferencesPane29"), "BackupYes", this); //$NON-NLS-1$ //$NON-NLS-2$
      
      addAction(backupYesAction);
      RadioButton yesButton = new RadioButton(backupYesAction);
      pane.add(yesButton, "yesButton");

      SimpleWidgetAction<Boolean> backupNoAction = 
        new SimpleWidgetAction<Boolean>(
          Messages.getString("FilePreferencesPane32"), "BackupNo", this); //$NON-NLS-1$ //$NON-NLS-2$
      
      addAction(backupNoAction);
      RadioButton noButton = new RadioButton(backupNoAction);
      pane.add(noButton, "noButton");

      pane.add(new Label(Messages.getString("FilePreferencesPane35")), //$NON-NLS-1$
          "locationLabel"); //$NON-NLS-1$
      pane.add(new Label(Messages.getString("FilePreferencesPane37")), //$NON-NLS-1$
          "workingDirLabel"); //$NON-NLS-1$

      SimpleWidgetAction<File> defaultWorkingDirAction = 
        new SimpleWidgetAction<File>("DefaultWorkingDir", this); //$NON-NLS-1$
      
      addAction(defaultWorkingDirAction);
      // Both folder fields limit the chooser to directories through FolderFilter and
      // JFileChooser.DIRECTORIES_ONLY.
      FileNameField defaultWorkingDir = new FileNameField(defaultWorkingDirAction,
          new FolderFilter(), JFileChooser.DIRECTORIES_ONLY);
      pane.add(defaultWorkingDir, "workingFile");

      pane.add(new Label(Messages.getString("FilePreferencesPane42")), //$NON-NLS-1$
          "autosaveDirLabel"); //$NON-NLS-1$

      SimpleWidgetAction<File> autosaveDirAction = 
        new SimpleWidgetAction<File>("AutosaveDir", this); //$NON-NLS-1$
      
      addAction(autosaveDirAction);
      FileNameField autosaveDir = new FileNameField(autosaveDirAction,
          new FolderFilter(), JFileChooser.DIRECTORIES_ONLY);
      pane.add(autosaveDir, "autosaveFile");
      
      // Define widget location constraints
      
      // Title label is top
      layout.addConstraint("label", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
      // The title spans the container, pinned to its left, top and right edges; every later row
      // chains downward from it.
      layout.addConstraint("label", cTop, "_container", cTop); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("label", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$

      

      layout.addConstraint("recentLabel", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
      // Each section heading sits flush left, sIndent (8) below the bottom of the row above it.
      layout.addConstraint("recentLabel", cTop, "label", cBottom, sIndent); //$NON-NLS-1$ //$NON-NLS-2$
      

      layout.addConstraint("showRecentBox", cLeft, "recentLabel", cLeft, sIndent); //$NON-NLS-1$ //$NON-NLS-2$
      // The checkbox and numberLabel have no top constraint; they are centred vertically on
      // numberCombo, whose top places the whole row 4 below recentLabel.
      layout.addConstraint("showRecentBox", cVerticalCenter, "numberCombo", cVerticalCenter); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("numberLabel", cLeft, "showRecentBox", cRight, 10); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("numberLabel", cVerticalCenter, "numberCombo", cVerticalCenter); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("numberCombo", cLeft, "numberLabel", cRight, 2); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("numberCombo", cTop, "recentLabel", cBottom, sVerticalSpace); //$NON-NLS-1$ //$NON-NLS-2$
      // Fixed widths: 50 for both combos and 250 for both folder fields.
      layout.addConstraint("numberCombo", cWidth, 50); //$NON-NLS-1$
      
      layout.addConstraint("autosaveLabel", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("autosaveLabel", cTop, "numberCombo", cBottom, sIndent); //$NON-NLS-1$ //$NON-NLS-2$

      layout.addConstraint("onButton", cLeft, "autosaveLabel", cLeft, sIndent); //$NON-NLS-1$ //$NON-NLS-2$
      // The On button, the Off button, the save label, the combo and the minutes label run left to
      // right, all centred on autosaveCombo. The combo and the minutes label follow the label
      // before them with no gap value.
      layout.addConstraint("onButton", cVerticalCenter, "autosaveCombo", cVerticalCenter); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("offButton", cLeft, "onButton", cRight, sVerticalSpace); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("offButton", cVerticalCenter, "autosaveCombo", cVerticalCenter); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("save", cLeft, "offButton", cRight, sIndent); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("save", cVerticalCenter, "autosaveCombo", cVerticalCenter); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("autosaveCombo", cLeft, "save", cRight); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("autosaveCombo", cTop, "autosaveLabel", cBottom, sVerticalSpace); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("autosaveCombo", cWidth, 50); //$NON-NLS-1$
      layout.addConstraint("minutes", cLeft, "autosaveCombo", cRight); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("minutes", cVerticalCenter, "autosaveCombo", cVerticalCenter); //$NON-NLS-1$ //$NON-NLS-2$

      layout.addConstraint("backupLabel", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("backupLabel", cTop, "autosaveCombo", cBottom, sIndent); //$NON-NLS-1$ //$NON-NLS-2$

      layout.addConstraint("yesButton", cLeft, "backupLabel", cLeft, sIndent); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("yesButton", cTop, "backupLabel", cBottom, sVerticalSpace); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("noButton", cLeft, "yesButton", cRight, sVerticalSpace); //$NON-NLS-1$ //$NON-NLS-2$
      // noButton copies yesButton's top, so the pair stays on one line to the right of yes.
      layout.addConstraint("noButton", cTop, "yesButton", cTop); //$NON-NLS-1$ //$NON-NLS-2$

      layout.addConstraint("locationLabel", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("locationLabel", cTop, "yesButton", cBottom, sIndent); //$NON-NLS-1$ //$NON-NLS-2$

      layout.addConstraint("workingDirLabel", cLeft, "locationLabel", cLeft, sIndent); //$NON-NLS-1$ //$NON-NLS-2$
      // Each folder label's top follows its field's top with a value of 2, while the field tops
      // chain downward from locationLabel.
      layout.addConstraint("workingDirLabel", cTop, "workingFile", cTop, 2); //$NON-NLS-1$ //$NON-NLS-2$
      // The field's left edge is tied to the right edges of both labels named in this one
      // comma-separated string. autosaveFile then copies that left edge, so the two fields line
      // up.
      layout.addConstraint("workingFile", cLeft, "workingDirLabel, autosaveDirLabel", cRight, 2); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("workingFile", cTop, "locationLabel", cBottom, sVerticalSpace); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("workingFile", cWidth, 250); //$NON-NLS-1$

      layout.addConstraint("autosaveDirLabel", cLeft, "workingDirLabel", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("autosaveDirLabel", cTop, "autosaveFile", cTop, 2); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("autosaveFile", cLeft, "workingFile", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("autosaveFile", cTop, "workingFile", cBottom, sVerticalSpace); //$NON-NLS-1$ //$NON-NLS-2$
      layout.addConstraint("autosaveFile", cWidth, 250); //$NON-NLS-1$
      
      // All actions are registered by now, so this pushes the working preferences into every
      // widget before the panel is returned.
      update();
      return pane;
    }

    /**
     * Register an update action
     * 
     * @param action
     */
    protected void addAction(AbstractInspectorAction<?> action) {
      // update refreshes only the actions added here, so a widget action left out would never show
      // the working values.
      actions.add(action);
    }

    // Actions ***************************************************************************

    public void actionDoShowRecentFiles(IWidget<Boolean> button)
      {filePrefs.showRecentFiles = button.getValue();}
    /**
     * The checkbox writes showRecentFiles straight into the working copy; nothing reaches the
     * application until commit runs.
     */
    public void actionUpdateShowRecentFiles(SimpleWidgetAction<Boolean> action)
      {action.setCurrentValue(filePrefs.showRecentFiles);}

    public void actionDoNumberFiles(IWidget<Integer> button)
      {filePrefs.recentFilesCount = button.getValue();}
    public void actionUpdateNumberFiles(SimpleWidgetAction<Integer> action)
    {
      // While showRecentFiles is false, the combo is disabled and its shown value is left
      // untouched. Once the flag is true, an update enables the combo and shows the stored count.
      if (filePrefs.showRecentFiles)
        {
          action.setEnabled(true);
          action.setCurrentValue(IntegerCache.get(filePrefs.recentFilesCount));
        }
      else
        action.setEnabled(false);
    }
    /**
     * Returns the shared fixed list cRecentValuesList, which holds the counts 0 through 8; the
     * same instance is returned on every call.
     */
    public Collection<Integer> actionGetOptionsNumberFiles()
      {return cRecentValuesList;}

    /**
     * These radio methods take no widget argument; which method runs decides the value written to
     * isAutoSave.
     */
    public void actionDoAutosaveOn()
      {filePrefs.isAutoSave = true;}
    public void actionUpdateAutosaveOn(SimpleWidgetAction<Boolean> action)
      {action.setCurrentValue(filePrefs.isAutoSave);}

    public void actionDoAutosaveOff()
      {filePrefs.isAutoSave = false;}
    /**
     * Off shows the inverse of isAutoSave, so with isAutoSave true, On reads true and Off reads
     * false.
     */
    public void actionUpdateAutosaveOff(SimpleWidgetAction<Boolean> action)
      {action.setCurrentValue(!filePrefs.isAutoSave);}

    /**
     * The widget must hold a value, because intValue is called on it directly.
     */
    public void actionDoAutosaveMinutes(IWidget<Integer> button)
      {filePrefs.autoSaveMinutes = button.getValue().intValue();}
    public void actionUpdateAutosaveMinutes(SimpleWidgetAction<Integer> action)
    {
      // Mirrors NumberFiles: the minutes combo can be edited only while autosave is on.
      if (filePrefs.isAutoSave)
        {
          action.setEnabled(true);
          action.setCurrentValue(IntegerCache.get(filePrefs.autoSaveMinutes));
        }
      else
        action.setEnabled(false);
    }
    /**
     * The choices come from cMinutesList: 1, 2, 5, 10, 20, 30, 45, 60 and 120 minutes.
     */
    public Collection<Integer> actionGetOptionsAutosaveMinutes()
      {return cMinutesList;}

    public void actionDoBackupYes()
      {filePrefs.useBackupFile = true;}
    public void actionUpdateBackupYes(SimpleWidgetAction<Boolean> action)
      {action.setCurrentValue(filePrefs.useBackupFile);}

    public void actionDoBackupNo()
      {filePrefs.useBackupFile = false;}
    /**
     * No shows the inverse of useBackupFile, in the same way as the autosave Off button.
     */
    public void actionUpdateBackupNo(SimpleWidgetAction<Boolean> action)
      {action.setCurrentValue(!filePrefs.useBackupFile);}

    public void actionDoDefaultWorkingDir(IWidget<File> button)
    {
      File file = button.getValue();
      // A null choice leaves the stored path unchanged. Any other choice is stored as an absolute
      // path, so a relative folder such as docs is resolved against the process's current
      // directory.
      if (file != null) filePrefs.defaultWorkingDir = file.getAbsolutePath();
    }
    /**
     * Wraps the stored string in a File for display; new File throws NullPointerException for a
     * null string, so defaultWorkingDir must be set.
     */
    public void actionUpdateDefaultWorkingDir(SimpleWidgetAction<File> action)
      {action.setCurrentValue(new File(filePrefs.defaultWorkingDir));}

    public void actionDoAutosaveDir(IWidget<File> button)
    {
      File file = button.getValue();
      // Same rule as the working folder: a null choice is ignored and any other path is made
      // absolute.
      if (file != null) filePrefs.autoSavePath = file.getAbsolutePath();
    }
    /**
     * As with the working folder, autoSavePath must not be null, or new File throws.
     */
    public void actionUpdateAutosaveDir(SimpleWidgetAction<File> action)
      {action.setCurrentValue(new File(filePrefs.autoSavePath));}

    public void commit() 
    {
      // The working copy is committed before the application receives it, so the application is
      // given the already committed object.
      filePrefs.commit();
      application.setFilePreferences(filePrefs);
    }

    /**
     * Only rolls back the working copy; cancel does not call update, so widgets still showing
     * edited values change only when update runs.
     */
    public void cancel()
      {filePrefs.rollBack();}

    /*
     * (non-Javadoc)
     * 
     * @see com.dornelix.general.ui.api.actions.IUpdatable#update()
     */
    public void update()
      {for (AbstractInspectorAction<?> action : actions) action.update();}

    /**
     * Possible selections for number of recent files list
     */
    public static final List<Integer> cRecentValuesList = Arrays.asList(
      IntegerCache.get(0), IntegerCache.get(1), IntegerCache.get(2),
      IntegerCache.get(3), IntegerCache.get(4), IntegerCache.get(5),
      IntegerCache.get(6), IntegerCache.get(7), IntegerCache.get(8));

    /**
     * Possible selections for autosave minutes list
     */
    public static final List<Integer> cMinutesList = Arrays.asList(
      IntegerCache.get(1), IntegerCache.get(2), IntegerCache.get(5),
      IntegerCache.get(10), IntegerCache.get(20), IntegerCache.get(30),
      IntegerCache.get(45), IntegerCache.get(60), IntegerCache.get(120));
  }
