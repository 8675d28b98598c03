package com.dornelix.general.core.iapi.wrap;

/**
 * Hands objects out under the interface that stands for their kind.
 */
public final class ObjectBroker
{
	private ObjectBroker()
	{
	}

	/** An object that names the interface it is handed out as. */
	public interface BrokeredType
	{
		public Class<?> getPrimaryType();
	}
}
