/*
 * Adapts a chart selection model (the target) for the UI, handing menu type, component, painting
 * and current-selection registration to its owner. Interface lookup tries this object's own
 * adapters first and then the target, and the property checks rely on that lookup. A description
 * is built only for whole-series selections by mapping each selected data offset through the
 * owner's reporter to a series label. Cut, copy, paste and delete are all disabled.
 */
package com.sytalin.chart.ui.internal;

import com.sytalin.chart.render.internal.NullChartReporter;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.sytalin.chart.render.api.QChartReporter;
import com.sytalin.chart.render.iapi.ChartUIUtilities;
import com.dornelix.general.core.api.actionable.ICanCopyPaste;
import com.dornelix.general.core.api.adaptable.SubxAdaptableObject;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.selection.ContextSource;

import java.awt.Component;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Set;

public class ChartUISelection extends SubxAdaptableObject implements ISelection, ContextSource, ICanCopyPaste {
	protected QChartSelection target;

	protected IChartSelectionOwner owner;

	public ChartUISelection(QChartSelection target, IChartSelectionOwner owner) {
		this.owner = owner;
		this.target = target;
	}

	public QChartSelection getTarget() {
		return target;
	}

	public String getContextMenuType() {
		// Without an owner the fixed "ChartSelection" type is used, so the menu configuration
		// lookup below still has a key.
		return (null != owner) ? owner.getContextMenuType()
				: "ChartSelection";
	}

	public MenuConfiguration getDefaultConfiguration() {
		return MenuManager.instance().getConfiguration(getContextMenuType());
	}

	public boolean isEmpty() {
		return target.isEmpty();
	}

	public void makeCurrent() {
		owner.setChartUISelection(this);
	}

	@Override
	public <T> T getInterface(Class<T> clazz) {
		// This object's own adapters take precedence, and the target is asked only when they yield
		// null, so a type offered by both resolves here.
		T value = super.getInterface(clazz);

		if (null == value && null != target) {
			value = target.getInterface(clazz);
		}

		return value;
	}

	@Override
	public Set<Class<?>> getAllInterfaces() {
		// The target's interfaces are merged into the superclass set, and duplicates collapse
		// because it is a Set.
		Set<Class<?>> set = super.getAllInterfaces();

		if (null != target) {
			set.addAll(target.getAllInterfaces());
		}

		return set;
	}

	public boolean canSetChartSeriesProperties() {
		// True when this object or the target adapts to a series selection, through the fallback
		// in getInterface.
		if (null != getInterface(QSeriesSelection.class)) {
			return true;
		}

		return false;
	}

	public boolean canSetAxisProperties() {
		if (null != getInterface(IAxisFormat.class)) {
			return true;
		}

		return false;
	}

	public Component getComponent() {
		return owner.getComponent();
	}

	public void paint(Graphics2D gc) {
		QChartReporter chartComponentReporter = owner.getChartReporter();
		// Painting is skipped when there is no target, no reporter, or the reporter is the shared
		// NullChartReporter instance.
		if (null != target && null != chartComponentReporter
				&& chartComponentReporter != NullChartReporter.cInstance) {
			ChartUIUtilities.paintSelection(gc, chartComponentReporter, target);
		}
	}

	public String getDescription() {
		if (target instanceof QSeriesSelection) {
			int point = ((QSeriesSelection) target).getSelectedPoint();
			List<Integer> selectedSeries = target.getSelectedObjects();
			List<String> labels = CollectionUtilities.convertToList(
					selectedSeries, new Converter<Integer, String>() {
						public String convert(Integer value) {
							// Selected values are data offsets, but labels are read by chart
							// index, so each offset goes through the series map first.
							int mapped = owner.getChartReporter()
									.getChartContext().getSeriesMap()
									.mapDataOffsetToChartIndex(value);
							return owner.getChartReporter().getData()
									.getSeriesLabel(mapped);
						}
					});
			// Only whole-series selections (no single point) are described
			if (point == -1) {
				// One series gives its bare label; any other count gives the list's toString, e.g.
				// "[Sales, Costs]". A selection with a point falls through to "".
				if (labels.size() == 1) {
					return labels.get(0);
				} else {
					return labels.toString();
				}
			}
		}
		return "";
	}

	/**
	 * All clipboard and delete actions report unavailable, and their action methods below do
	 * nothing.
	 */
	public boolean canCut() {
		return false;
	}

	public boolean canCopy() {
		return false;
	}

	public boolean canPaste() {
		return false;
	}

	public boolean canDelete() {
		return false;
	}

	public void cut() {
	}

	public void copy() {
	}

	public void paste() {
	}

	public void delete() {
	}

}
