/*
 * Base for summarizers: the label is the summarizer's name and the only input is the summarized
 * field. Summarizers that read more fields override getInputFields, and copy gives the typed clone
 * that their createCopy methods set.
 */
package com.sytalin.aggregation.core.api.summarizer;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.ISummarizer;
import com.dornelix.general.core.iapi.xml.AbstractReflectionXMLable;

import java.util.Collections;
import java.util.List;

/**
 * A summarizer whose settings are its fields; by default it reads only its own field.
 */
public abstract class AbstractSummarizer extends AbstractReflectionXMLable implements ISummarizer
{
	public String getLabel( final IAggregationField field )
	{
		return getName();
	}

	public List<IAggregationField> getInputFields( final IAggregationField field )
	{
		return Collections.singletonList( field );
	}

	/**
	 * Gives a field-by-field clone typed as the caller needs, so setting a field on it leaves this
	 * summarizer unchanged.
	 */
	@SuppressWarnings( "unchecked" )
	protected <T extends AbstractSummarizer> T copy()
	{
		try
		{
			return (T) clone();
		}
		catch( final CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}
}
