/*
 * Shows a modal dialog asking whether to allow usage reporting and stores the answer in the core
 * preferences. showOptInPane gives the dialog a DummyFrame as owner, removes its escape action and
 * shows this pane. The constructor stacks a logo and header row, three centered paragraphs, a link
 * that pops up a sample report image, and the button panel. Yes and No both go through
 * dismiss(boolean), which saves the choice, closes the pane and disposes the owner frame.
 */
package com.sytalin.ui.internal.dialogs;

import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.core.internal.SytalinCorePreferences;
import com.sytalin.ui.internal.Branding;
import com.sytalin.ui.internal.Images;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.widgets.SubxPopupWidgetFactory;

import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXHyperlink;

public class UsageReporterOptInPane extends DialogContentPane {

	public static final Icon LOGO = Images.instance().getIcon("icons/Sytalin_Logo_Large.png");
	public static final Icon SAMPLE_REPORT = Images.instance().getIcon("SampleUsageReport.png");
	
	public static void showOptInPane() {
		String title = Messages.getString("UsageReporterOptInPane_Title");
		// The modal dialog gets an invisible owner frame, which dismiss disposes again through
		// getParent.
		SubxDialog dialog = new SubxDialog(new DummyFrame(), title, true);
		// With the "escape" entry removed from the root pane's action map, pressing Escape finds
		// no action to run.
		dialog.getRootPane().getActionMap().remove("escape");
		DialogContentPane pane =  new UsageReporterOptInPane(dialog);
		SubxOptionPane.showDialog(dialog, pane, null);
	}

	public UsageReporterOptInPane(SubxDialog dialog) {
		super(dialog);
		
		// In MigLayout the trailing ! fixes each paragraph label at exactly 510 pixels, so its
		// HTML text wraps at that width.
		String width = "w 510!";
		// The wrap constraint puts each added component on its own row, which matches the four
		// rows declared here: logo panel, text panel, link and buttons.
		setLayout(new MigLayout("pack pref pref, w 510, h 400, wrap, insets dialog, gapy 6", "", "[][][][]"));
		
		JPanel logoPanel = new JPanel();
		logoPanel.setLayout(new MigLayout("insets 0 50 15 50"));
		logoPanel.add(new JLabel(LOGO));
		
		// The header sits to the right of the logo, because the logo panel's layout has no wrap.
		JLabel helpUsLabel = createLabel(Messages.getString("UsageReporterOptInPane_Header"), Font.BOLD, 34);
		helpUsLabel.setForeground(UIManager.getColor("LaunchPanel.leftPanelBackground"));
		logoPanel.add(helpUsLabel);
		
		add(logoPanel);
		
		JPanel mainTextPanel = new JPanel();
		mainTextPanel.setLayout(new MigLayout("insets 0 33 10 33, gapy 15, wrap"));
		JLabel p1 = createLabel(Messages.getString("UsageReporterOptInPane_Paragraph1"), Font.PLAIN, 15);
		JLabel p2 = createLabel(Messages.getString("UsageReporterOptInPane_Paragraph2"), Font.BOLD, 20);
		JLabel p3 = createLabel(Messages.getString("UsageReporterOptInPane_Paragraph3"), Font.PLAIN, 15);
		Stream.of(p1, p2, p3).forEach(lbl -> mainTextPanel.add(lbl, width));
		add(mainTextPanel);
		
		JXHyperlink sampleLink = new JXHyperlink(new SimpleAction(Messages.getString("UsageReporterOptInPane_SampleLink"), this::showSamplePopup));
		sampleLink.setFont(sampleLink.getFont().deriveFont(16.0f));
		sampleLink.setFocusable(false);
		add(sampleLink, "ax center");
		
		// The button panel takes the last row, spanning the columns and pushed to the bottom right
		// with a 10-pixel gap above it.
		add(createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
	}
	
	private JLabel createLabel(String text, int style, float size) {
		JLabel label = new JLabel(MessageFormat.format("<html><center>{0}</center></html>", text));
		label.setFont(label.getFont().deriveFont(style, size));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		return label;
	}
	
	private void showSamplePopup() {
		JLabel label = new JLabel(SAMPLE_REPORT);
		label.setBorder(BorderFactory.createLineBorder(UIManager.getColor("ComboPopup.borderColor")));
		// Centers the image's preferred size over the inherited dialog.
		Point location = UIUtilities.center(label.getPreferredSize(), Optional.of(dialog));
		// The popup is anchored to this pane and set to close when clicked.
		SubxPopupWidgetFactory.getSharedInstance().showPopup(this, label, location).dismissOnClick();
	}
	
	@Override
	protected AbstractSubxAction createOKAction() {
		// Yes records an opt-in and No records an opt-out; both close the dialog the same way.
		return new SimpleAction(Messages.getString("UsageReporterOptInPane_YesButtonText"), () -> dismiss(true));
	}

	@Override
	protected AbstractSubxAction createCancelAction() {
		return new SimpleAction(Messages.getString("UsageReporterOptInPane_NoButtonText"), () -> dismiss(false));
	}
	
	private void dismiss(boolean optIn) {
		// The preference is set and committed before the pane is dismissed, so the choice is saved
		// before the dialog closes.
		SytalinCorePreferences.getPreferences().setReportUsage(optIn);
		SytalinCorePreferences.getPreferences().commit();
		dismiss();
		// The owner frame is undecorated and has no controls of its own, so it is disposed here.
		((Window) dialog.getParent()).dispose();
	}
	
	//Pops up an invisible frame in order to display the modal opt-in dialog.
	private static final class DummyFrame extends JFrame {
		
		/**
		 * The frame is undecorated and has no size or content set before it is shown and centered
		 * on screen. Its title and icon images carry the application's name and icon.
		 */
		public DummyFrame() {
			super(QInternalModelDocumentApplication.cFactory.getInstance().getApplicationName());
			setUndecorated(true);
			setVisible(true);
			setLocationRelativeTo(null);
			setIconImages(Arrays.asList(Branding.cApplicationIcon));
		}
	}
}
