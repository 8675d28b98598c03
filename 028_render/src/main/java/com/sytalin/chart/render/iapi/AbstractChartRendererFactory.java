package com.sytalin.chart.render.iapi;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartTypeFactoryRegistry;
import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.sytalin.chart.render.api.IChartRendererFactory;
import com.sytalin.chart.render.internal.UnknownChartDataHandlerFactory;
import com.dornelix.general.core.api.IConfigurable;

import java.util.Map;

import javax.swing.Icon;

public abstract class AbstractChartRendererFactory implements IConfigurable, IChartRendererFactory {
	/**
	 * The icon for the renderer type
	 */
	protected Icon icon;

	/**
	 * The type of chart that this factory creates
	 */
	protected IChartType type;

	/**
	 * Get the icon for this renderer
	 *
	 * @return The icon
	 */
	@Override
	public Icon getIcon() {
		return icon;
	}

	/**
	 * Get the name of the renderer
	 *
	 * @return The name
	 */
	@Override
	public String getName() {
		return type.getLabel();
	}

	/**
	 * Get the type of chart that this renderer creates
	 *
	 * @return The chart type
	 */
	@Override
	public IChartType getType() {
		return type;
	}

	/**
	 * 2d comes first, then 3d; within each group, ordered by name.
	 *
	 * @param info The data to compare with
	 * @return A negative, zero or positive value as this factory sorts before, equal to or after the other
	 */

	@Override
	public int compareTo(IChartRendererFactory info) {
		// Unknown factories sort before every other factory, as their own compareTo says.
		if (info instanceof UnknownChartDataHandlerFactory)
			return 1;
		// Only types implementing I3dChartType count as 3d; every other type sorts in the 2d
		// group.
		boolean is3d = (getType() instanceof I3dChartType);
		boolean otherIs3d = (info.getType() instanceof I3dChartType);

		if (is3d == otherIs3d)
			return getName().compareTo(info.getName());

		// In a mixed pair, the 3d side sorts after the 2d side.
		if (is3d)
			return 1;
		else
			return -1;
	}

	/**
	 * Configure the renderer factory
	 *
	 * @param map A map containing all the information needed to configure the
	 *            factory
	 */
	public void configure(Map<String, Object> map) {
		icon = (Icon) map.get("icon");
		// getName and compareTo dereference the looked-up type, so configure must run before
		// either is called.
		type = QChartTypeFactoryRegistry.cInstance.getChartType(
				(String) map.get("type-id"));
	}
}
