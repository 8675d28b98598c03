package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.IChartOffsetFilter;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.engine.api.QCategory;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.WeakReferenceListener;

/**
 * Offset filter for projection axes
 */
public class ProjectionAxisOffsetFilter extends AbstractNotifier implements IChartOffsetFilter {
	//Associated projection axis
	private transient QInternalProjectionRowColumnAxis axis;

	//Listener for the axes
	private QProjection.Listener listener = new QProjection.ListenerAdapter() {
		public void rangesDidCollapse(QProjection sender, QCategoryAxis axis) {
			// Compared by identity, so events for any other axis of the projection are ignored.
			if (axis == getAxis())
				notifyFilterChanged();
		};

		public void rangesDidExpand(QProjection sender, QCategoryAxis axis) {
			if (axis == getAxis())
				notifyFilterChanged();
		};

		public void itemsDidAdd(QProjection sender, QCategory category, int pos, int index) {
			// Item and category events carry only a category, so its axis is looked up from the
			// projection before comparing.
			QCategoryAxis cAxis = sender.getAxisOf(category);

			if (cAxis == getAxis())
				notifyFilterChanged();
		}

		public void itemsWillRemove(QProjection sender, QCategory category, int pos, int index) {
			QCategoryAxis cAxis = sender.getAxisOf(category);

			if (cAxis == getAxis())
				notifyFilterChanged();
		}

		public void categoryDidAdd(QProjection sender, QCategory category) {
			QCategoryAxis cAxis = sender.getAxisOf(category);

			if (cAxis == getAxis())
				notifyFilterChanged();
		}

		public void categoryDidMove(QProjection sender, QCategory movingCategory, QCategoryAxis fromAxis, QCategoryAxis toAxis, int toIndex) {
			// A move always notifies, since this axis may be either the source or the target.
			notifyFilterChanged();
		}

		public void categoryDidRemove(QProjection sender, QCategory category) {
			QCategoryAxis cAxis = sender.getAxisOf(category);

			if (cAxis == getAxis())
				notifyFilterChanged();
		}

		// Filter changes always notify, since they can alter offsets on any axis.
		public void filterResultsChanged(QProjection sender) {
			notifyFilterChanged();
		}

		public void filterSetChanged(QProjection sender) {
			notifyFilterChanged();
		}
	};

	/**
	 * Create a filter for the specified axis
	 * @param axis Input row/column axis
	 */
	public ProjectionAxisOffsetFilter(QInternalProjectionRowColumnAxis axis) {
		super();
		this.axis = axis;
		// The projection holds only a weak reference, so notifications last as long as this
		// filter, which keeps the listener in a field. A null axis throws here.
		this.axis.getProjection().addListener(WeakReferenceListener.create(listener));
	}

	/**
	 * Return the associated axis
	 * @return QInternalProjectionRowColumnAxis
	 */
	public QInternalProjectionRowColumnAxis getAxis() {
		return axis;
	}

	/**
	 * Notify listeners that the filter has been changed
	 */
	protected void notifyFilterChanged() {
		for (IChartOffsetFilter.Listener listener : getListenerArray(IChartOffsetFilter.Listener.class))
			listener.filterChanged(this);
	}

	/**
	 * Return whether a specified offset filter is accepted
	 * @param offset offset value
	 * @return boolean true if accepted
	 */
	public boolean accept(int offset) {
		// An offset is accepted unless the axis reports it collapsed.
		return !axis.isOffsetCollapsed(offset);
	}

	/**
	 * Get the total number of offsets
	 * @return int count
	 */
	public int getTotalCount() {
		return axis.getLeafItemCount();
	}
}
