package com.sytalin.ui.internal.general;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dornelix.general.ui.iapi.dnd2.IDropTarget;

import java.lang.ref.WeakReference;

import net.infonode.tabbedpanel.Tab;

import org.junit.Test;

/**
 * Holding a drag over a view's tab: a tab that a drag has passed over and that is then closed is
 * not kept by the adapter.
 */
public class TabAdapterTest
{
	@Test
	public void keepsNoClosedTab() throws Exception
	{
		final TabAdapter adapter = new TabAdapter();
		final WeakReference<Tab> tab = draggedOver( adapter );
		for( int ct = 0; ct < 50 && tab.get() != null; ct++ )
		{
			System.gc();
			Thread.sleep( 100 );
		}
		assertNull( tab.get() );
	}

	private static WeakReference<Tab> draggedOver( final TabAdapter adapter )
	{
		final Tab tab = new Tab();
		assertNotNull( adapter.adapt( tab, IDropTarget.class ) );
		return new WeakReference<Tab>( tab );
	}
}
