package com.dornelix.general.core.iapi.message;

/**
 * Translates labels from plug-in descriptions. The framework already replaces a "%key" label with
 * its translation when it reads the attribute, so a label arrives here translated; one still
 * starting with "%" had none, and is marked "!%key!" the way the framework marks it.
 */
public final class SubxNLS
{
	private SubxNLS()
	{
	}

	public static String getString( final String label )
	{
		if( label != null && label.startsWith( "%" ) )
			return "!" + label + "!";
		return label;
	}
}
