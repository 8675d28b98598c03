package com.dornelix.general.core.iapi.find;

import java.util.ArrayList;
import java.util.List;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

/**
 * The options of the advanced find: which types of text and which scopes are searched.
 */
public interface XFindOptions extends com.dornelix.general.core.api.find.XFindOptions, INotifier
{
	/**
	 * A type of text that a find may look in. Each type made is listed in {@link #TYPES}.
	 */
	public static class Type
	{
		private final String userLabel;

		public Type( final String userLabel )
		{
			this.userLabel = userLabel;
			TYPES.register( this );
		}

		public String getUserLabel()
		{
			return userLabel;
		}

		@Override
		public String toString()
		{
			return userLabel;
		}
	}

	public static final class Types
	{
		private final List<Type> types = new ArrayList<Type>();

		synchronized void register( final Type type )
		{
			types.add( type );
		}

		public synchronized List<Type> getAllFindTypes()
		{
			return new ArrayList<Type>( types );
		}
	}

	Types TYPES = new Types();

	/**
	 * Text of no other type.
	 */
	Type OTHER_TEXT_TYPE = new Type( "Other Text" );

	/**
	 * Told when the options change.
	 */
	@FunctionalInterface
	public interface Listener extends IListener
	{
		void findOptionsChanged( XFindOptions sender );
	}

	boolean isTypeActive( Type type );

	void setTypeActive( Type type, boolean active );

	boolean hasAtLeastOneActiveType();

	boolean isScopeActive( IFindContext.Scope scope );

	void setScopeActive( IFindContext.Scope scope, boolean active );

	boolean hasAtLeastOneActiveScope();

	/**
	 * @return true if only the current view is searched, whatever the scopes
	 */
	boolean isCurrentViewOnly();

	void setCurrentViewOnly( boolean currentViewOnly );

	XFindOptions clone();
}
