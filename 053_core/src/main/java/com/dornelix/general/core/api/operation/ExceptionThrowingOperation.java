package com.dornelix.general.core.api.operation;

/**
 * An operation whose work may throw the checked exception E. perform catches it, keeps it for
 * getException and gives null; runtime exceptions and errors pass through.
 */
public abstract class ExceptionThrowingOperation<T, E extends Exception> implements IOperation<T>
{
	private E exception;

	protected abstract T performWithException() throws E;

	@Override
	@SuppressWarnings( "unchecked" )
	public T perform()
	{
		exception = null;
		try
		{
			return performWithException();
		}
		catch( final RuntimeException e )
		{
			throw e;
		}
		catch( final Exception e )
		{
			exception = (E) e;
			return null;
		}
	}

	/**
	 * The exception the last perform caught, or null.
	 */
	public E getException()
	{
		return exception;
	}

	/** Sets what getException gives, for failures met around the operation. */
	public void setException( final E exception )
	{
		this.exception = exception;
	}
}
