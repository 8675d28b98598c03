/*
 * Paints a small badge over the icon of a projected view whose matrix is an aggregation matrix
 * with a data source. setup attaches a structure listener and an aggregation listener to the
 * matrix behind the owner's modeling matrix view. Each event goes to updateDecoration, which asks
 * the owner to redraw or, once the owner is gone, detaches both listeners. clone gives each copy
 * its own listeners and no icon, so the copy can be set up for another icon.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.iapi.AggregatorLicensee;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.api.general.IIconDecorator;
import com.sytalin.ui.api.general.QDecoratedIcon;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class AggregationIconDecorator implements IIconDecorator {

	public AggregationIconDecorator() {
		listener = createListener();
		aggListener = createAggListener();
	}

	private QMatrix.StructureListener createListener() {
		return new QMatrix.StructureListenerAdapter() {

			@Override
			public void categoryDidAdd(QMatrix sender, QCategory category, int offset) {
				updateDecoration(sender);

			}

			@Override
			public void categoryDidRemove(QMatrix sender, QCategory category, int offset) {
				updateDecoration(sender);
			}

			@Override
			public void itemsDidAdd(QMatrix sender, QCategory category, int offset, int count) {
				updateDecoration(sender);
			}

			@Override
			public void itemsDidRemove(QMatrix sender, QCategory category, int offset, int count) {
				updateDecoration(sender);
			}
		};

	}

	private QAggregationMatrix.Listener createAggListener() {
		return new QAggregationMatrix.ListenerAdapter() {

			@Override
			public void isUpdatableMayHaveChanged(QAggregationMatrix matrix) {
				updateDecoration(matrix.getMatrix());
			}

		};
	}

	/**
	 * A null owner means the decorated item no longer exists, so the listeners detach themselves
	 * from the matrix that raised the event and stop further callbacks.
	 */
	private void updateDecoration(QMatrix object) {
		IHasDecoratedIcon target = icon.getOwner();
		if (target == null) {
			object.removeListener(listener);
			object.getInterface(QAggregationMatrix.class).removeListener(aggListener);
		} else
			target.iconDecorationChanged(this);
	}

	public void setup(QDecoratedIcon icon) {
		this.icon = icon;
		// Listeners are attached only when the owner adapts to a modeling matrix view. For any
		// other owner no change events arrive and the badge is not refreshed.
		QModelingMatrixView mmv = AdaptableUtilities.getInterface(icon.getOwner(), QModelingMatrixView.class);
		if (mmv != null) {
			mmv.getProjection().getMatrix().addListener(listener);
			mmv.getProjection().getMatrix().getInterface(QAggregationMatrix.class).addListener(aggListener);
		}

	}

	private final Icon decoration = Images.instance().getIcon("icon-decoration.png");

	public void paintIcon(QDecoratedIcon decoratedIcon, Component component, Graphics graphics, int x, int y) {
		IHasDecoratedIcon iconSource = decoratedIcon.getOwner();
		QProjectedView pv = AdaptableUtilities.getInterface(iconSource, QProjectedView.class);
		// The badge is placed at the bottom-right of a 16-pixel icon. An 8-pixel-tall badge gives
		// offset 8 and is drawn at (x+8, y+8), and the height sets both axes.
		int offset = 16 - decoration.getIconHeight();
		if (iconSource != null && pv != null) {
			QAggregationMatrix aggMatrix = pv.getProjection().getMatrix().getInterface(QAggregationMatrix.class);
			// The badge appears only while the matrix adapts to an aggregation matrix and that
			// matrix has a data source.
			if (aggMatrix != null && (aggMatrix.getDataSource() != null))
				decoration.paintIcon(component, graphics, x + offset, y + offset);
		}

	}

	public boolean canDecorate(IHasDecoratedIcon item) {
		// Both an adaptation to a projected view and a valid aggregator license are required.
		if (AdaptableUtilities.getInterface(item, QProjectedView.class) != null && AggregatorLicensee.isLicensed())
			return true;
		return false;
	}

	@Override
	public AggregationIconDecorator clone() {
		try {
			AggregationIconDecorator clone = (AggregationIconDecorator) super.clone();
			// The listeners are anonymous inner objects bound to the instance that made them.
			// Copies kept from super.clone would call updateDecoration on the original, so new
			// ones are built on the clone.
			clone.listener = clone.createListener();
			clone.aggListener = clone.createAggListener();
			clone.icon = null;
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	private QDecoratedIcon icon;
	private QMatrix.StructureListener listener;
	private QAggregationMatrix.Listener aggListener;

}
