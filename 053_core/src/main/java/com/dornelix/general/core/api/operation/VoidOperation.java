package com.dornelix.general.core.api.operation;

/**
 * An operation with no result: perform runs execute and gives null. It extends the raw
 * IOperation so that callers may pass it where an operation of any result type is expected.
 */
@FunctionalInterface
@SuppressWarnings( "rawtypes" )
public interface VoidOperation extends IOperation
{
	public void execute();

	@Override
	public default Object perform()
	{
		execute();
		return null;
	}
}
