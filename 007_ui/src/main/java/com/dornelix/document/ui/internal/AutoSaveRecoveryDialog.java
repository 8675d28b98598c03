/*
 * Asks the user how to recover auto-saved work and reports the answer through the shared
 * DialogState. The runtime type of the state's initialValue picks the mode. A single File means
 * one named document has an auto-save copy, and the user chooses between that copy and the
 * original. An array of Files means several unnamed auto-saves, which are listed with a yes/no
 * question. Each button writes state.result, and all but Cancel also set state.value, before
 * disposing the dialog; closing the window counts as Cancel.
 */
package com.dornelix.document.ui.internal;

import com.dornelix.document.ui.iapi.DocumentFrame;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class AutoSaveRecoveryDialog extends SubxDialog {

	/**
	 * The original document; in single mode it is shown beside its auto-save copy and returned if
	 * the user keeps it.
	 */
	File file;
	File autoSaveFile = null;
	/**
	 * The constructor sets autoSaveFile or fileList, never both.
	 */
	File[] fileList = null;
	
	JPanel contentPane;
	DialogState state;
	
	JRadioButton fileButton, autoButton;
	
	JPanel unnamedPanel;
	JPanel namedFilePanel;
	
	MigButtonPanel buttonPanel;
	
	private JFrame frame;
	
	public AutoSaveRecoveryDialog(JFrame frame, File file, DialogState state) {
		super(frame, Messages.getString("AutoSaveRecoveryDialog_Title_Singular"), true); //$NON-NLS-1$
		
		this.frame = frame;
		
		this.file = file;
		this.state = state;
		
		// Any value that is not a File is cast to File[]; a null value passes the cast and leaves
		// both fields null.
		if (state.initialValue instanceof File)
			autoSaveFile = (File)state.initialValue;
		else
		{
			fileList = (File[])state.initialValue;
			setTitle(Messages.getString("AutoSaveRecoveryDialog_Title_Plural")); //$NON-NLS-1$
		}
		
		// Closing from the title bar goes through doCancel, so the state records Cancel just as
		// the Cancel button does.
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent evt) {
				doCancel();
			}
		});
		
		initComponents();
		pack();
		pack();
		// The packed size becomes the minimum, so the dialog can grow but cannot shrink below its
		// content.
		setMinimumSize(getSize());	
	}
	
	private void initComponents() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        contentPane = new JPanel();
		contentPane.setLayout(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$
		setContentPane(contentPane);
		
		// fileList is checked first. The button panel below is added in every case and picks its
		// buttons from autoSaveFile.
		if (fileList != null)
		{
			contentPane.add(getUnnamedPanel(), "wmin 400, push, grow, wrap"); //$NON-NLS-1$
		}
		else if (autoSaveFile != null)
			contentPane.add(getNamedFilePanel(), "wmin 400, push, grow, wrap"); //$NON-NLS-1$
		contentPane.add(getButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");//$NON-NLS-1$

		// When centerToOwner returns false, the dialog falls back to a fixed position at 200,200.
		if (!centerToOwner(this))
			this.setLocation(200, 200);
	}
	
	private JPanel getNamedFilePanel()
	{		
		JPanel panel = new JPanel(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap 1"))); //$NON-NLS-1$
		
		JTextArea messageArea = UIUtilities.createNonInteractiveTextArea(panel);
		
		String appName = DocumentUIApplication.runningInstance().getApplicationShortName();
		String message = Printf.format(Messages.getString("AutoSaveRecoveryDialog1"), new Object[]{appName}); //$NON-NLS-1$
		
		messageArea.setText(message);
		
		JTextArea origFileInfo = UIUtilities.createNonInteractiveTextArea(panel);
		// Each info line is the quoted path, a localized text and the file's last-modified time,
		// so the user can compare the ages of the two files.
		origFileInfo.setText(new StringBuilder("\"").append(file.getPath()).append("\"").append(Messages.getString("AutoSaveRecoveryDialog8")).append(new Date(file.lastModified())).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		JTextArea autoFileInfo = UIUtilities.createNonInteractiveTextArea(panel);
		autoFileInfo.setText(new StringBuilder("\"").append(autoSaveFile.getPath()).append("\"").append(Messages.getString("AutoSaveRecoveryDialog11")).append(new Date(autoSaveFile.lastModified())).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		ButtonGroup radioGroup = new ButtonGroup();
		autoButton = new JRadioButton();
		autoButton.setText(Messages.getString("AutoSaveRecoveryDialog12")); //$NON-NLS-1$
		fileButton = new JRadioButton();
		fileButton.setText(Messages.getString("AutoSaveRecoveryDialog13")); //$NON-NLS-1$
		radioGroup.add(fileButton);
		radioGroup.add(autoButton);
		// The auto-save copy starts selected, so pressing OK without changing anything recovers
		// it.
		radioGroup.setSelected(autoButton.getModel(), true);
		
		JPanel indentPanel = new JPanel(new MigLayout("insets 0, wrap 1")); //$NON-NLS-1$
		indentPanel.add(autoButton);
		indentPanel.add(autoFileInfo, "pushx, growx"); //$NON-NLS-1$
		indentPanel.add(fileButton);
		indentPanel.add(origFileInfo, "pushx, growx"); //$NON-NLS-1$
		
		panel.add(messageArea, "pushx, growx"); //$NON-NLS-1$
		panel.add(indentPanel, "gapbefore indent, grow, push"); //$NON-NLS-1$
		
		return panel;		
	}
	
	private JPanel getUnnamedPanel()
	{
		JPanel panel = new JPanel(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap 1"))); //$NON-NLS-1$
				
		JTextArea messageArea = UIUtilities.createNonInteractiveTextArea(panel);
		
		String applicationName = Messages.getString("AutoSaveRecoveryDialog40"); //$NON-NLS-1$
		// The bundle's default name is used unless the owner is a DocumentFrame, which can supply
		// its application's short name.
		if (frame instanceof DocumentFrame)
		{
			applicationName = ((DocumentFrame)frame).getApplication().getApplicationShortName();
		}
		
		String message = Printf.format(Messages.getString("AutoSaveRecoveryDialog41"), //$NON-NLS-1$
				new Object[] {applicationName, 
							  Integer.valueOf(fileList.length)});
							  									
		messageArea.setText(message);
		
		ArrayList<String> stringList = new ArrayList<String>(fileList.length);
		// One row per file, built from its name and last-modified date; an empty array gives an
		// empty list and a count of 0 in the message.
		for (int i = 0; i < fileList.length; i++)
		{
			File file = fileList[i];
			String string = Printf.format(Messages.getString("AutoSaveRecoveryDialog43"), //$NON-NLS-1$
					new Object[]{file.getName(),
								   new Date(file.lastModified()).toString()});
			stringList.add(string);
		}
		
		// If there are large documents and dimensions are ignored we risk a seriously large dialog!
		// Set the min dimension.
		JList list = new JList(stringList.toArray());
		// Matching the panel background and turning off focus makes the list read like plain text,
		// and the selection colours keep a clicked row from standing out.
		list.setBackground(panel.getBackground());
		list.setFocusable(false);
		list.setSelectionBackground(panel.getBackground());
		list.setSelectionForeground(Color.BLACK);
		SubxScrollPane pane = new SubxScrollPane(list);
		
		Label listLabel = new Label(Messages.getString("AutoSaveRecoveryDialog44")); //$NON-NLS-1$
		
		JTextArea area = UIUtilities.createNonInteractiveTextArea(panel);		
		message = Messages.getString("AutoSaveRecoveryDialog45"); //$NON-NLS-1$
		area.setText(message);
		
		panel.add(messageArea, "growx, pushx"); //$NON-NLS-1$
		panel.add(listLabel);
		// "width :300:" sets a preferred width of 300, so long rows do not widen the dialog; the
		// scroll pane holds the overflow.
		panel.add(pane, "width :300:, grow, push"); //$NON-NLS-1$
		panel.add(area, "growx, pushx"); //$NON-NLS-1$
		
		return panel;
	}
	
	private MigButtonPanel getButtonPanel()
	{
		AbstractInspectorAction[] actions;
		String tags;
		
		// Single mode gets OK/Cancel and list mode gets Yes/No; the tags name the buttons in the
		// same order as the actions array.
		if (autoSaveFile != null)
		{
			actions = new AbstractInspectorAction[2];
			actions[0] = new OKAction();
			actions[1] = new CancelAction();
			tags = "ok,cancel";  //$NON-NLS-1$
		}
		else
		{
			actions = new AbstractInspectorAction[2];
			actions[0] = new YesAction();
			actions[1] = new NoAction();
			tags = "yes,no"; //$NON-NLS-1$
		}	
		
		MigButtonPanel panel = new MigButtonPanel.HorizontalButtonPanel(actions, 0, false, tags);
		return panel;
	}
	
	private class OKAction extends AbstractInspectorAction<Void> {
		public OKAction() {
			
		}

		protected void init() {

			setName(Messages.getString("AutoSaveRecoveryDialog67")); //$NON-NLS-1$
		}
		
		protected void performAction(ActionEvent e) {
			
			// Choosing the copy returns autoSaveFile. Choosing the original returns file and
			// deletes the auto-save copy, and this is the only place the dialog removes anything
			// from disk.
			state.result = ReturnState.State.OK;
			if (autoButton.isSelected())
				state.value = autoSaveFile;
			else // load file 
			{
				state.value = file;
				autoSaveFile.delete();
			}
			dispose();
		}
	}
	
	/**
	 * Used by both the Cancel button and the window listener; it leaves state.value untouched and
	 * the auto-save file in place.
	 */
	void doCancel() {
		
		state.result = ReturnState.State.Cancel;
		dispose();
	}
	
	private class CancelAction extends AbstractInspectorAction<Void> {
		public CancelAction() {

		}

		protected void init() {

			setName(Messages.getString("AutoSaveRecoveryDialog68")); //$NON-NLS-1$
		}
		
		protected void performAction(ActionEvent e) {
			
			doCancel();
		}
	}
	
	private class YesAction extends AbstractInspectorAction<Void> {
		public YesAction() {
			
		}

		protected void init() {

			setName(Messages.getString("AutoSaveRecoveryDialog69")); //$NON-NLS-1$
		}
		
		protected void performAction(ActionEvent e) {
			
			// Yes returns the whole list with OK.
			state.result = ReturnState.State.OK;
			state.value = fileList;
			dispose();
		}
	}
	
	private class NoAction extends AbstractInspectorAction<Void> {
		public NoAction() {
			
		}

		protected void init() {

			setName(Messages.getString("AutoSaveRecoveryDialog70")); //$NON-NLS-1$
		}
		
		protected void performAction(ActionEvent e) {
			
			// No also hands back the list, with Cancel, so the caller receives the files whichever
			// button is pressed.
			state.result = ReturnState.State.Cancel;
			state.value = fileList;
			dispose();
		}
	}
}
