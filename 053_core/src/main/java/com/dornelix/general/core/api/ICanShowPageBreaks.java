package com.dornelix.general.core.api;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

/**
 * An object that can show where its pages break when printed.
 */
public interface ICanShowPageBreaks extends IPropertyObject
{
	public static final XProperty<ICanShowPageBreaks,Boolean> showingPageBreaks = XProperty.cFactory.create( ICanShowPageBreaks.class, "showingPageBreaks", Boolean.class );

	public boolean isShowingPageBreaks() throws MultipleValueException;

	public boolean canSetShowingPageBreaks();

	public void setShowingPageBreaks( boolean showing );

	/**
	 * Whether the page breaks the user placed can be cleared; none can unless an implementer says so.
	 */
	public default boolean canResetAllPageBreaks()
	{
		return false;
	}

	/**
	 * Clears the page breaks the user placed, where canResetAllPageBreaks() allows it.
	 */
	public default void resetAllPageBreaks()
	{
		throw new UnsupportedOperationException( getClass().getName() + " cannot reset its page breaks" );
	}

	/**
	 * A single object, whose showing state is never mixed.
	 */
	public interface Single extends ICanShowPageBreaks, IPropertyObject.Single
	{
		@Override
		public boolean isShowingPageBreaks();
	}
}
