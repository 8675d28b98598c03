package com.dornelix.general.core.api.operation;

/**
 * A piece of work that gives a result, run by an IOperationContext or a transaction manager.
 */
@FunctionalInterface
public interface IOperation<T>
{
	public T perform();
}
