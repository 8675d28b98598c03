/*
 * Edits page-setup preferences through a page size combo and a margin panel, both working on one
 * XPageSetupPreferences object created from the user preferences. Changes go into that object as
 * the user makes them; commit() keeps them, while reset() and cancel() roll them back. getPane()
 * builds a new panel on each call, and update() refreshes every action registered so far.
 */
package com.dornelix.general.ui.iapi.preferences;

import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.print.PageSize;
import com.dornelix.general.core.iapi.print.XPageSetupPreferences;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.print.PrintMarginPanel;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.Settings;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PrintPreferencesPane extends AbstractPreferencesPane 
								  implements IUpdatable, SubxLayoutConstants {

	protected XPageSetupPreferences pagePrefs;
	protected PrintMarginPanel marginPanel;
	private JPanel pane;
	/**
	 * Since each getPane() call adds a new SetPageSize action, actions from earlier panels stay in
	 * this set and update() still refreshes them.
	 */
	protected Set<AbstractInspectorAction<?>> actions = new HashSet<AbstractInspectorAction<?>>();

	public PrintPreferencesPane() {
		pagePrefs = XPageSetupPreferences.cFactory.create(SubxPreferences.instance().getUserPreferences());
	}
	
	@Override
	public void reset() {
		pagePrefs.rollBack();
	}

	@Override
	public JComponent getPane() {
		pane = new JPanel();
		pane.setBorder(Settings.cCenterPanelBorder);
		SubxLayout layout = new SubxLayout();
		pane.setLayout(layout);

		pane.add(new LabelLine(Messages.getString("PrintPreferencesPane0")), "label"); //$NON-NLS-1$ //$NON-NLS-2$
		pane.add(new Label(Messages.getString("PrintPreferencesPane1")), "sizeLabel"); //$NON-NLS-1$ //$NON-NLS-2$

		SimpleWidgetAction<PageSize> action = new SimpleWidgetAction<PageSize>("SetPageSize",this); //$NON-NLS-1$
		addAction(action);
		pane.add(new ComboBox<PageSize>(action),"sizeCombo"); //$NON-NLS-1$

		pane.add(new Label(Messages.getString("PrintPreferencesPane2")),"marginLabel"); //$NON-NLS-1$
		// The margin panel is given the same pagePrefs, which is why a page size change only needs
		// a repaint of it.
		marginPanel = new PrintMarginPanel(pagePrefs);
		pane.add(marginPanel,"marginPanel"); //$NON-NLS-1$
		
		// The heading is pinned to the container's top, left and right; the size label sits at the
		// left edge, centred vertically on the combo, which is placed 4 to its right and 8 below
		// the heading.
		layout.addConstraint("label", cTop, "_container", cTop); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("label", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("label", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$
		
		layout.addConstraint("sizeLabel", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$		
		layout.addConstraint("sizeLabel", cVerticalCenter, "sizeCombo", cVerticalCenter); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("sizeCombo", cLeft, "sizeLabel", cRight, 4); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("sizeCombo", cTop, "label", cBottom, 8); //$NON-NLS-1$ //$NON-NLS-2$
		
		// The margin label sits 8 below the combo, and the margin panel is indented 10 from that
		// label's left edge and 2 below it.
		layout.addConstraint("marginLabel", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("marginLabel", cTop, "sizeCombo", cBottom, 8); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("marginPanel", cLeft, "marginLabel", cLeft, 10); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("marginPanel", cTop, "marginLabel", cBottom, 2); //$NON-NLS-1$ //$NON-NLS-2$
		
		// update() runs after the combo's action is registered, so the combo starts on the page
		// size held in pagePrefs.
		update();
		return pane;
	}
	
	public void actionDoSetPageSize(IWidget<PageSize> widget) {
		
		pagePrefs.setPageSize(widget.getValue());
		// marginPanel is null until the first getPane() creates it, so a page size set before then
		// skips the repaint.
		if( marginPanel != null )
		{
			marginPanel.repaint();
		}
	}

	/**
	 * This and the next method share the SetPageSize name with the combo's action: this one sets
	 * the action's current value from pagePrefs, the next returns the page sizes offered as
	 * choices.
	 */
	public void actionUpdateSetPageSize(SimpleWidgetAction<PageSize> action) {
		action.setCurrentValue(pagePrefs.getPageSize());
	}
	
	public Collection<PageSize> actionGetOptionsSetPageSize() {
		return PageSize.cPageSizes;
	}
	
	@Override
	public void commit() {
		pagePrefs.commit();
	}

	@Override
	public void cancel() {
		pagePrefs.rollBack();
	}

	@Override
	public void update() {
		for( Iterator<AbstractInspectorAction<?>> i = actions.iterator(); i.hasNext(); )
		{
			i.next().update();
		}
	}
	protected void addAction(AbstractInspectorAction<?> action)
	{
		actions.add(action);
	}

}
