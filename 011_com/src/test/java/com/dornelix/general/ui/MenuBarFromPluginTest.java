package com.dornelix.general.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;
import com.dornelix.general.ui.iapi.config.MenuManager;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Builds a menu bar from the menus and actions the plugin.xml files register, and fires an item.
 */
public class MenuBarFromPluginTest
{
	@Test
	public void menuBarFromPluginFiresItsAction() throws Exception
	{
		final int before = TestPingAction.cRuns.get();
		SwingUtilities.invokeAndWait( () -> {
			final IActionContext context = XSimpleActionContext.cFactory.create( String.class, "text" );
			final JMenuBar bar = MenuManager.instance().createMenuBar( "test-window", context );
			final JMenu edit = bar.getMenu( 0 );
			assertEquals( "Edit", edit.getText() );
			// The general plug-in's Copy action comes first, then the test plug-in's own action.
			assertEquals( "Copy", edit.getItem( 0 ).getText() );
			final JMenuItem ping = find( edit, "Ping" );
			assertNotNull( ping );
			ping.doClick( 0 );
		} );
		assertEquals( before + 1, TestPingAction.cRuns.get() );
	}

	private static JMenuItem find( final JMenu menu, final String text )
	{
		for( final Component c : menu.getMenuComponents() )
		{
			if( c instanceof JMenuItem && text.equals( ( (JMenuItem) c ).getText() ) )
				return (JMenuItem) c;
		}
		return null;
	}
}
