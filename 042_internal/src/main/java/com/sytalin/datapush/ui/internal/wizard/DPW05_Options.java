/*
 * Builds the wizard page of data push options and keeps its controls in step with the wizard's
 * push configuration. Each checkbox and the log-file field is backed by an anonymous action whose
 * getValue reads a config property and whose setValue writes it back, so the widgets hold no state
 * of their own. The overwrite and push-empties actions also report an enabled state taken from the
 * config. Each refresh rewrites the overwrite checkbox label so it names the table and the
 * constant or prompt fields that overwriting is scoped by.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datapush.core.api.QCustomField;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.miginfocom.swing.MigLayout;

/**
 * "Configure Options" Wizard page
 * 
 */
public class DPW05_Options extends DataPushWizardPane {	
	/**
	 * Kept as a field, unlike the other checkboxes, because _update rewrites its text on every
	 * refresh.
	 */
	CheckBox overwriteBox;

	DPW05_Options() {
		// Passing null as the next pane means getNextPane returns null for this page.
		super(null);
		this.setLayout(new MigLayout(sMigLayoutConstraint));
				
		String helpMessage = Messages.getString("DPW05_Confirm_ConfigureGeneralOptionsInstructions");
		this.add(getHelpArea(helpMessage),sHelpAreaConstraint);
		
		this.add(new LabelLine(Messages.getString("DPW05_Confirm_DataPushOptionsLabel")), "growx,pushx,wrap");

		// overwrite box
		@SuppressWarnings("serial")
		AbstractSimpleInspectorAction<Boolean> action = (AbstractSimpleInspectorAction<Boolean>)
		wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DPW05_Confirm_OverwriteCheckboxLabel")) { 

				// Both accessors go through getConfig on every call, so the box always shows the
				// config of the current wizard context and not a copy taken at construction.
				@Override
				public void setValue(Boolean value) {
					getConfig().setOverwrite(value);
				}

				@Override
				public Boolean getValue() {
					return getConfig().isOverwrite();
				}				

				// The box is enabled only while the config reports canSetOverwrite, so the config
				// decides when this option may be changed.
				public boolean getIsEnabled() {
					return getConfig().canSetOverwrite();
				}
			}
		);
		// The label given to the action here is only a starting value; _update replaces the
		// checkbox text once a config is available.
		overwriteBox = new CheckBox(action);
		this.add(overwriteBox, "growx, growy, wrap");

		// push-empties box
		@SuppressWarnings("serial")
		AbstractSimpleInspectorAction<Boolean> pushEmptyAction = (AbstractSimpleInspectorAction<Boolean>)
		wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DPW05_Confirm_PushEmptyAction")) { 
			@Override
			public void setValue(Boolean value) {
				getConfig().setPushEmpties(value);
			}

			@Override
			public Boolean getValue() {
				return getConfig().isPushEmpties();
			}

			// Enabled state follows canSetPushEmpties, as with the overwrite option.
			public boolean getIsEnabled() {
				return getConfig().canSetPushEmpties();
			}
		});
		CheckBox pushEmpty = new CheckBox(pushEmptyAction);
		this.add(pushEmpty, "wrap");

		// Skip summary items option
		@SuppressWarnings("serial")
		AbstractSimpleInspectorAction<Boolean> skipSummaryAction = (AbstractSimpleInspectorAction<Boolean>)
		wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DPW05_Options_SkipSummaryLabel")) { 

			// No enabled-state method is overridden here, unlike the overwrite and push-empties
			// actions.
			@Override
			public void setValue(Boolean value) {
				getConfig().setSkipSummaryItems(value);
			}

			@Override
			public Boolean getValue() {
				return getConfig().isSkipSummaryItems();
			}
		});
		CheckBox skipSummaries = new CheckBox(skipSummaryAction);
		this.add(skipSummaries,"wrap");
		
		// push in transaction
		@SuppressWarnings("serial")
		AbstractSimpleInspectorAction<Boolean> action2 = (AbstractSimpleInspectorAction<Boolean>)
		wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DPW05_Confirm_PerformPushInTransactionCheckboxLabel")) { 

				@Override
				public void setValue(Boolean value) {
					getConfig().setPerformInTransaction(value);
				}

				@Override
				public Boolean getValue() {
					return getConfig().isPerformInTransaction();
				}				
			}
		);
		CheckBox transactionBox = new CheckBox(action2);
		this.add(transactionBox, "wrap");
		
		// remind on save
		@SuppressWarnings("serial")
		AbstractSimpleInspectorAction<Boolean> action21 = (AbstractSimpleInspectorAction<Boolean>)
		wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DPW05_Confirm_PushOnModelSaveCheckboxLabel")) { 

				@Override
				public void setValue(Boolean value) {
					getConfig().setRemindOnSave(value);
				}

				@Override
				public Boolean getValue() {
					return getConfig().isRemindOnSave();
				}				
			}
		);
		CheckBox remindBox = new CheckBox(action21);
		this.add(remindBox, "wrap");
		
		// remind on close
		@SuppressWarnings("serial")
		AbstractSimpleInspectorAction<Boolean> action3 = (AbstractSimpleInspectorAction<Boolean>)
		wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DPW05_Confirm_PushOnModelCloseCheckboxLabel")) { 

				@Override
				public void setValue(Boolean value) {
					getConfig().setRemindOnClose(value);
				}

				@Override
				public Boolean getValue() {
					return getConfig().isRemindOnClose();
				}				
			}
		);
		CheckBox remindCloseBox = new CheckBox(action3);
		this.add(remindCloseBox, "wrap");

		this.add(new LabelLine(Messages.getString("DPW05_Confirm_DataPushLoggingLabel")), "growx, pushx, wrap");

		// "split" lets the file field added next share this label's cell, so the label and field
		// sit on one line.
		this.add(new Label(Messages.getString("DPW05_Confirm_LogFileFieldLabel")), "top, split");
		@SuppressWarnings("serial")
		AbstractSimpleInspectorAction<File> fileaction =  (AbstractSimpleInspectorAction<File>)wire(new AbstractSimpleInspectorAction<File>() {
			@Override
			public File getValue() { return getConfig().getLogFile(); }

			@Override
			public void setValue(File value) {
				getConfig().setLogFile(value);			
			}});

		// The field is tied to a file type described by the message key passed here.
		this.add(new FileNameField(fileaction, "log", Messages.getString("DPW05_Confirm_DataPushLogFilesFileTypeDescription"),
		          false), "growx,wrap");
		
		@SuppressWarnings("serial")
		AbstractSimpleInspectorAction<Boolean> appendAction = (AbstractSimpleInspectorAction<Boolean>)
		wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DPW05_Confirm_AppendToLogFileCheckboxLabel")) {
			
			@Override
			public void setValue(Boolean value) {
				getConfig().setAppendLogFile(value);
			}

			@Override
			public Boolean getValue() {
				return getConfig().isAppendLogFile();
			}
		});
		CheckBox appendBox = new CheckBox(appendAction);
		this.add(appendBox,"wrap");
		
	}

    /**
     * Calls the base refresh first, so registered validation widgets update, and then rebuilds the
     * overwrite label from the config's Constant and Prompt fields.
     */
    @Override
    protected void _update() {
        super._update();
        
        String tip;
        // Without a wizard context there is no config, and the label keeps its previous text.
        if (getConfig() != null) {
        	// Constant fields come first and Prompt fields follow, which sets the order of the
        	// names in the label.
        	List<QCustomField> fl = new ArrayList<QCustomField>(getConfig().getFieldsOfType(QCustomField.Type.Constant));
        	fl.addAll(getConfig().getFieldsOfType(QCustomField.Type.Prompt));
			// One field: the table and that field's name fill the details template.
			if (fl.size() == 1) {
				tip = Printf.format(
				        Messages.getString("DPW05_Confirm_OverwriteCheckboxLabelWithDetails"),
				        new Object[] {getConfig().getTable(), fl.get(0).getName()});
			}
			else if (fl.size() > 1) {
				// The names are quoted, with commas between them and the "and" message before the
				// last one. For fields A, B and C the loop appends "A" at ct 0, then ", " and "B"
				// at ct 1, then the "and" text and "C" at ct 2, because ct equals size minus one.
				StringBuffer buf = new StringBuffer();
				for (int ct=0; ct<fl.size(); ct++) {
					if (ct > 0) {
						if (ct == fl.size() - 1) 
							buf.append(Messages.getString("DPW05_Confirm_AndForOverwriteLabel"));
						else
							buf.append(", ");
					}
					buf.append('"');
					buf.append(fl.get(ct).getName());
					buf.append('"');						
				}
				tip = Printf.format(
				        Messages.getString("DPW05_Confirm_OverwriteCheckboxLabelForOneField"),
				        new Object[] {getConfig().getTable(), buf.toString()});
			}
			else {
				// No constant or prompt fields: the label names only the table, for overwriting
				// all of its data.
				tip = Printf.format(
				        Messages.getString("DPW05_Confirm_OverwriteCheckboxLabelForAllData"),
				        new Object[] {getConfig().getTable()});
			}
			// This replaces whatever text the checkbox was created with.
			overwriteBox.setText(tip);
		}
	}
}
