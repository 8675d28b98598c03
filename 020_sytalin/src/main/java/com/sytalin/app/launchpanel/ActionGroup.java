/*
 * Collects launch actions, each a primary action with an optional secondary one, and turns them
 * into a panel of tiles laid out four per row. Callers add actions first and then call
 * realizeAsPanel, which builds a tile per pair through buildActionTile. With a heading, only the
 * first row shows at once; the remaining tiles sit in a hidden panel that a view-more button
 * toggles. While building tiles, the group records the button and label of every action flagged
 * active-when-expired, so getActiveWhenExpiredComponents is only filled after realizeAsPanel has
 * run.
 */
package com.sytalin.app.launchpanel;

import com.dornelix.general.core.api.collection.Pair;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.iapi.plaf.SubxBorderFactory;
import com.dornelix.general.ui.iapi.swing.IconButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A UI group of actions.  Each action can be marked as active when expired; the components
 * built for such actions are collected and exposed through {@link #getActiveWhenExpiredComponents()}.
 */
class ActionGroup {

	public static final Color VIEWMORE_TEXT = LaunchPanelUI.getColor("ActionGroup.foreground");
	public static final Color VIEWMORE_HOVER = LaunchPanelUI.getColor("ActionGroup.hover");
	public static final Color VIEWMORE_PRESSED = LaunchPanelUI.getColor("ActionGroup.pressed");
	public static final Color RIGHT_HEADING_TEXT = LaunchPanelUI.getColor("LaunchPanel.RightPanelHeadingText");

	/**
	 * Tiles per row for the MigLayout wrap, and also how many tiles stay visible before the
	 * view-more panel takes the rest.
	 */
	private static final int sItemsPerRow = 4;

	private Optional<String> heading;
	
	/**
	 * Filled by buildActionTile with the button and label of each flagged action; each
	 * realizeAsPanel call adds to it and never clears it.
	 */
	private Set<Component> activeWhenExpired = new HashSet<>();
	/**
	 * Matched against each tile's primary action; only the two-argument addAction flags an action,
	 * so pairs added directly are never flagged.
	 */
	private Set<Action> activeWhenExpiredActions = new HashSet<>();

	/**
	 * Each pair holds the primary action (x) and an optional secondary action (y), which is null
	 * when no secondary button is wanted.
	 */
	private List<Pair<AbstractSubxAction, AbstractSubxAction>> actions = new ArrayList<>();

	public ActionGroup() {
		this(Optional.empty());
	}

	public ActionGroup(String heading) {
		this(Optional.of(heading));
	}

	protected ActionGroup(Optional<String> heading) {
		this.heading = heading;
	}

	public void addAction(AbstractSubxAction action) {
		addAction(action, false);
	}

	public void addAction(AbstractSubxAction action, boolean activeWhenExpired) {
		addAction(new Pair<AbstractSubxAction, AbstractSubxAction>(action, null));
		if (activeWhenExpired) {
			this.activeWhenExpiredActions.add(action);
		}
	}

	public void addAction(Pair<AbstractSubxAction, AbstractSubxAction> actions) {
		this.actions.add(actions);
	}

	protected Set<Component> getActiveWhenExpiredComponents() {
		return this.activeWhenExpired;
	}

	public JPanel realizeAsPanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		// Hidemode 2 collapses invisible components, such as the hidden more panel and an unneeded
		// view-more button, to zero size.
		panel.setLayout(new MigLayout("insets 0, gapy 10, gapx 30, hidemode 2, wrap " + sItemsPerRow));

		if (heading.isPresent()) {
			JLabel headingLabel = new JLabel(heading.get());
			headingLabel.setFont(LaunchPanelUI.getControlFont(Font.PLAIN, 20));
			headingLabel.setForeground(RIGHT_HEADING_TEXT);
			// The heading shares the first row with the view-more button, which gapbefore push
			// moves to the right edge.
			panel.add(headingLabel, "spanx, split 2, gapbottom -10");

			// hidden portion of the panel
			JPanel more = new JPanel();
			more.setOpaque(false);
			more.setLayout(new MigLayout("insets 10 0 0 0, gapy 20, gapx 30, wrap " + sItemsPerRow));
			// Every action after the first row goes into the collapsible panel; with 6 actions,
			// the first 4 are shown and 2 go here.
			actions.stream().skip(sItemsPerRow).map(this::buildActionTile).forEach(more::add);
			more.setVisible(false);

			Action viewMoreAction = new AbstractSimpleAction(Messages.getString("LaunchPanel.ViewMore")) {
				@Override
				protected void perform() {
					more.setVisible(!more.isVisible());
					// Swaps the button text between view-more and view-less so that it matches the
					// new visibility.
					setName(more.isVisible() ? Messages.getString("LaunchPanel.ViewLess")
							: Messages.getString("LaunchPanel.ViewMore"));
				}
			};

			JButton viewMore = new JButton(viewMoreAction);
			viewMore.setUI(new LaunchPanelButtonUI());
			LaunchPanelUI.styleNavigationButton(viewMore);
			viewMore.setBorder(SubxBorderFactory.createFocusableButtonBorder(3, 6, 3, 6));
			// The button only appears when there are more actions than fit in one row; with
			// exactly 4 it stays hidden.
			viewMore.setVisible(actions.size() > sItemsPerRow);
			panel.add(viewMore, "gapbefore push");

			actions.stream().limit(sItemsPerRow).map(this::buildActionTile).forEachOrdered(panel::add);
			panel.add(more, "spanx");
		}
		else {
			actions.stream().map(this::buildActionTile).forEachOrdered(panel::add);
		}

		return panel;
	}

	/**
	 * Builds one tile stacked vertically: an optional secondary icon button overlaid at the
	 * top-left, the primary HighlightButton, then a caption with the primary action's name.
	 */
	private JPanel buildActionTile(Pair<AbstractSubxAction, AbstractSubxAction> actions) {
		AbstractSubxAction primaryAction = actions.getX();
		AbstractSubxAction secondaryAction = actions.getY();
		
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new MigLayout("insets 0, gapy 3, wrap 1"));

		HighlightButton button = new HighlightButton(primaryAction);

		if (secondaryAction != null) {
			IconButton button2 = new IconButton(secondaryAction);
			button2.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			button2.setRolloverEnabled(true);
			// Icons for the pressed and rollover states are optional values stored on the
			// secondary action under these keys.
			if (secondaryAction.getValue("pressed-icon") != null) {
				button2.setPressedIcon((Icon) secondaryAction.getValue("pressed-icon"));
			}
			if (secondaryAction.getValue("rollover-icon") != null) {
				button2.setRolloverIcon((Icon) secondaryAction.getValue("rollover-icon"));
			}
			// The secondary button is added before the primary one and placed absolutely at 8,8,
			// so it sits above the primary button in the z-order.
			panel.add(button2, "pos 8 8, w pref!, h pref!");

			button2.setVisible(false);
			panel.revalidate();
			panel.repaint();

			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					// The overlay is shown on hover only while the primary button is enabled.
					button2.setVisible(button.isEnabled());
					panel.revalidate();
					panel.repaint();
				}
				@Override
				public void mouseExited(MouseEvent e) {
					// The overlay stays visible when the exit point falls inside its bounds, so
					// moving the pointer onto the secondary button does not hide it.
					if (!button2.getBounds().contains(e.getPoint())) {
						button2.setVisible(false);
					}
					panel.repaint();
				}
			});
		}

		panel.add(button);

		JLabel label = new JLabel(primaryAction.getName());
		label.setFont(LaunchPanelUI.getControlFont(Font.PLAIN, 12));
		label.setForeground(RIGHT_HEADING_TEXT);
		// Capping the caption at the button's preferred size keeps a long action name from
		// widening the tile.
		label.setMaximumSize(button.getPreferredSize());
		panel.add(label);

		if (this.activeWhenExpiredActions.contains(primaryAction)) {
			this.activeWhenExpired.add(button);
			this.activeWhenExpired.add(label);
		}

		return panel;
	}
}
