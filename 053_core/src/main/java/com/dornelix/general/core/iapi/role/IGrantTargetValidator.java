package com.dornelix.general.core.iapi.role;

/**
 * A grant target that may become invalid; grants on an invalid target are dropped.
 */
public interface IGrantTargetValidator
{
	boolean isValid();
}
