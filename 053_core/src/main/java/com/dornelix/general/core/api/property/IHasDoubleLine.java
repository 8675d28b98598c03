package com.dornelix.general.core.api.property;

/**
 * An object whose line may be drawn double, with a spacing between the two lines. Getters throw
 * MultipleValueException when the object stands for several objects that differ.
 */
public interface IHasDoubleLine extends IHasLine
{
	XProperty<IHasDoubleLine, Boolean> doubled = XProperty.cFactory.create( IHasDoubleLine.class, "doubled", Boolean.class );

	XProperty<IHasDoubleLine, Integer> doubleSpacing = XProperty.cFactory.create( IHasDoubleLine.class, "doubleSpacing", Integer.class );

	boolean isDoubled() throws MultipleValueException;

	int getDoubleSpacing() throws MultipleValueException;

	interface Single extends IHasDoubleLine, IHasLine.Single
	{
		boolean isDoubled();

		int getDoubleSpacing();
	}

	interface Mutable extends IHasDoubleLine, IHasLine.Mutable
	{
		boolean canSetDoubled();

		void setDoubled( boolean doubled );

		boolean canSetDoubleSpacing();

		void setDoubleSpacing( int spacing );
	}

	interface SingleMutable extends Single, Mutable, IHasLine.SingleMutable
	{
	}
}
