package com.sytalin.chart.core.api;

import com.sytalin.chart.core.internal.ChartSymbolFactoryRegistry;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.xml.IXMLable;

import java.awt.Shape;

/**
 * QChartSymbol represents a symbol used to represent data points in a chart.
 */
public interface QChartSymbol extends IXMLable, SubxPublicCloneable
{
	/**
	 * The default symbol size for the chart symbol.
	 */
	public static final int cDefaultSymbolSize = 10;
	
	/**
	 * The registry of chart symbol factories.
	 */
	public static final IFactoryRegistry<QChartSymbol> cRegistry = ChartSymbolFactoryRegistry.instance();

	/**
	 * Retrieves the name of the symbol.
	 * @return the name of the symbol.
	 */
	public String getSymbolName();
	
	/**
	 * Retrieves the Shape of the symbol at the default size.
	 * @return the Shape of the symbol.
	 */
	public Shape getShape();
	
	/**
	 * Retrieves the Shape of the symbol, using the given size.
	 * @param symbolSize The desired symbol size.
	 * @return the Shape of the symbol at the given size.
	 */
	public Shape getShape(int symbolSize);
	
	/**
	 * Clones the symbol.
	 * @return A clone of the symbol.
	 */
	public QChartSymbol clone();
}
