package com.sytalin.chart.core.api.series;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

/**
 * This is an interface for handling the type of double axis format series types
 * 
 * 
 * 
 */
public interface IHasSeriesType extends IPropertyObject.Mutable {
	public enum SeriesType {
		/**
		 * Each label comes from Messages when the enum class initializes and is then fixed. A
		 * later change of locale does not update these strings.
		 */
		Bar(Messages.getString("IHasSeriesType_Bar")), Line(Messages.getString("IHasSeriesType_Line")), Area(Messages.getString("IHasSeriesType_Area")), StackedBar(Messages
				.getString("IHasSeriesType_StackedBar")), StackedArea(Messages.getString("IHasSeriesType_StackedArea"));

		private String stringRepresentation;

		private SeriesType(String stringRep) {
			this.stringRepresentation = stringRep;
		}

		/**
		 * Returns the localized label, not the constant name. Persist and parse with name() and
		 * valueOf, because valueOf(toString()) fails wherever a label differs from its constant
		 * name.
		 */
		@Override
		public String toString() {
			return stringRepresentation;
		}
	};

	public static final XProperty<IHasSeriesType, SeriesType> seriesType =  XProperty.cFactory.create(IHasSeriesType.class,
			"seriesType", SeriesType.class);

	/**
	 * Returns the current series type
	 * 
	 * @return A {@link SeriesType}
	 * @throws MultipleValueException
	 */
	public SeriesType getSeriesType() throws MultipleValueException;

	/**
	 * Checks if it is possible to set the series type to a given value.
	 * 
	 * @return true if it can be set, false otherwise
	 * 
	 */
	public boolean canSetSeriesType();

	/**
	 * Sets the series type
	 * 
	 * @param type
	 *            The series type to set the series to
	 */
	public void setSeriesType(SeriesType type);

	/**
	 * An interface to represent single values of an {@link IHasSeriesType}
	 * object
	 * 
	 */
	public static interface Single extends IHasSeriesType, IPropertyObject.Single {

		@Override
		public SeriesType getSeriesType();
	}
}
