/*
 * Lists one checkbox for each axis of the target's projection that can hide empty offsets,
 * followed by a separator. The projection is the auxiliary projection when one exists, else the
 * filterable projection. A listener on it posts a deferred update whenever hide-empty state
 * changes. Ticking a checkbox runs setHideEmpty, which performs the change as a named operation on
 * the frame and then fires a property-change context event. setTarget moves the listener and
 * rebuilds the checkbox list.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QPartialProjection;
import com.sytalin.core.iapi.view.filter.IFilterable;
import com.sytalin.core.iapi.view.filter.QCanHideEmptyOffsets;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;

import java.awt.Color;
import java.text.MessageFormat;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class HideEmptyPanel extends UpdatablePanel {
	private QModelDocumentFrame frame;

	private IFilterable.Single targetFilterable;

	private Runnable op = this::update;

	private QInternalProjection.Listener projectionListener = new QInternalProjection.Listener() {
		@Override
		public void hideEmptyOffsetsChanged(QInternalProjection sender, QCanHideEmptyOffsets axis, boolean hide) {
			updateInChange();
		}
	};

	private void updateInChange() {
		SingletonAfterChange.post(op, false);
	}

	public HideEmptyPanel(QModelDocumentFrame frame) {
		this.frame = frame;

		setLayout(new MigLayout("insets 0, gapy 0, wrap 1")); //$NON-NLS-1$
	}

	/**
	 * Sets the hide empty property.
	 */
	private void setHideEmpty(final QCanHideEmptyOffsets axis, final boolean value) {
		// Operation label built from the axis label. This local op shadows the Runnable field of
		// the same name.
		String op = MessageFormat.format(Messages.getString("FiltersToolPane_HideEmptyAxis"), axis.getAxisLabel()); //$NON-NLS-1$
		frame.perform(op, (IOperation) (VoidOperation) () -> (axis).setHideEmptyOffsets(value));
		((ModelFrame) frame).fireActionContextChanged(IActionContext.ContextChangeType.PROPERTY_CHANGE);
	}

	public void setTarget(IFilterable.Single filterable) {
		if (filterable == targetFilterable) {
			return;
		}

		// The listener is removed before targetFilterable is reassigned, because getProjection
		// reads that field.
		if (targetFilterable != null) {
			getProjection().removeListener(projectionListener);
		}

		targetFilterable = filterable;

		if (filterable != null) {
			getProjection().addListener(projectionListener);
		}

		rebuildPanel();
	}

	/**
	 * Returns the auxiliary projection if there is one, otherwise the filterable projection.
	 */
	private QInternalProjection getProjection() {
		// Requires a non-null target. The auxiliary projection takes precedence when present.
		QPartialProjection ap = targetFilterable.getAuxiliaryProjection();
		return (QInternalProjection) ((ap != null) ? ap : targetFilterable.getFilterableProjection());
	}

	private void rebuildPanel() {
		// Rebuilds from scratch on every target change. With a null target only the separator
		// remains.
		removeAll();

		if (targetFilterable != null) {
			for (QCategoryAxis catAxis : getProjection().getAxes()) {
				if (catAxis instanceof QCanHideEmptyOffsets) {
					final QCanHideEmptyOffsets axis = (QCanHideEmptyOffsets) catAxis;
					// Each checkbox reads and writes its own axis. Every checkbox is enabled by
					// the same check: canFilter on the filterable projection, even when the axes
					// come from the auxiliary projection.
					final ValueAction<Boolean> action = new ValueAction<>(axis.getAxisLabel(), axis::isHideEmptyOffsets, value -> setHideEmpty(axis, value))
							.setEnabler(targetFilterable.getFilterableProjection()::canFilter);

					add(new CheckBox(action), "growx, spanx, gap 21 0 0 0"); //$NON-NLS-1$
				}
			}
			// Runs update once after adding the checkboxes so they show the current values.
			update();
		}

		JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
		sep.setForeground(new Color(143, 148, 156));
		// The separator is added last, below the checkboxes, and is added even when there is no
		// target.
		add(sep, "growx, pushx, gap 10 10 10 0"); //$NON-NLS-1$
	}
}
