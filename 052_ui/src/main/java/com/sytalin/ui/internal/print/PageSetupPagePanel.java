/*
 * Shows the page setup inner panes one at a time in a CardLayout, picked from an icon list on the
 * left. Each pane's card is named by its index in the panes list, and its list entry carries that
 * same index as an Integer; that index is how a selection maps to a card and to a pane.
 * selectedPane holds the current entry, and update() pushes it into the list and refreshes only
 * that pane. commit and rollback reach every pane.
 */
package com.sytalin.ui.internal.print;

import com.sytalin.ui.iapi.print.PageSetupDialog;
import com.sytalin.ui.iapi.print.setup.PageSetupInnerPane;
import com.sytalin.ui.internal.inspector.TabPanel;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.IconList;

import java.awt.CardLayout;
import java.util.List;

import javax.swing.JPanel;

/**
 * Provides a panel to hold a list, on the left side, and different
 * inner panes specific to what happens when a list entry is
 * selected. This panel provides a quasi-tabbed typical interface.
 */
public class PageSetupPagePanel extends TabPanel implements IUpdatable, SubxLayoutConstants {

	PageSetupDialog dialog;
	/**
	 * List order gives each pane its index, which is also its card name and its list entry's
	 * value.
	 */
	List<PageSetupInnerPane> panes;
	JPanel panel;
	CardLayout panelLayout;
	/**
	 * Entry currently shown; starts as the first pane.
	 */
	IconList.IconListInfo selectedPane;
	List<IconList.IconListInfo> options;

	public PageSetupPagePanel(PageSetupDialog dialog, List<PageSetupInnerPane> panes) {
		super(dialog.borderWidth);
		setName("PageSetupPanel"); //$NON-NLS-1$

		SubxLayout layout = new SubxLayout();
		setLayout(layout);

		this.dialog = dialog;
		this.panes = panes;
		panel = new JPanel();
		panelLayout = new CardLayout();
		panel.setLayout(panelLayout);

		int end = panes.size();

		options = CollectionUtilities.createArrayList();
		for (int ct = 0; ct < end; ++ct) {
			PageSetupInnerPane pane = panes.get(ct);
			options.add(new IconList.IconListInfo(
					pane.getIcon(), pane.getPrintComponentName(), IntegerCache.get(ct)));
			panel.add(pane, String.valueOf(ct));
		}
		// listAction is a field initializer, so it has already run by this point in the
		// constructor body.
		listAction.setCurrentOptions(options);
		// Requires at least one pane; an empty list makes get(0) throw.
		selectedPane = options.get(0);
		IconList icons = new IconList(listAction, 54);
		icons.setName("IconList"); //$NON-NLS-1$
		add(new SubxScrollPane(icons, 22, 31), "IconScroller"); //$NON-NLS-1$
		add(panel, "panel"); //$NON-NLS-1$

		layout.addConstraint("IconScroller", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("IconScroller", cTop, "_container", cTop); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("IconScroller", cBottom, "_container", cBottom); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("panel", cLeft, "IconScroller", cRight); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("panel", cTop, "IconScroller", cTop); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		update();
	}

	public void commit() {
		for (PageSetupInnerPane pane : panes) {
			pane.commit();
		}
	}

	public void rollback() {
		for (PageSetupInnerPane pane : panes) {
			pane.rollback();
		}
	}

	protected AbstractWidgetAction<IconList.IconListInfo> listAction =
			new AbstractWidgetAction<IconList.IconListInfo>(this) {
		protected void performAction(IWidget<IconList.IconListInfo> widget) {
			// A null selection keeps the current card instead of clearing it.
			if (widget.getValue() != null) {
				selectedPane = widget.getValue();
				// The Integer index's toString matches the String.valueOf name the card was added
				// under.
				panelLayout.show(panel, selectedPane.getValue().toString());
			}
		}

		@Override
		protected void updateAction() {
			setCurrentValue(selectedPane);
		}
	};

	@Override
	public void update() {
		listAction.update();
		// Only the visible pane is refreshed; the cast relies on each entry's value being the
		// Integer index set in the constructor.
		panes.get((Integer)selectedPane.getValue()).update();
	}
}
