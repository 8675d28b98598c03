/*
 * An interface for notifiers that can report whether they hide items and that tell listeners when
 * their collapsed state changes.
 */
package com.sytalin.core.iapi.general;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

public interface IHasCollapsedNotification extends INotifier
{
	public interface Listener extends IListener
	{
		public void collapsedStateChanged(IHasCollapsedNotification source);
	}
	
	boolean hasHiddenItems();
}
