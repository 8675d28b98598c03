package com.dornelix.general.core.api.property;

/**
 * An object with formatted text: a font and a foreground color.
 */
public interface IHasTextFormat extends IHasFont, IHasForeground
{
	interface Single extends IHasTextFormat, IHasFont.Single, IHasForeground.Single
	{
	}

	interface Mutable extends IHasTextFormat, IHasFont.Mutable, IHasForeground.Mutable
	{
	}

	interface SingleMutable extends Single, Mutable, IHasFont.SingleMutable, IHasForeground.SingleMutable
	{
	}
}
