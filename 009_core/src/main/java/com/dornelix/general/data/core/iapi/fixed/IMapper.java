package com.dornelix.general.data.core.iapi.fixed;

/**
 * Turns the parsed value of a fixed-width field into the value the data reports.
 */
public interface IMapper
{
	public Object map( Object value );

	/**
	 * Reports the parsed value unchanged.
	 */
	public static class IdentityMapper implements IMapper
	{
		public Object map( final Object value )
		{
			return value;
		}
	}
}
