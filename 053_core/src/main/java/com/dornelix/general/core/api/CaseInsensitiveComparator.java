package com.dornelix.general.core.api;

import java.util.Comparator;

/**
 * Orders strings alphabetically regardless of case.
 */
public class CaseInsensitiveComparator implements Comparator<String>
{
	public int compare( final String a, final String b )
	{
		return String.CASE_INSENSITIVE_ORDER.compare( a, b );
	}
}
