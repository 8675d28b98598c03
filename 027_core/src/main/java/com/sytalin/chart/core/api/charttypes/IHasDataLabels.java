/*
 * Base contract for data labels: a LabelLayout choice with descriptor, getter, canSet query and
 * setter, plus two read-only queries. The name, percent, expression and value label interfaces in
 * this package all extend it.
 */
package com.sytalin.chart.core.api.charttypes;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

public interface IHasDataLabels extends IPropertyObject.Mutable {
	public enum LabelLayout {
		Automatic ( Messages.getString("IHasDataLabels_Automatic") ),
		SingleLine ( Messages.getString("IHasDataLabels_SingleLine") ),
		Multiline ( Messages.getString("IHasDataLabels_Multiline") );
		
		private String name;
		
		private LabelLayout ( String name ) {
			this.name = name;
		}
		
		public String toString ( )
		{
			return name;
		}
	}
	
	// property: labelLayout
	public static final XProperty< IHasDataLabels, LabelLayout > labelLayout =
			XProperty.cFactory.create ( IHasDataLabels.class, "labelLayout", LabelLayout.class );

	public LabelLayout getLabelLayout ( );
	public boolean canSetLabelLayout ( );
	public void setLabelLayout ( LabelLayout value );
	
	/**
	 * These two queries have no descriptor or setter in this interface.
	 */
	public boolean isMultilineLabel ( );
	public boolean isShowLabels ( );
}
