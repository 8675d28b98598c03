package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

import java.util.List;

/**
 * An object with a text label placed at one of a few positions around it.
 */
public interface IHasLabel extends IPropertyObject
{
	XProperty<IHasLabel, String> cLabelProperty = XProperty.cFactory.create( IHasLabel.class, "label", String.class );

	XProperty<IHasLabel, Position> cLabelPositionProperty = XProperty.cFactory.create( IHasLabel.class, "labelPosition", Position.class );

	String getLabel();

	void setLabel( String label );

	Position getLabelPosition();

	boolean canSetLabelPosition();

	void setLabelPosition( Position position );

	/**
	 * The positions the label may take.
	 */
	List<Position> getPositionOptions();

	interface Single extends IHasLabel, IPropertyObject.Single
	{
	}

	/**
	 * A labelled object whose label position is one of its properties.
	 */
	interface Positioned extends IHasLabel
	{
	}
}
