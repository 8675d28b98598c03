package com.sytalin.chart.core.api;

import com.sytalin.chart.core.iapi.QInternalChartDefinition;
import com.sytalin.core.api.expression.QExpressionManager;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLable;

/**
 * QChartDefinition is the public interface for a QChartDefinition object.
 */
public interface QChartDefinition extends IPropertyObject.Mutable, IXMLable, IAdaptable, SubxPublicCloneable
{
	/**
	 * Listener interface for a QChartDefinition.
	 */
	public static interface Listener extends IListener
	{
		/**
		 * Notification that some property of the QChartDefinition has changed.
		 * @param sender This 
		 */
		public void chartDefinitionChanged(QChartDefinition sender);

		/**
		 * Notification that the QChartDefinition's chart type has changed.
		 * @param sender This
		 */
		public void chartTypeChanged(QChartDefinition sender);
	}

	/**
	 * QChartDefinition.Listener adapter.
	 */
	public static class ListenerAdapter implements QChartDefinition.Listener
	{
		/**
		 * {@inheritDoc}
		 * @param sender This, the QChartDefinition that changed.
		 */
		@Override
		public void chartDefinitionChanged(QChartDefinition sender)
		{
		}

		/**
		 * {@inheritDoc}
		 * @param sender This, the QChartDefinition that changed.
		 */
		@Override
		public void chartTypeChanged(QChartDefinition sender)
		{
		}
	}

	/**
	 * The QChartDefinition factory, taken from QInternalChartDefinition.
	 */
	public static final IFactory<? extends QChartDefinition> cFactory = QInternalChartDefinition.cFactory;

	/**
	 * The chart type property.
	 */
	public static final XProperty<QChartDefinition, IChartType> chartType =
		XProperty.cFactory.create(QChartDefinition.class, "chartType", IChartType.class); //$NON-NLS-1$

	/**
	 * Gets the Chart type identifier for this ChartDefinition
	 * @return the Chart type identifier for this ChartDefinition
	 */
	public IChartType getChartType();

	/**
	 * Setter for the chart type
	 * @param chartTypeId The chart type to set.
	 */
	public void setChartType(IChartType chartTypeId);
	
	/**
	 * Returns true if the chart type can be set on this object.
	 * @return true if the chart type can be set on this object.
	 */
	public boolean canSetChartType();

	/**
	 * Gets the title and associated formating.
	 * @return The title object.
	 */
	public QChartTitle getTitle();

	/**
	 * The legend information if this chart is configured to display a legend.
	 * @return The chart legend.
	 */
	public QChartLegend getChartLegend();

	/**
	 * Indicates if the chart can be formatted.
	 * @return true if the chart can be formatted, false otherwise.
	 */
	public boolean canFormatChart();

	/**
	 * Gets the chart Label format for styling text, etc.
	 * @return The chart label format.
	 */
	public QChartLabelFormat getChartLabelFormat();

	/**
	 * Indicates if setting the axis formatting is allowed.
	 * @return true if setting the axis formatting is allowed, false otherwise.
	 */
	public boolean canSetAxisFormat();

	/**
	 * {@inheritDoc}
	 */
	public QChartDefinition clone();

	/**
	 * Sets a new expression manager.
	 * @param manager The manager to set.
	 */
	public void setExpressionManager(QExpressionManager manager);

	/**
	 * Gets the expression manager for this chart definition.
	 * @return the expression manager for this chart definition.
	 */
	public QExpressionManager getExpressionManager();
	
	/**
	 * Sets the point map for this chart.
	 * @param pointMap The point Map for this chart.
	 */
	public void setPointMap(IPersistentChartDataMap pointMap);
	
	/**
	 * Retrieves the Point map for this chart.
	 * @return the Point map for this chart.
	 */
	public IPersistentChartDataMap getPointMap();
	
	/**
	 * Sets the series map for this chart.
	 * @param seriesMap The series Map for this chart.
	 */
	public void setSeriesMap(IPersistentChartDataMap seriesMap);
	
	/**
	 * Retrieves the Series map for this chart.
	 * @return the Series map for this chart.
	 */
	public IPersistentChartDataMap getSeriesMap();

	/**
	 * Sets the default number format for this chart definition.
	 * @param defaultNumberFormat The default number format for this chart definition.
	 */
	public void setDefaultNumberFormat(INumberFormat.Single defaultNumberFormat);
}
