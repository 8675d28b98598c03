/*
 * Builds a listener on the adapter that overrides only the one-argument form. It then calls the
 * two-argument form with a selection change and checks that the context arrives exactly once
 * through the adapter.
 */
package com.dornelix.general.ui.api.actions.context;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A listener built on the adapter hears changes through whichever form it overrides.
 */
public class ListenerAdapterTest
{
	@Test
	public void typedChangeReachesTheOneArgumentForm()
	{
		final List<IActionContext> heard = new ArrayList<IActionContext>();
		final IActionContext.Listener listener = new IActionContext.ListenerAdapter()
		{
			@Override
			public void contextChanged( final IActionContext context )
			{
				heard.add( context );
			}
		};
		listener.contextChanged( IActionContext.cNullContext, IActionContext.ContextChangeType.SELECTION_CHANGE );
		assertEquals( List.of( IActionContext.cNullContext ), heard );
	}
}
