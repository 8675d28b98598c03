package com.dornelix.general.core.api.value;

/**
 * How content is placed in its box.
 */
public final class Alignment
{
	/**
	 * Automatic leaves the choice to the content (numbers right, text left).
	 */
	public enum HorizontalAlignment
	{
		Automatic, Left, Center, Right;

		public String getName()
		{
			return name();
		}
	}

	public enum VerticalAlignment
	{
		Top, Middle, Bottom;

		public String getName()
		{
			return name();
		}
	}

	private Alignment()
	{
	}
}
