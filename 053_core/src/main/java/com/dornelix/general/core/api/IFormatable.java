package com.dornelix.general.core.api;

import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.xml.IXMLable;

import java.util.List;

/**
 * A saved, named object whose formatting is guarded by the {@link #cCanFormat} permission, and
 * which holds other such objects.
 */
public interface IFormatable extends ILifecycleObject, IXMLable, IHasName.Single
{
	/**
	 * Checked with the format about to change, or null.
	 */
	public static final XPermission<IFormatable,Object> cCanFormat = XPermission.cFactory.create( IFormatable.class, Object.class, "CanFormat" );

	public List<IFormatable> getFormatableChildren();

	/**
	 * Told when formatable children come and go.
	 */
	public interface Listener extends IListener
	{
		public void childAdded( IFormatable parent, IFormatable child );

		public void childRemoved( IFormatable parent, IFormatable child );
	}

	public static final class Default
	{
		private Default()
		{
		}

		/**
		 * The default rule: a formatable implies every formatable below it.
		 */
		public static boolean implies( final IFormatable formatable, final Object other )
		{
			for( final IFormatable child : formatable.getFormatableChildren() )
				if( child == other || implies( child, other ) )
					return true;
			return false;
		}
	}
}
