package com.sytalin.chart.core.api;

import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.charttypes.QChartState;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.iapi.charttypes.ChartTypeFactoryRegistry;
import com.sytalin.core.api.expression.QFormattedExpression;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLable;

import java.util.List;

/**
 * An IChartType represents a type of graphical representation to be applied to a series of data.
 * It details the valid axes that exist for this view, their formats, and the formats of its
 * series and points.
 */
public interface IChartType extends IPluginReferencable, SubxPublicCloneable, IAdaptable, 
	IXMLable, IHasBackground.SingleMutable
{
	/**
	 * The registry for all IChartTypes.
	 */
	public static final QChartTypeFactoryRegistry cRegistry = ChartTypeFactoryRegistry.instance();
	
	/**
	 * A property for the point label expression, if available.
	 */
	public static final XProperty<IChartType, QFormattedExpression> pointLabelExpression =
		XProperty.cFactory.create(IChartType.class, "pointLabelExpression", QFormattedExpression.class); //$NON-NLS-1$
	
	/**
	 * A property for the series label expression, if available.
	 */
	public static final XProperty<IChartType, QFormattedExpression> seriesLabelExpression =
		XProperty.cFactory.create(IChartType.class, "seriesLabelExpression", QFormattedExpression.class); //$NON-NLS-1$

	/**
	 * Sets the internal state for this IChartType.
	 * @param state The state to set.
	 */
	void setState(QChartState state);
	
	/**
	 * Returns this IChartType's current state.
	 * @return This IChartType's current state.
	 */
	QChartState getState();
	
	/**
	 * Clones this IChartType.
	 * @return A clone of this IChartType.
	 */
	public IChartType clone();
	
	/**
	 * Gets the point label expression for this IChartType, or null if none.
	 * @return the point label expression for this IChartType, or null if none.
	 */
	public QFormattedExpression getPointLabelExpression();
	
	/**
	 * Sets the point label expression for this IChartType, if available.
	 * @param formattedExpression The formatted expression to set.
	 */
	public void setPointLabelExpression(QFormattedExpression formattedExpression);
	
	/**
	 * Can the point label expression be set?
	 * @return true if the point label expression can be set, false otherwise.
	 */
	public boolean canSetPointLabelExpression();
	
	/**
	 * Gets the series label expression for this IChartType, or null if none.
	 * @return the series label expression for this IChartType, or null if none.
	 */
	public QFormattedExpression getSeriesLabelExpression();
	
	/**
	 * Sets the series label expression for this IChartType, if available.
	 * @param formattedExpression The formatted expression to set.
	 */
	public void setSeriesLabelExpression(QFormattedExpression formattedExpression);
	
	/**
	 * Can the series label expression be set?
	 * @return true if the series label expression can be set, false otherwise.
	 */
	public boolean canSetSeriesLabelExpression();
	
	/**
	 * Returns the type name of this chart.
	 * @return the type name of this chart.
	 */
	public String getType();

	/**
	 * Returns the name of this IChartType, as a user-readable label.
	 * @return the name of this IChartType, as a user-readable label.
	 */
	public String getLabel();
	
	/**
	 * Retrieves the number of data offsets that are needed for a full series.
	 * @return the number of data offsets that are needed for a full series.
	 */
	public int getOffsetsPerSeries();
	
	/**
	 * Returns the minimum number of data points this IChartType can use, or
	 * {@link ChartConstants#cPointUnspecified} if this IChartType's
	 * minimum number of points is irrelevant.
	 * 
	 * @return the minimum number of data points this IChartType can use.
	 */
	public int getMinimumPoints();

	/**
	 * Returns the minimum number of data series this IChartType can use, or
	 * {@link ChartConstants#cPointUnspecified} if this IChartType's
	 * minimum number of series is irrelevant.
	 * 
	 * @return the minimum number of data series this IChartType can use.
	 */
	public int getMinimumSeries();

	/**
	 * Returns the list of axes supported by this chart.
	 * @return the list of axes supported by this chart.
	 */
	public List<AxisIdentifier> getAxes();

	/**
	 * Returns the format for the given axis.
	 * 
	 * @param id The axis whose format is wanted.
	 * 
	 * @return the format for the given axis.
	 */
	public IAxisFormat getAxisFormat(AxisIdentifier id);
	
	/**
	 * Returns the number of series formats for this chart.  Not all chart types will have
	 * series formats.
	 * @return the number of series formats for this chart.
	 */
	public int getSeriesFormatCount();
	
	/**
	 * Returns true if this chart type supports point formats.
	 * @return true if this chart type supports point formats.
	 */
	public boolean supportsPointFormats();
	
	/**
	 * Returns true if the indicated series has custom formats for points on this chart.
	 * @param seriesOffset The desired series index
	 * @return true if the indicated series has custom formats for points on this chart.
	 */
	public boolean seriesHasPointFormats(int seriesOffset);
	
	/**
	 * Clears any point formats for the indicated series.
	 * @param seriesOffset The desired series to clear the point formats on.
	 */
	public void clearPointFormats(int seriesOffset);
	
	/**
	 * Returns an ISeriesFormat describing the format for the specified 0-based series
	 * index.  Formats colours and style of differentiation.
	 * @param series The series offset to check.  Must be a valid (non-hidden) series offset.
	 * @return an ISeriesFormat describing the format for the specified series index.  Formats colours and style of differentiation.
	 */
	public ISeriesFormat getSeriesFormat(int series);
	
	/**
	 * Returns an ISeriesFormat describing the format for the specified (0-based) point index within
	 * a series.
	 * @param seriesOffset The series offset to check.  Must be a valid (non-hidden) series offset.
	 * @param pointOffset The point offset to check.  Must be a valid (non-hidden) point offset.
	 * @return an ISeriesFormat describing the format for the specified point index within a series.
	 */
	public ISeriesFormat getSeriesPointFormat(int seriesOffset, int pointOffset);
	
	/**
	 * Returns the label for the domain axis of this IChartType.
	 * @return the domain axis label
	 */
	public String getDomainAxisLabel();
}
