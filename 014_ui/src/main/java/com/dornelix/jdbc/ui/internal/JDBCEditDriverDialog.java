/*
 * Edit form for an existing JDBC driver that reuses the add-driver dialog but replaces its
 * contents. The name and description are editable, and each is written straight back into the
 * DriverInfo through a getter/setter pair. The version and driver class are shown only as fixed
 * labels. The title comes from its own message key.
 */
package com.dornelix.jdbc.ui.internal;

import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.jdbc.core.iapi.DriverInfo;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class JDBCEditDriverDialog extends JDBCAddDriverDialog {

	public JDBCEditDriverDialog(DriverInfo info) {
		super(info);
	}

	@Override
	protected void createContents() {
		// create the labels
		String message = Messages.getString("JDBCEditDriverDialog.Instructions"); //$NON-NLS-1$
		JTextArea messageArea = UIUtilities.createNonInteractiveTextArea(message);

		messageArea.setSize(300, 100);

		add(messageArea, "spanx,grow, push");
		add(new JLabel(Messages.getString("JDBCAddDriverDialog0"))); //$NON-NLS-1$
		add(new TextField(new ValueAction<String>(() -> info.getDriverName(), (v) -> info.setDriverName(v)), true),
				"wmin 300");
		add(new JLabel(Messages.getString("JDBCEditDriverDialog.VersionLabel"))); //$NON-NLS-1$
		
		// A missing version gives a label with null text, so the version row stays blank instead
		// of showing the word null.
		add(new JLabel(info.getDriverVersion() != null ? info.getDriverVersion().toString() : null));
		add(new JLabel(Messages.getString("JDBCAddDriverDialog6"))); //$NON-NLS-1$
		add(new JLabel(info.getDriverClass()));
		add(new JLabel(Messages.getString("JDBCAddDriverDialog2")), "aligny top, gaptop 3"); //$NON-NLS-1$

		ValueAction<String> stringAction = new ValueAction<String>(() -> info.getDriverDescription(),
				(v) -> info.setDriverDescription(v));
		add(new SubxScrollPane(new TextArea(stringAction, true)), "height 40:40:, pushy, growy");

		// Now add an error message
		errorLabel = new JLabel(" "); //$NON-NLS-1$
		errorLabel.setForeground(UIManager.getColor("Label.errorForeground"));
		add(errorLabel, "gaptop 4, spanx");
	}

	@Override
	protected String getDialogTitle() {
		return Messages.getString("JDBCEditDriverDialog.EditDialogTitle"); //$NON-NLS-1$
	}

}
