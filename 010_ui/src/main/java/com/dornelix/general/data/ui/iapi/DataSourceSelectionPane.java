/*
 * Shows a wizard page that lists the selectable two-dimensional data source factories, sorted by
 * name, and stores the user's pick in the shared wizard context. The list widget reads its options
 * from names, which is built in the same order as factories, so a selected index maps straight to
 * a factory. Moving forward with a factory creates a source in the context. The next page is then
 * looked up in a per-factory pane map that is built once, with a preview pane wherever no
 * registered wizlet claims the factory. A double-click in the list advances when the context
 * allows it.
 */
package com.dornelix.general.data.ui.iapi;

import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.plugin.IRegisteredExtensionObject;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTextArea;

public class DataSourceSelectionPane extends AbstractDataSourceWizletPane 
	implements SubxLayoutConstants
{
	/**
	 * Fixed-size list, from the registry or the constructor's filter, whose index i lines up with
	 * entry i of names and of the list widget.
	 */
	protected List<IRegisteredExtensionObject> factories;
	protected Collection<String> names;
	/**
	 * Built on the first getNextPanes call and kept for the life of this pane.
	 */
	HashMap<IRegisteredExtensionObject, DataSourceWizletPane> panes;
	SimpleWidgetAction<String> setFactoryAction;
	SimpleWidgetAction<Void> nextShortcutAction;
	protected JTextArea factoryDescription;
	
	public DataSourceSelectionPane() {
		this(null);
	}
	/**
	 * A null filter keeps every selectable factory.
	 */
	public DataSourceSelectionPane(Filter<IRegisteredExtensionObject> filter) {
		super();
		if (filter != null) {
			factories = CollectionUtilities.filteredList(
					Arrays.asList(getFactories()), filter);
		} else {
			factories = Arrays.asList(getFactories());
		}
		names = CollectionUtilities.createArrayList();
		// Names are added in factories order, so the list index used in actionDoSetDataSourceType
		// picks the matching factory.
		for (IRegisteredExtensionObject factory : factories) {
			names.add(factory.getName());
		}
		
		SubxLayout layout = new SubxLayout();
		setLayout(layout);
		String helpMessage = getHelpMessage();
		add( getHelpArea(helpMessage), sHelpArea );
		
		add(new Label(getTitle() + ":"), "DataSourceLabel");
		// The action name is the suffix shared by actionDoSetDataSourceType,
		// actionUpdateSetDataSourceType and actionGetOptionsSetDataSourceType in this class.
		setFactoryAction = new SimpleWidgetAction<String>("SetDataSourceType", this);
		SingleListWidget<String> list = new SingleListWidget<String>(setFactoryAction);
		nextShortcutAction = new SimpleWidgetAction<Void>("NextShortcut", this);
		list.setDoubleClickAction(nextShortcutAction );
		list.setName("DataSourceList");
		add(new SubxScrollPane(list), "DataSourceListScroller");
		
		factoryDescription = getHelpArea("");
		add(factoryDescription, "DataSourceDescription");
		
		// The label sits 5 below the help area. The list is fixed at 250 by 150 under it. The
		// description matches the list's top and height, starts 5 to its right and stretches to
		// the help area's right edge.
		layoutHelpArea(layout);
		layout.addConstraint("DataSourceLabel", cLeft, sHelpArea, cLeft);
		layout.addConstraint("DataSourceLabel", cTop, sHelpArea, cBottom, 5);
		
		layout.addConstraint("DataSourceListScroller", cTop, "DataSourceLabel", cBottom);
		layout.addConstraint("DataSourceListScroller", cLeft, "DataSourceLabel", cLeft);
		layout.addConstraint("DataSourceListScroller", cWidth, 250);
		layout.addConstraint("DataSourceListScroller", cHeight, 150);
		
		layout.addConstraint("DataSourceDescription", cTop, "DataSourceListScroller", cTop);
		layout.addConstraint("DataSourceDescription", cLeft, "DataSourceListScroller", cRight, 5);
		layout.addConstraint("DataSourceDescription", cHeight, 150);
		layout.addConstraint("DataSourceDescription", cRight, sHelpArea, cRight);
	}
	
	protected String getTitle() {
		return Messages.getString("DataLinkSelectionPane0");
	}
	
	/**
	 * Refreshing the action makes the list selection and description text follow the factory now
	 * held in the wizard context.
	 */
	protected void _update() {
		super._update();
		setFactoryAction.update();
	}
	public void actionDoNextShortcut() {
		if (getWizardContext().canAdvance()) {
			getWizardContext().advance();
		}
	}
	/**
	 * An index below zero means nothing is selected, which clears the factory in the context; the
	 * source already there is left as it is.
	 */
	public void actionDoSetDataSourceType(IWidget<String> widget) {
		int index = ((SingleListWidget)widget).getSelectedIndex();
		if (index >= 0) {
			setCurrentFactory(factories.get(index));
		} else {
			setCurrentFactory(null);
		}
	}
	public Collection<String> actionGetOptionsSetDataSourceType() {
		return names;
	}
	/**
	 * With no factory, both the selection and the description are cleared.
	 */
	public void actionUpdateSetDataSourceType(SimpleWidgetAction<String> action) {
		if (getCurrentFactory() != null) {
			action.setCurrentValue(getCurrentFactory().getName());
			factoryDescription.setText(getCurrentFactory().getDescription());
		} else {
			action.setCurrentValue(null);
			factoryDescription.setText("");
		}
	}
	
	/**
	 * Depends on a source existing, not just on a chosen factory; transition creates that source.
	 */
	public boolean canAdvance() {
		if (getWizardContext().getSource() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null until a source exists; otherwise returns the pane mapped to the current
	 * factory.
	 */
	public WizardPane getNextPane() {
		if (getWizardContext().getSource() == null) {
			return null;
		}
		DataSourceWizletPane pane = getNextPanes().
				get(getCurrentFactory());
		return pane;
	}
	
	/**
	 * Each listed factory gets a pane, since getPaneFor falls back to a preview pane.
	 */
	protected HashMap<IRegisteredExtensionObject, DataSourceWizletPane> getNextPanes() {
		if (panes == null) {
			HashMap<IRegisteredExtensionObject, DataSourceWizletPane> newPanes =
				new HashMap<IRegisteredExtensionObject, DataSourceWizletPane>(); 
			for (int ct = 0; ct < factories.size(); ct++) {
				DataSourceWizletPane pane = getPaneFor(factories.get(ct));
				if (pane != null) {
					newPanes.put(factories.get(ct), pane);
				}
			}
			// Adds a pane for a factory already set in the context but missing from the list, for
			// example one removed by the filter or not selectable.
			if (getWizardContext() != null && !newPanes.containsKey(getCurrentFactory())) {
				DataSourceWizletPane pane = getPaneFor(getCurrentFactory());
				if (pane != null) {
					newPanes.put(getCurrentFactory(), pane);
				}
			}
			panes = newPanes;
		}
		return panes;
	}
	
	/**
	 * Order follows the HashMap, so it is not the list's order.
	 */
	public WizardPane[] getAllNextPanes() {
		HashMap<IRegisteredExtensionObject, DataSourceWizletPane> panes =
			getNextPanes();
		return panes.values().toArray(
				new WizardPane[panes.size()]);
	}
	
	//Override to change
	protected String getHelpMessage() {
		return Messages.getString("DataLinkSourceSelectionPane0");
	}
	
	//Override to change
	protected IRegisteredExtensionObject[] getFactories() {
		// Registry entries are copied into a mutable list so non-selectable factories can be
		// removed while iterating; the cast expects every entry to be a factory.
		ArrayList<Object> sourceList = new ArrayList<Object>(
				TwoDimensionalDataSourceRegistry.instance().getAllEntries());
		Iterator<Object> iterator = sourceList.iterator();
		while (iterator.hasNext()) {
			if (!((ITwoDimensionalDataSourceFactory<?>)iterator.next()).isSelectable()) {
				iterator.remove();
			}
		}
		// String.compareTo sorts case-sensitively, so "Zeta" comes before "alpha".
		QuickSort.sort(sourceList, new NameComparator());
		return sourceList.toArray(new IRegisteredExtensionObject[sourceList.size()]);
	}
	
	protected void setCurrentFactory(IRegisteredExtensionObject factory) {
		getWizardContext().setSourceFactory((ITwoDimensionalDataSourceFactory<?>)factory);
	}
	protected IRegisteredExtensionObject getCurrentFactory() {
		return getWizardContext().getSourceFactory();
	}
	/**
	 * Never returns null: a factory that no registered wizlet claims gets a DataSourcePreviewPane.
	 */
	protected DataSourceWizletPane getPaneFor(IRegisteredExtensionObject factory) {
		DataSourceWizletPane pane =
			DataSourceWizletRegistry.instance().
			getWizardPane((ITwoDimensionalDataSourceFactory<?>)factory);
		if (pane == null) {
			pane = new DataSourcePreviewPane();
		}
		return pane;
	}
	
	/**
	 * Backward moves pass straight to super. Going forward with no factory vetoes the move.
	 * Otherwise a new source is created, but it replaces the context's source only when there is
	 * none or its class differs. Going back and forward again with the same factory type keeps the
	 * source already set up, and the fresh instance is dropped.
	 */
	public void transition(boolean next, XWizard.Transition transition) {
		if (next == true) {
			ITwoDimensionalDataSourceFactory<?> factory = getWizardContext().getSourceFactory();
			if (factory == null) {
				transition.veto();
				return;
			}
			ITwoDimensionalDataSource newSource = 
				(ITwoDimensionalDataSource) factory.create();
			if (getWizardContext().getSource() == null || 
					getWizardContext().getSource().getClass()
						!= newSource.getClass()) {
				getWizardContext().setSource(newSource);
			}
		}
		super.transition(next, transition);
	}
	
	/**
	 * Orders factories by getName; both arguments must be ITwoDimensionalDataSourceFactory
	 * instances.
	 */
	private static class NameComparator implements Comparator<Object> {
		public int compare(Object o1, Object o2) {
			return ((ITwoDimensionalDataSourceFactory<?>)o1).getName().compareTo(
					((ITwoDimensionalDataSourceFactory<?>)o2).getName());
		}
	}
}
