/*
 * Shows a dialog listing the cross references offered for a table and returns the one picked.
 * pickReference builds the dialog around this pane and, once setVisible returns, reads the
 * reference that the list last stored through actionDoSetReference. The OK button and a
 * double-click both dispose the dialog via actionDoOK. A leading null entry stands for choosing no
 * reference, so the result may be null.
 */
package com.dornelix.jdbc.ui.internal.sql;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.jdbc.core.iapi.meta.DatabaseCrossReference;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class PickReferencesPane extends PanelWidget<DatabaseCrossReference> {
	SubxDialog dialog;
	List<DatabaseCrossReference> references;
	DatabaseCrossReference reference;
	DatabaseObject table;
	
	/**
	 * The result is whatever the pane holds when setVisible returns: null if nothing was selected
	 * or if the leading null entry was.
	 */
	public static DatabaseCrossReference pickReference(Component c, List<DatabaseCrossReference> options, DatabaseObject table) {
		SubxDialog d = SubxDialog.createDialog(c, Messages.getString("PickReferencesPane0"), true); //$NON-NLS-1$
		PickReferencesPane choices = new PickReferencesPane(d, options, table);
		d.setContentPane(choices);
		d.pack();
		SubxDialog.centerToOwner(d);
		d.setVisible(true);
		return choices.reference;
	}
	
	private PickReferencesPane(SubxDialog dialog, List<DatabaseCrossReference> options, DatabaseObject table) {
		// Options are copied so that inserting the null entry at index 0 leaves the caller's list
		// unchanged.
		references = new ArrayList<DatabaseCrossReference>(options);
		references.add(0, null);
		this.table = table;
		this.dialog = dialog;
		this.reference = null;
		setBorder(new EmptyBorder(5, 5, 5, 5));
		setLayout(new BorderLayout());
		TextArea prompt = new TextArea();
		prompt.setBorder(BorderFactory.createEmptyBorder());
		prompt.setBackground(getBackground());
		prompt.setWrapStyleWord(true);
		prompt.setLineWrap(true);
		prompt.setEditable(false);
		prompt.setText(Printf.format(Messages.getString("PickReferencesPane1"), table.getName())); //$NON-NLS-1$
		add(prompt, BorderLayout.NORTH);
		SimpleWidgetAction<DatabaseCrossReference> setReference = new SimpleWidgetAction<DatabaseCrossReference>("SetReference", this); //$NON-NLS-1$
		SingleListWidget<DatabaseCrossReference> list = new SingleListWidget<DatabaseCrossReference>(setReference, false) {
			@Override
			public String getValueString(DatabaseCrossReference value) {
				if (value != null) {
					return new StringBuilder(String.valueOf(value.getLeftColumn(PickReferencesPane.this.table).getFullName())).append(" = ").append(value.getRightColumn(PickReferencesPane.this.table).getFullName()).toString(); //$NON-NLS-1$
				}
				return Messages.getString("PickReferencesPane5"); //$NON-NLS-1$
			}
		};
		JScrollPane scp = new JScrollPane(list);
		scp.setPreferredSize(new Dimension(200, 200));
		add(scp, BorderLayout.CENTER);
		addAction(setReference);
		// The OK action is bound both to the button and to a double-click in the list.
		SimpleWidgetAction<Void> doOK = new SimpleWidgetAction<Void>(Messages.getString("PickReferencesPane10"), "OK", this); //$NON-NLS-1$ //$NON-NLS-2$
		Button<Void> okButton = new Button<Void>(doOK);
		add(okButton, BorderLayout.SOUTH);
		addAction(doOK);
		list.setDoubleClickAction(doOK);
		update();
	}
	
	/**
	 * These methods carry the action names set up in the constructor: SetReference supplies the
	 * list options and records the selection, and OK closes the dialog.
	 */
	public void actionDoSetReference(IWidget<DatabaseCrossReference> target) {
		this.reference = target.getValue();
	}
	
	/**
	 * Returns the list itself, including the leading null entry.
	 */
	public Collection<DatabaseCrossReference> actionGetOptionsSetReference() {
		return references;
	}
	
	public void actionDoOK() {
		dialog.dispose();
	}

	@Override
	public DatabaseCrossReference getValue() {
		return reference;
	}

	@Override
	public void setValue(DatabaseCrossReference value) {
		this.reference = value;
	}

}
