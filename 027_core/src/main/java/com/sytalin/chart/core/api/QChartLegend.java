package com.sytalin.chart.core.api;

import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.XProperty;

import java.awt.Font;

/**
 * The QChartLegend interface gives access to the properties of a chart legend.
 */
public interface QChartLegend extends IHasLegendLayout, IHasFont.SingleMutable, IHasForeground.SingleMutable
{
	/**
	 * A property for QChartLegend.
	 */
	public static final XProperty<QChartLegend, Boolean> legendVisible =
		XProperty.cFactory.create(QChartLegend.class, "legendVisible", Boolean.class); //$NON-NLS-1$

	/**
	 * This method indicates if the visibility of the legend can be set.
	 * @return true if the legend visibility can be set, false otherwise.
	 */
	public boolean canSetLegendVisible();

	/**
	 * This method returns true if a legend is drawn for this chart.
	 * @return true if a legend is drawn for this chart.
	 */
	public boolean isLegendVisible();

	/**
	 * Sets the visibility state of the legend.
	 * @param legendVisible The legend visibility state.
	 */
	public void setLegendVisible(boolean legendVisible);

	/**
	 * Gets the font used to display text of the legend.
	 * @return the font used to display text of the legend.
	 */
	public Font getLegendFont();

	/**
	 * Sets the font used to draw the text of a legend.
	 * @param newFont The new font to use.
	 */
	public void setLegendFont(Font newFont);
}
