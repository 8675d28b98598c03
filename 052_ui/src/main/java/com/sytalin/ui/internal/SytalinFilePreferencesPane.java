/*
 * Builds the file preferences panel, covering recent files, autosave, backup copies and default
 * folders, and ties its widgets to a working FilePreferences object. getPane creates each widget
 * around a SimpleWidgetAction keyed by a string such as "ShowRecentFiles", records the action in
 * actions, places the widgets with named SubxLayout constraints and ends by calling update(). The
 * actionDo methods copy widget values into filePrefs, the actionUpdate methods copy filePrefs back
 * into their action and set whether it is enabled, and the actionGetOptions methods return the
 * combo choices. commit hands filePrefs to the application, and cancel rolls it back.
 */
package com.sytalin.ui.internal;

import com.dornelix.document.core.api.XDocumentApplication;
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

public class SytalinFilePreferencesPane extends AbstractPreferencesPane
		implements IUpdatable, SubxLayoutConstants {
    /**
     * Replaced by a new panel on each getPane call.
     */
    JPanel pane = null;
	/**
	 * Holds every action created by getPane; update() refreshes only the actions in this set, so
	 * an action left out of it never shows the current filePrefs values.
	 */
	Set<AbstractInspectorAction<?>> actions = new HashSet<AbstractInspectorAction<?>>();

	protected Application application;

	/**
	 * Working copy that the handlers below edit; reset swaps in a new one.
	 */
	FilePreferences filePrefs;

    /**
     * Horizontal indent, in layout units, for the options under each heading label.
     */
    private static final int sIndent = 8;
	/**
	 * Base gap between rows; headings use twice this, and half of it offsets the directory labels.
	 */
	private static final int sVerticalSpace = 4;
	
	public SytalinFilePreferencesPane(){
	    application = Application.instance();
	    // At construction actions is still empty, so the update inside reset changes nothing;
	    // widgets get their values only when getPane calls update.
	    reset();
	}

	public void reset(){
		// Builds a fresh FilePreferences from the document application, dropping uncommitted
		// edits, then refreshes any actions already registered so they show its values.
		filePrefs = new FilePreferences((XDocumentApplication)application.getDocumentApplication());
		update();
	}
	
	@Override
	public JComponent getPane() {

        pane = new JPanel();
	    pane.setBorder(Settings.cCenterPanelBorder);
		SubxLayout layout = new SubxLayout();
		pane.setLayout(layout);
		
		// The string ids given to pane.add are the names that the layout constraints below refer
		// to.
		LabelLine label = new LabelLine(Messages.getString("FilePreferencesPane0")); //$NON-NLS-1$
		pane.add(label, "label"); //$NON-NLS-1$
		
		Label recentLabel = new Label(Messages.getString("FilePreferencesPane2")); //$NON-NLS-1$
		pane.add(recentLabel, "recentLabel"); //$NON-NLS-1$
		// The key "ShowRecentFiles" is also the suffix of the actionDo and actionUpdate methods
		// below; keep the key and the method names in step when renaming.
		SimpleWidgetAction<Boolean> booleanAction = new SimpleWidgetAction<Boolean>(Messages.getString("FilePreferencesPane4"), "ShowRecentFiles", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(booleanAction);
        CheckBox box = new CheckBox(booleanAction);
		pane.add(box, "showRecentBox"); //$NON-NLS-1$
		Label numberLabel = new Label(Messages.getString("FilePreferencesPane7")); //$NON-NLS-1$
		pane.add(numberLabel, "numberLabel"); //$NON-NLS-1$
		// This action has no label text; the number label beside the combo serves as its caption.
		SimpleWidgetAction<Integer> integerAction = new SimpleWidgetAction<Integer>(
				"NumberFiles", this); //$NON-NLS-1$
		addAction(integerAction);
		ComboBox<Integer> combo = new ComboBox<Integer>(integerAction);
		pane.add(combo, "numberCombo"); //$NON-NLS-1$

		Label autosaveLabel = new Label(Messages.getString("FilePreferencesPane12")); //$NON-NLS-1$
		pane.add(autosaveLabel, "autosaveLabel"); //$NON-NLS-1$
		booleanAction = new SimpleWidgetAction<Boolean>(Messages.getString("FilePreferencesPane14"), "AutosaveOn", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(booleanAction);
		// The on and off buttons use separate actions; their update methods show isAutoSave and
		// its negation, so after an update exactly one of them reads true.
		RadioButton radio = new RadioButton(booleanAction);
		pane.add(radio, "onButton"); //$NON-NLS-1$
		booleanAction = new SimpleWidgetAction<Boolean>(Messages.getString("FilePreferencesPane17"), "AutosaveOff", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(booleanAction);
		radio = new RadioButton(booleanAction);
		pane.add(radio, "offButton"); //$NON-NLS-1$
		
		Label saveLabel = new Label(Messages.getString("FilePreferencesPane20")); //$NON-NLS-1$
		pane.add(saveLabel, "save"); //$NON-NLS-1$
		Label minutesLabel = new Label(Messages.getString("FilePreferencesPane22")); //$NON-NLS-1$
		pane.add(minutesLabel, "minutes"); //$NON-NLS-1$
		integerAction = new SimpleWidgetAction<Integer>(
				"AutosaveMinutes", this); //$NON-NLS-1$
		addAction(integerAction);
		combo = new ComboBox<Integer>(integerAction);
		pane.add(combo, "autosaveCombo"); //$NON-NLS-1$
		
		Label backupLabel = new Label(Messages.getString("FilePreferencesPane27")); //$NON-NLS-1$
		pane.add(backupLabel, "backupLabel"); //$NON-NLS-1$
		// Same pairing as autosave, driven by useBackupFile.
		booleanAction = new SimpleWidgetAction<Boolean>(
				Messages.getString("FilePreferencesPane29"), "BackupYes", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(booleanAction);
		radio = new RadioButton(booleanAction);
		pane.add(radio, "yesButton"); //$NON-NLS-1$
		booleanAction = new SimpleWidgetAction<Boolean>(
				Messages.getString("FilePreferencesPane32"), "BackupNo", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(booleanAction);
		radio = new RadioButton(booleanAction);
		pane.add(radio, "noButton"); //$NON-NLS-1$
		
		Label locationLabel = new Label(Messages.getString("FilePreferencesPane35")); //$NON-NLS-1$
		pane.add(locationLabel, "locationLabel"); //$NON-NLS-1$
		
		Label workingDirLabel = new Label(Messages.getString("FilePreferencesPane37")); //$NON-NLS-1$
		pane.add(workingDirLabel, "workingDirLabel"); //$NON-NLS-1$
		SimpleWidgetAction<File> fileAction = new SimpleWidgetAction<File>("DefaultWorkingDir", this); //$NON-NLS-1$
		addAction(fileAction);
		// The folder filter and DIRECTORIES_ONLY limit the chooser to folders.
		FileNameField fileWidget = new FileNameField(fileAction, new FolderFilter(), JFileChooser.DIRECTORIES_ONLY);
		pane.add(fileWidget, "workingFile"); //$NON-NLS-1$
		
		Label autosaveDirLabel = new Label(Messages.getString("FilePreferencesPane42")); //$NON-NLS-1$
		pane.add(autosaveDirLabel, "autosaveDirLabel"); //$NON-NLS-1$
		fileAction = new SimpleWidgetAction<File>("AutosaveDir", this); //$NON-NLS-1$
		addAction(fileAction);
		fileWidget = new FileNameField(fileAction, new FolderFilter(), JFileChooser.DIRECTORIES_ONLY);
		pane.add(fileWidget, "autosaveFile"); //$NON-NLS-1$

		// "_container" serves as the anchor for the panel's own edges.
		layout.addConstraint("label", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("label", cTop, "_container", cTop); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("label", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$

		layout.addConstraint("recentLabel", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		// Each heading sits sVerticalSpace*2 = 8 below the element before it.
		layout.addConstraint("recentLabel", cTop, "label", cBottom, sVerticalSpace*2); //$NON-NLS-1$ //$NON-NLS-2$
		
		layout.addConstraint("showRecentBox", cLeft, "recentLabel", cLeft, sIndent); //$NON-NLS-1$ //$NON-NLS-2$
		// The checkbox, number label and combo share one row by centering on the combo, which is
		// the only one of the three with a top constraint.
		layout.addConstraint("showRecentBox", cVerticalCenter, "numberCombo", cVerticalCenter); //$NON-NLS-1$ //$NON-NLS-2$
		
		layout.addConstraint("numberLabel", cLeft, "showRecentBox", cRight, 10); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("numberLabel", cVerticalCenter, "numberCombo", cVerticalCenter); //$NON-NLS-1$ //$NON-NLS-2$
		
		layout.addConstraint("numberCombo", cLeft, "numberLabel", cRight, 2); //$NON-NLS-1$ //$NON-NLS-2$
 		layout.addConstraint("numberCombo", cTop, "recentLabel", cBottom, sVerticalSpace); //$NON-NLS-1$ //$NON-NLS-2$
 		// Fixed width of 50 for the number combo; the autosave combo uses the same width.
 		layout.addConstraint("numberCombo", cWidth, 50); //$NON-NLS-1$

		layout.addConstraint("autosaveLabel", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("autosaveLabel", cTop, "numberCombo", cBottom, sVerticalSpace*2); //$NON-NLS-1$ //$NON-NLS-2$

		layout.addConstraint("onButton", cLeft, "autosaveLabel", cLeft, sIndent); //$NON-NLS-1$ //$NON-NLS-2$
		// Same row pattern as above: both radio buttons, the "save" label and the minutes text
		// center on autosaveCombo, which is placed by its top constraint.
		layout.addConstraint("onButton", cVerticalCenter, "autosaveCombo", cVerticalCenter); //$NON-NLS-1$ //$NON-NLS-2$
		
		// The horizontal gap between the radio buttons reuses sVerticalSpace, which is 4.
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
		layout.addConstraint("backupLabel", cTop, "autosaveCombo", cBottom, sVerticalSpace*2); //$NON-NLS-1$ //$NON-NLS-2$
		
		layout.addConstraint("yesButton", cLeft, "backupLabel", cLeft, sIndent); //$NON-NLS-1$ //$NON-NLS-2$
		// The backup buttons are placed by their top edges rather than by centering, because no
		// combo shares their row.
		layout.addConstraint("yesButton", cTop, "backupLabel", cBottom, sVerticalSpace); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("noButton", cLeft, "yesButton", cRight, sVerticalSpace); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("noButton", cTop, "yesButton", cTop); //$NON-NLS-1$ //$NON-NLS-2$

		layout.addConstraint("locationLabel", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("locationLabel", cTop, "yesButton", cBottom, sVerticalSpace*2); //$NON-NLS-1$ //$NON-NLS-2$

		layout.addConstraint("workingDirLabel", cLeft, "locationLabel", cLeft, sIndent); //$NON-NLS-1$ //$NON-NLS-2$
		// The label sits sVerticalSpace/2 = 2 below its field's top edge.
		layout.addConstraint("workingDirLabel", cTop, "workingFile", cTop, sVerticalSpace/2); //$NON-NLS-1$ //$NON-NLS-2$
		
		// The anchor string names both directory labels; autosaveFile copies this left edge, so
		// both 250-wide fields share one column.
		layout.addConstraint("workingFile", cLeft, "workingDirLabel, autosaveDirLabel", cRight, sVerticalSpace/2); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("workingFile", cTop, "locationLabel", cBottom, sVerticalSpace); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("workingFile", cWidth, 250); //$NON-NLS-1$

		layout.addConstraint("autosaveDirLabel", cLeft, "workingDirLabel", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("autosaveDirLabel", cTop, "autosaveFile", cTop, sVerticalSpace/2); //$NON-NLS-1$ //$NON-NLS-2$

		layout.addConstraint("autosaveFile", cLeft, "workingFile", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("autosaveFile", cTop, "workingFile", cBottom, sVerticalSpace); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("autosaveFile", cWidth, 250); //$NON-NLS-1$
		
		// Pulls the current filePrefs values into the newly created actions; without this call
		// they would not reflect filePrefs until the next update.
		update();
		return pane;
	}
	
	/**
	 * Only registers the action for update(); it does not add any widget to the panel.
	 */
	protected void addAction(final AbstractInspectorAction<?> action){
		actions.add(action);
	}

	// Adds the appropriate event handling code for
	// each option within the system
	
	// ===============================================
	// RECENT FILES
	// ===============================================
	
	public void actionDoShowRecentFiles(IWidget<Boolean> widget){
		filePrefs.showRecentFiles =  widget.getValue();
	}
	
	public void actionUpdateShowRecentFiles(SimpleWidgetAction<Boolean> action){
		action.setCurrentValue(filePrefs.showRecentFiles);
	}
	
	public void actionDoNumberFiles(IWidget<Integer> widget){
		filePrefs.recentFilesCount =  widget.getValue();
	}

	public void actionUpdateNumberFiles(SimpleWidgetAction<Integer> action){
		// When recent files are off, the combo is disabled and its shown value is left as it was,
		// so recentFilesCount keeps its last value.
		if (filePrefs.showRecentFiles){
			action.setEnabled(true);
			// IntegerCache.get supplies the boxed Integer that the combo shows.
			action.setCurrentValue(IntegerCache.get(filePrefs.recentFilesCount));
		} else {
			action.setEnabled(false);
		}
	}
	
	public Collection<Integer> actionGetOptionsNumberFiles(){
		// Shared fixed list of 0 to 8; a list from Arrays.asList cannot grow or shrink.
		return cRecentValuesList;
	}

	// ===============================================
	// AUTO-SAVE
	// ===============================================
	
	public void actionDoAutosaveOn(){
		// This radio handler takes no widget; choosing the button is enough to set the flag.
		filePrefs.isAutoSave =  true;
	}
	
	public void actionUpdateAutosaveOn(SimpleWidgetAction<Boolean> action){
		// In a viewer application the buttons are disabled but still show the stored setting.
		action.setEnabled(!application.isViewerApplication());
		action.setCurrentValue(filePrefs.isAutoSave);
	}

	public void actionDoAutosaveOff(){
		filePrefs.isAutoSave =  false;
	}
	
	public void actionUpdateAutosaveOff(SimpleWidgetAction<Boolean> action){
		action.setEnabled(!application.isViewerApplication());
		action.setCurrentValue(!filePrefs.isAutoSave);
	}
	
	public void actionDoAutosaveMinutes(IWidget<Integer> widget){
		filePrefs.autoSaveMinutes =  widget.getValue();
	}
	
	public void actionUpdateAutosaveMinutes(SimpleWidgetAction<Integer> action){
		// The combo is enabled only when autosave is on and the application is not a viewer; for
		// example, with isAutoSave false it is disabled even outside the viewer.
		if (filePrefs.isAutoSave){
			action.setEnabled(!application.isViewerApplication());
			action.setCurrentValue(IntegerCache.get(filePrefs.autoSaveMinutes));
		} else {
			action.setEnabled(false);
		}
	}
	
	public Collection<Integer> actionGetOptionsAutosaveMinutes(){
		// Minute choices are 1, 2, 5, 10, 20, 30, 45, 60 and 120.
		return cMinutesList;
	}

	// ===============================================
	// BACK-UP FILES
	// ===============================================
	
	public void actionDoBackupYes(){
		filePrefs.useBackupFile =  true;
	}
	
	public void actionUpdateBackupYes(SimpleWidgetAction<Boolean> action){
		action.setEnabled(!application.isViewerApplication());
		action.setCurrentValue(filePrefs.useBackupFile);
	}

	public void actionDoBackupNo(){
		filePrefs.useBackupFile =  false;
	}
	
	public void actionUpdateBackupNo(SimpleWidgetAction<Boolean> action){
		action.setEnabled(!application.isViewerApplication());
		action.setCurrentValue(!filePrefs.useBackupFile);
	}

	// ===============================================
	// FILE LOCATION
	// ===============================================

	public void actionDoDefaultWorkingDir(IWidget<File> widget){
		File file = widget.getValue();
		// A null value keeps the previous path; any other value is stored as an absolute path
		// string.
		if (file != null)
			filePrefs.defaultWorkingDir = file.getAbsolutePath();
	}
	
	public void actionUpdateDefaultWorkingDir(SimpleWidgetAction<File> action){
		// Unlike the autosave folder, this method does not change the action's enabled state.
		action.setCurrentValue(new File(filePrefs.defaultWorkingDir));
	}
	
	public void actionDoAutosaveDir(IWidget<File> widget){
		File file = widget.getValue();
		if (file != null)
			filePrefs.autoSavePath = file.getAbsolutePath();
	}
	
	public void actionUpdateAutosaveDir(SimpleWidgetAction<File> action){
		action.setEnabled(!application.isViewerApplication());
		// The stored path string is turned back into a File on each update.
		action.setCurrentValue(new File(filePrefs.autoSavePath));
	}

	// ===============================================
	// PREFERENCES INTERFACE
	// ===============================================
	
	/**
	 * This method commits changes entered in this
	 * pane and hands the file preferences to the
	 * application.
	 */
	@Override
	public void commit(){
		// filePrefs.commit runs before the object is handed to the application.
		filePrefs.commit();
		application.setFilePreferences(filePrefs);
	}
	
	public void cancel(){
		// Only filePrefs is rolled back; the widgets are not refreshed here.
		filePrefs.rollBack();
	}
	
	// ===============================================
	// VALUES
	// ===============================================
	
	/**
	 * Recent file values. Specifies how many
	 * recent files to be listed in a document
	 */
	public static final List<Integer> cRecentValuesList = Arrays.asList(
			IntegerCache.get(0), IntegerCache.get(1), IntegerCache.get(2),
			IntegerCache.get(3), IntegerCache.get(4), IntegerCache.get(5),
			IntegerCache.get(6), IntegerCache.get(7), IntegerCache.get(8)
	);
	
	/**
	 * Minutes values for autosaving
	 */
	public static final List<Integer> cMinutesList = Arrays.asList(
			IntegerCache.get(1), IntegerCache.get(2), IntegerCache.get(5),
			IntegerCache.get(10), IntegerCache.get(20), IntegerCache.get(30),
			IntegerCache.get(45), IntegerCache.get(60), IntegerCache.get(120)
	);

	@Override
	public void update() {
		// Refresh order follows HashSet iteration, which is unspecified.
		for (AbstractInspectorAction<?> action : actions){
			action.update();
		}
	}

}
