/*
 * Reports a failed SQL query from an aggregated data source in a dialog and, when the user ticks a
 * checkbox, submits a bug report. reportError always builds and shows the dialog on the event
 * dispatch thread. The panel shows an HTML message containing the cause's localized text, the
 * checkbox and an OK button. The OK button calls closeAndSubmitReport, which sends the stack trace
 * plus the data source's description fields if the box is ticked, then closes the dialog.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.sql.AggregatorSQLException;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.general.core.iapi.BugReporter;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.data.core.api.Field;
import com.dornelix.general.ui.iapi.HyperlinkHandler;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SQLExceptionReporter extends JPanel
{
	SubxDialog dialog;
	AggregatorSQLException ae;
	JCheckBox checkbox;

	public static void reportError(final Component parent, final AggregatorSQLException e)
	{

		final Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				final SubxDialog dialog = SubxDialog.createDialog(parent, Messages.getString("SQLExceptionReporter_Title"), true); //$NON-NLS-1$
				SQLExceptionReporter panel = new SQLExceptionReporter(dialog, e);
				dialog.setContentPane(panel);
				dialog.pack();
				dialog.centerToOwner();
				dialog.setVisible(true);
			}
		};
		// Swing components must be built on the event dispatch thread; off it, the work is queued
		// with invokeLater so this method returns at once, and on it the dialog is shown inline.
		if( !EventQueue.isDispatchThread())
		{
			EventQueue.invokeLater(r);
		}
		else{
			r.run();
		}
	}

	public SQLExceptionReporter(SubxDialog dialog, AggregatorSQLException e)
	{
		super(new MigLayout());
		this.dialog = dialog;
		this.ae = e;
		StringBuilder b = new StringBuilder();
		b.append("<html><body><font face=\"SansSerif\" size=\"-1\"><b>"); //$NON-NLS-1$
		b.append(Messages.getString("SQLExceptionReporter_MessagePara1")); //$NON-NLS-1$
		b.append("</b><br><br>"); //$NON-NLS-1$
		// Requires the exception to have a non-null cause.
		b.append(ae.getCause().getLocalizedMessage());
		b.append("<br><br>"); //$NON-NLS-1$
		b.append(Messages.getString("SQLExceptionReporter_MessagePara2")); //$NON-NLS-1$
		b.append("<br><br>"); //$NON-NLS-1$
		b.append("</body></html>"); //$NON-NLS-1$
		String message = b.toString();
		JEditorPane messageArea = new JEditorPane("text/html", message); //$NON-NLS-1$
		messageArea.setBorder(null);
		messageArea.setEditable(false);
		messageArea.addHyperlinkListener(new HyperlinkHandler());
		// Using the panel's background makes the read-only editor pane look like a plain label.
		messageArea.setBackground(getBackground());
		add(messageArea, "w 400!, pushy, growy, wrap");  //$NON-NLS-1$
		// Giving the pane a size lets its HTML view wrap the text to a width before the dialog is
		// packed.
		messageArea.setSize(400, 400);
		checkbox = new JCheckBox(Messages.getString("SQLExceptionReporter_CheckBoxLabel")); //$NON-NLS-1$
		add(checkbox, "wrap"); //$NON-NLS-1$

		JButton button = new JButton(Messages.getString("SQLExceptionReporter_OKLabel")); //$NON-NLS-1$
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				closeAndSubmitReport();
			}
		});

		add(button, "tag ok,wrap"); //$NON-NLS-1$
	}

	public void closeAndSubmitReport()
	{

		// With the box unticked the dialog only closes.
		boolean submit = checkbox.isSelected();
		if (submit) {
			// collect some info:
			Writer writer = new StringWriter();
			ae.printStackTrace(new PrintWriter(writer));
			String detail = writer.toString();
			IAggregatedDataSource ds = ae.getDataSource();
			Field[] fields = ds.getDescription();
			StringBuilder b = new StringBuilder(Messages.getString("SQLExceptionReporter_UserMsg")); //$NON-NLS-1$
			// Each description field is added as its own "name: value" line after the localized
			// message.
			for (Field field : fields)
			{
				b.append(field.getName());
				b.append(": "); //$NON-NLS-1$
				b.append(field.getValue());
				b.append("\n"); //$NON-NLS-1$
			}
			BugReporter reporter = null;
			try
			{
				reporter = new BugReporter();
				reporter.sendReport(detail, b.toString(), DocumentUIApplication.runningInstance());
			} catch (Exception e) {
				Logger.getLogger("com.dornelix.document.ui.ExceptionEmailer").log(Level.cWarning, "While submitting exception report:", e); //$NON-NLS-1$ //$NON-NLS-2$
				BugReporter.submitViaBrowser(detail, b.toString(),
					DocumentUIApplication.runningInstance());
			}
		}
		// Runs whether or not a report was sent.
		dialog.setVisible(false);
		dialog.dispose();
	}
}
