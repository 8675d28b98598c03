package com.dornelix.general.core.iapi.property;

/**
 * A format that belongs to an owner, which decides whether it may be changed.
 */
public interface IFormat<O>
{
	void setOwner( O owner );
}
