/*
 * Describes an object whose title position (top or bottom) and horizontal title alignment can be
 * read, checked for settability and changed, each with its own property key. The base getters
 * declare MultipleValueException. The Single variant redeclares them without that clause, so code
 * holding a Single reads both values without a catch.
 */
package com.sytalin.chart.core.api;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.Alignment;

public interface QHasTitlePosition extends IPropertyObject.Mutable {

	/**
	 * Each key pairs this interface, a name matching the accessors below and the value type.
	 */
	static public final XProperty<QHasTitlePosition, TitlePosition> titlePosition = XProperty.cFactory.create(QHasTitlePosition.class, "titlePosition", TitlePosition.class);
	static public final XProperty<QHasTitlePosition, Alignment.HorizontalAlignment> titleAlignment = XProperty.cFactory.create(QHasTitlePosition.class, "titleAlignment", Alignment.HorizontalAlignment.class);

	public TitlePosition getTitlePosition()
		throws MultipleValueException;

	public void setTitlePosition(TitlePosition position);
	public boolean canSetTitlePosition();

	public Alignment.HorizontalAlignment getTitleAlignment()
		throws MultipleValueException;

	public void setTitleAlignment(Alignment.HorizontalAlignment alignment);
	public boolean canSetTitleAlignment();

	public interface Single extends QHasTitlePosition {

		@Override
		public TitlePosition getTitlePosition();
		
		@Override
		public Alignment.HorizontalAlignment getTitleAlignment();
	}
}
