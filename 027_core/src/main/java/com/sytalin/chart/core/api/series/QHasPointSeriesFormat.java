package com.sytalin.chart.core.api.series;

import com.sytalin.chart.core.api.QChartSymbol;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

import java.util.List;

/**
 * This is an interface to represent a {@link IHasSeriesProperties} object with
 * the required formatting properties for points
 * 
 * 
 * 
 */
public interface QHasPointSeriesFormat extends IHasSeriesProperties {
	/**
	 * A property to represent the chart symbol
	 */
	public static final XProperty<QHasPointSeriesFormat, QChartSymbol> chartSymbol = XProperty.cFactory.create(
			QHasPointSeriesFormat.class, "chartSymbol", QChartSymbol.class);
	/**
	 * A property to represent the size of a chart symbol
	 */
	public static final XProperty<QHasPointSeriesFormat, Integer> chartSymbolSize = XProperty.cFactory.create(
			QHasPointSeriesFormat.class, "chartSymbolSize", Integer.class);
	/**
	 * A property to represent the paint to be used for a symbol
	 */
	public static final XProperty<QHasPointSeriesFormat, SubxPaint> symbolPaint = XProperty.cFactory.create(
			QHasPointSeriesFormat.class, "symbolPaint", SubxPaint.class);

	/**
	 * Returns the chart symbol
	 * 
	 * @return The chart symbol
	 * @throws MultipleValueException
	 */
	public QChartSymbol getChartSymbol() throws MultipleValueException;

	/**
	 * Checks if it is possible to change a chart symbol to a given value.
	 * 
	 * @return true if possible, false otherwise
	 */
	public boolean canSetChartSymbol();

	/**
	 * Sets the chart symbol
	 * 
	 * @param chartSymbol
	 *            The symbol
	 */
	public void setChartSymbol(QChartSymbol chartSymbol);

	/**
	 * Returns the size of the chart symbol
	 * 
	 * @return The size of the symbol
	 * @throws MultipleValueException
	 */
	public int getChartSymbolSize() throws MultipleValueException;

	/**
	 * Checks if it is possible to change the symbol size to a given value.
	 * 
	 * @return true if it can be changed, false otherwise
	 */
	public boolean canSetChartSymbolSize();

	/**
	 * Sets the size of the symbol
	 * 
	 * @param chartSymbolSize
	 *            The size of the symbol to be set
	 */
	public void setChartSymbolSize(int chartSymbolSize);

	/**
	 * Gets a list of the names of the possible symbols
	 * 
	 * @return The list of names of possible symbols
	 */
	public List<String> getPossibleSymbolNames();

	/**
	 * Gets the paint to be used for a symbol
	 * 
	 * @return The symbol paint
	 * @throws MultipleValueException
	 */
	public SubxPaint getSymbolPaint() throws MultipleValueException;

	/**
	 * Checks if it is possible to set paint of the symbol to a given value.
	 * 
	 * @return If it can be set or not
	 */
	public boolean canSetSymbolPaint();

	/**
	 * Sets the symbol paint
	 * 
	 * @param paint
	 *            the paint to be set as symbol paint
	 */
	public void setSymbolPaint(SubxPaint paint);

	/**
	 * Represents the current state of the {@link QHasPointSeriesFormat} object
	 * 
	 * 
	 */
	public static interface Single extends QHasPointSeriesFormat, IHasSeriesProperties.Single {
		/**
		 * These three overrides drop MultipleValueException, so code holding a Single, such as a
		 * QPointSeriesFormat, reads the symbol, size and paint without catching it. The setters,
		 * the canSet checks and getPossibleSymbolNames are inherited unchanged.
		 */
		@Override
		public QChartSymbol getChartSymbol();

		/**
		 * Returns a primitive int although chartSymbolSize is typed Integer, so this getter cannot
		 * return null.
		 */
		@Override
		public int getChartSymbolSize();

		/**
		 * symbolPaint is a separate property from the inherited seriesPaint, so a series can draw
		 * its symbols in a different paint from the series itself.
		 */
		@Override
		public SubxPaint getSymbolPaint();
	}
}
