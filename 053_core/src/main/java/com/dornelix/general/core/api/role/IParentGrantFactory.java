package com.dornelix.general.core.api.role;

/**
 * A grant factory: factories form a tree whose ids are paths from the root, and a grant of a
 * factory implies those of the factories below it.
 */
public interface IParentGrantFactory<C>
{
	public static final class Factory
	{
		private static final ParentGrantFactory<Object> cRoot = new ParentGrantFactory<Object>( null, "", "" );

		private Factory()
		{
		}

		/**
		 * @return the root of every grant factory tree, always the same
		 */
		@SuppressWarnings( "unchecked" )
		public static <C> IParentGrantFactory<C> createRoot()
		{
			return (IParentGrantFactory<C>) (IParentGrantFactory<?>) cRoot;
		}
	}

	String getId();

	String getLabel();

	void setLabel( String label );

	/**
	 * @return the parent factory, or null for the root
	 */
	IParentGrantFactory<C> getParentFactory();

	/**
	 * @return a grant on everything this factory covers
	 */
	<C2 extends C> XGrant<C2,XGrant.NullTarget> create( C2 context );
}
