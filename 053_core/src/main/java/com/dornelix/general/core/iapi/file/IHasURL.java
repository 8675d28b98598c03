package com.dornelix.general.core.iapi.file;

import com.dornelix.general.core.api.SubxURL;

/**
 * Something read from a URL.
 */
public interface IHasURL
{
	SubxURL getURL();

	public interface Mutable extends IHasURL
	{
		void setURL( SubxURL url );
	}
}
