package com.sytalin.chart.core.api.series;

import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

/**
 * This is an interface representing all the properties required for a
 * {@link QSeries}
 * 
 * 
 * 
 */
public interface IHasSeriesProperties extends IPropertyObject.Mutable {

	/**
	 * A property encapsulating the paint for a {@link QSeries}
	 * 
	 */
	public static final XProperty<IHasSeriesProperties, SubxPaint> seriesPaint = XProperty.cFactory.create(
			IHasSeriesProperties.class, "seriesPaint", SubxPaint.class);

	/**
	 * A property encapsulating the visibility status of a {@link QSeries}
	 */
	public static final XProperty<IHasSeriesProperties, Boolean> visible = XProperty.cFactory.create(
			IHasSeriesProperties.class, "visible", Boolean.class);

	/**
	 * Returns the current paint associated with the series
	 * 
	 * @return The current series paint
	 * @throws MultipleValueException
	 */
	public SubxPaint getSeriesPaint() throws MultipleValueException;

	/**
	 * Checks if it is possible to set the paint of the series to a given
	 * value.
	 * 
	 * @return true if the paint can be set, false otherwise
	 */
	public boolean canSetSeriesPaint();

	/**
	 * Sets the paint for a series
	 * 
	 * @param paint
	 *            The paint to be set
	 */
	public void setSeriesPaint(SubxPaint paint);

	/**
	 * Checks if the series is visible or not
	 * 
	 * @return true if the series is visible, false otherwise.
	 * @throws MultipleValueException
	 */
	public boolean isVisible() throws MultipleValueException;

	/**
	 * Checks if it is possible to set the visibility of the series to a given
	 * value.
	 * 
	 * @return true if the visibility can be set, false otherwise
	 */
	public boolean canSetVisible();

	/**
	 * sets the visibility of a series
	 * 
	 * @param visible
	 *            A boolean that determines the visibility of the series
	 */
	public void setVisible(boolean visible);

	/**
	 * A representation of the current state of the {@link IHasSeriesProperties}
	 * 
	 * 
	 */
	public static interface Single extends IHasSeriesProperties {
		/**
		 * Narrowed override that drops MultipleValueException, so code holding a Single reads the
		 * paint directly. The setters and canSet checks are still inherited, because
		 * IHasSeriesProperties is itself Mutable.
		 */
		@Override
		public SubxPaint getSeriesPaint();

		/**
		 * Returns a primitive boolean although the visible property is typed Boolean, so this
		 * getter cannot report an absent value as null.
		 */
		@Override
		public boolean isVisible();
	}
}
