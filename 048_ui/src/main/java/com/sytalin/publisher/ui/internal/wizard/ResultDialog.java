package com.sytalin.publisher.ui.internal.wizard;

import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class ResultDialog extends DialogContentPane
{
	public static void showResultDialog(Component owner, String title, String message)
	{
		SubxDialog dialog = SubxDialog.createDialog(owner, title, true);
		dialog.setContentPane(new ResultDialog(dialog, message));
		dialog.pack();
		dialog.pack();
		dialog.centerToOwner();
		dialog.setResizable(false);
		dialog.pack();
		dialog.setVisible(true);
	}


	protected ResultDialog(SubxDialog dialog, final String message)
	{
		super(dialog, new MigLayout("insets dialog, gapy 6"));

		final JTextArea area = UIUtilities.createNonInteractiveTextArea(this, message);

		int index = message.indexOf("http://");
		if (index < 0)
			index = message.indexOf("https://");
		final int urlStart = index;

		add(area, "spanx 2, width 20:400:, push, grow, wrap");


		JPanel buttonPanel = new JPanel(new MigLayout("insets 0", "[]push[]"));
		buttonPanel.add(new JButton(new AbstractSimpleAction(Messages.getString("ResultDialog_CopyLinkButton")) {
			@Override
			protected boolean getIsEnabled()
			{
				// The button stays disabled when the message contains no link (urlStart is -1).
				return urlStart >= 0;
			}


			@Override
			protected void perform()
			{
				// The selection runs from the link start to the end of the message, so any text
				// after the link is copied too. This relies on the area holding exactly the
				// message text.
				area.select(urlStart, message.length());
				area.copy();
			}
		}));
		buttonPanel.add(new JButton(createOKAction()), "tag ok");
		add(buttonPanel, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
	}
}
