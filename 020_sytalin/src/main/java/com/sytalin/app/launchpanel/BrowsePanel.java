/*
 * Builds the browse column of the launch panel: a heading followed by one full-width button per
 * browse action, stacked vertically. createBrowseActions decides the entries; in viewer mode only
 * the computer entry appears, otherwise there are five, in a fixed order. Each action's callback
 * reaches back through the owning LaunchPanel for its frame or handler. BrowseButton applies its
 * colours and font in updateUI so that they are applied again whenever the look and feel is
 * reinstalled.
 */
package com.sytalin.app.launchpanel;

import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.ui.iapi.PublisherWorkflow;
import com.sytalin.ui.internal.Application;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;

import java.awt.Color;
import java.awt.Font;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class BrowsePanel extends UpdatablePanel {

	private static final Color BACKGROUND = LaunchPanelUI.getColor("LaunchPanel.rightPanelBackground");

	private static final Color ROLLOVER = LaunchPanelUI.getColor("LaunchPanel.NavigationHover");
	/**
	 * Pressed colour is the navigation hover colour darkened one step.
	 */
	private static final Color PRESSED = LaunchPanelUI.getColor("LaunchPanel.NavigationHover").darker();

	private static final Color TEXT_COLOR = LaunchPanelUI.NAVIGATION_TEXT;
	private static final Color BORDER_COLOR = LaunchPanelUI.getColor("ComboPopup.borderColor");

    public static final Icon LARGE_BLUE_QLOUD = Images.instance().getIcon("LaunchPanel_Qloud_26.png");
    public static final Icon LARGE_BLUE_FOLDER = Images.instance().getIcon("LaunchPanel_Folder_26.png");

	private LaunchPanel parent;

	public BrowsePanel(LaunchPanel parent) {
		this.parent = parent;

		setBackground(BACKGROUND);
		setLayout(new MigLayout("insets 30 0 0 0, gapy 25, wrap 1", "fill, grow", ""));
		// A one-pixel matte line on the right edge only separates this column from the content
		// beside it.
		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, BORDER_COLOR));

		JLabel heading = new JLabel(Messages.getString("BrowsePanel.BrowseLabel"));
		heading.setFont(LaunchPanelUI.getControlFont(Font.PLAIN, 24));
		heading.setForeground(TEXT_COLOR);
		add(heading, "gapleft 25");

		// Buttons are added in stream order below the heading; update() runs only after they all
		// exist.
		createBrowseActions().map(BrowseButton::new).forEachOrdered(this::add);
		update();
	}

	private Stream<SimpleAction> createBrowseActions() {
		Application app = Application.instance();
		
		SimpleAction computer = new SimpleAction(Messages.getString("BrowsePanel.ComputerLabel"),
				() -> app.openDocument(parent.getFrame()));
		computer.setIcon(LARGE_BLUE_FOLDER);
		computer.putValue(Action.SHORT_DESCRIPTION, Messages.getString("BrowsePanel.ComputerTooltip"));

		SimpleAction samples = new SimpleAction(Messages.getString("BrowsePanel.SamplesLabel"), LARGE_BLUE_FOLDER,
				(Runnable) () -> app.showHelpSamplesChooser(parent.getFrame()));
		samples.putValue(Action.SHORT_DESCRIPTION, Messages.getString("BrowsePanel.SamplesTooltip"));

		if (!parent.isViewer()) {
			SimpleAction qloudModels = new SimpleAction(Messages.getString("BrowsePanel.QloudLabel"), LARGE_BLUE_QLOUD,
					(Runnable) () -> parent.getHandler().browseQloudModels());
			qloudModels.putValue(Action.SHORT_DESCRIPTION, Messages.getString("LaunchPanel_CheckOutTooltip"));
			
			SimpleAction localQloudModels = new SimpleAction(Messages.getString("BrowsePanel.LocalLabel"), LARGE_BLUE_QLOUD,
					() -> PublisherWorkflow.openLocalModel(parent.getFrame()),
					() -> PublisherModelManager.getModelManager().getLocallyCachedModels().size() > 0);
			localQloudModels.putValue(Action.SHORT_DESCRIPTION, Messages.getString("BrowsePanel.QloudLocalTooltip"));
			

			SimpleAction templates = new SimpleAction(Messages.getString("BrowsePanel.TemplatesLabel"), LARGE_BLUE_FOLDER,
					(Runnable) () -> app.createDocumentFromTemplate(Optional.of(parent.getFrame())));
			templates.putValue(Action.SHORT_DESCRIPTION, Messages.getString("BrowsePanel.TemplateToolTip"));

			// Order here is the order of the buttons on screen.
			return Stream.of(computer, qloudModels, localQloudModels, samples, templates);
		}
		
		return Stream.of(computer);
	}

	private static class BrowseButton extends JButton {
		public BrowseButton(Action action) {
			super(action);
			setIconTextGap(20);
			setFocusable(true);
		}
		
		@Override
		public void updateUI() {
			setUI(new LaunchPanelButtonUI());
			setBorder(BorderFactory.createEmptyBorder(10, 25, 10, 25));
			setFont(LaunchPanelUI.getControlFont(Font.PLAIN, 16));
			setForeground(TEXT_COLOR);
			setBackground(BACKGROUND);
			putClientProperty("Button.rolloverBackground", ROLLOVER);
			putClientProperty("Button.pressedBackground", PRESSED);
			putClientProperty("Button.disabledBackground", BACKGROUND);
			putClientProperty("focusedBackground", LaunchPanelUI.NAVIGATION_FOCUS_BG);
		}
	}
}
