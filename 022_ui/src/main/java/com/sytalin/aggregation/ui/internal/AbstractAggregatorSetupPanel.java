/*
 * Holds the shared state of an aggregator setup panel, which is the aggregator being edited, one
 * lazily built Swing panel and a list of updatables. setup stores the aggregator and drops any
 * built panel, and getComponent then builds a new one through createComponent. update passes the
 * refresh to every registered updatable, so subclasses register their widget actions with
 * addUpdatable.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.ui.api.IAggregatorSetupPanel;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractAggregatorSetupPanel<T> implements IAggregatorSetupPanel, IUpdatable {

	protected T originalAggregator;

	public JComponent getComponent(IUpdatable updatable) {
		if (panel == null) {
			panel = createComponent();
			// The caller's updatable is recorded only when a panel is built, so repeated
			// getComponent calls do not add it twice.
			updatables.add(updatable);
		}
		return panel;
	}

	protected abstract JPanel createComponent();

	public void setup(IAggregationField aggField, Object aggregator) {
		originalAggregator = ObjectUtilities.cast(aggregator);
		// Clearing the panel makes the next getComponent rebuild it against the newly stored
		// aggregator.
		panel = null;
	}

	public void update() {
		for (IUpdatable updatable : updatables)
			updatable.update();
	}

	protected void addUpdatable(IUpdatable updatable) {
		updatables.add(updatable);
	}
	private JPanel panel;
	private List<IUpdatable> updatables = CollectionUtilities.createArrayList();

}
