package com.dornelix.general.core.api.preferences;

import java.util.Collections;
import java.util.List;

/**
 * A key of a preferences group: its name, the kind of value it holds, a description and, where the
 * value is one of a few choices, those choices.
 */
public class PreferenceKey
{
	public enum ValueType
	{
		STRING, BOOLEAN, INT
	}

	/**
	 * One allowed value and its label.
	 */
	public static class Option
	{
		private final String value;
		private final String label;

		public Option( final String value, final String label )
		{
			this.value = value;
			this.label = label;
		}

		public String getValue()
		{
			return value;
		}

		public String getLabel()
		{
			return label;
		}
	}

	private final String key;
	private final ValueType type;
	private final String description;
	private final List<Option> options;

	public PreferenceKey( final String key, final ValueType type )
	{
		this( key, type, null );
	}

	public PreferenceKey( final String key, final ValueType type, final String description )
	{
		this( key, type, description, Collections.<Option> emptyList() );
	}

	public PreferenceKey( final String key, final ValueType type, final String description, final List<Option> options )
	{
		this.key = key;
		this.type = type;
		this.description = description;
		this.options = Collections.unmodifiableList( options );
	}

	public String getKey()
	{
		return key;
	}

	public ValueType getType()
	{
		return type;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * The allowed values, empty when any value of the type is allowed.
	 */
	public List<Option> getOptions()
	{
		return options;
	}
}
