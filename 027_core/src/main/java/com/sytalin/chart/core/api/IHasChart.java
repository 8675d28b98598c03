package com.sytalin.chart.core.api;

import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.role.IGrantTargetImplies;
import com.dornelix.general.core.api.xml.IXMLable;

import java.util.List;

/**
 * IHasChart implementers are objects which should be turned into charts.
 */
public interface IHasChart extends ILifecycleObject, IGrantTargetImplies, IXMLable, IHasName.SingleMutable
{
	/**
	 * Determines whether or not a user can edit this chart.
	 */
	public static final XPermission<IHasChart, Void> cCanEditChart =
		XPermission.cFactory.create(IHasChart.class, Void.class, "CanEditChart"); //$NON-NLS-1$

	/**
	 * The IHasChart's children.
	 * @return the IHasChart's children.
	 */
	public List<IHasChart> getChartChildren();

	/**
	 * The model.
	 * @return the model
	 */
	public QModel getModel();

	/**
	 * IHasChart.Listener interface.
	 */
	public static interface Listener extends IListener
	{
		/**
		 * Notification for additions of children.
		 * @param sender This
		 * @param child The child added.
		 */
		public void childAdded(IHasChart sender, IHasChart child);

		/**
		 * Notification for removals of children.
		 * @param sender This
		 * @param child The child removed.
		 */
		public void childRemoved(IHasChart sender, IHasChart child);
	}

	/**
	 * IHasChart.ListenerAdapter.
	 */
	public static class ListenerAdapter implements IHasChart.Listener
	{
		/**
		 * {@inheritDoc}
		 * @param sender This
		 * @param child The child added.
		 */
		@Override
		public void childAdded(IHasChart sender, IHasChart child)
		{
		}

		/**
		 * {@inheritDoc}
		 * @param sender This
		 * @param child The child removed.
		 */
		@Override
		public void childRemoved(IHasChart sender, IHasChart child)
		{
		}
	}

	/**
	 * The IHasChart.Default group of static methods.
	 */
	public static class Default
	{
		/**
		 * The default implies method.
		 * @param <T> The type
		 * @param me This
		 * @param other The other
		 * @return true if me implies other, false otherwise.
		 */
		public static <T extends ILifecycleObject & IXMLable & IHasName.Single> boolean implies(IHasChart me, T other)
		{
			// A null on either side never implies anything, even when both are null.
			if (me == null || other == null)
				return false;

			if (me.equals(other))
				return true;

			// Searches depth first through each child's own implies. It assumes the children form
			// a tree, because a child list that leads back to an ancestor would recurse without
			// end.
			for (IHasChart child : me.getChartChildren())
			{
				if (child.implies(other))
					return true;
			}

			return false;
		}
	}
}
