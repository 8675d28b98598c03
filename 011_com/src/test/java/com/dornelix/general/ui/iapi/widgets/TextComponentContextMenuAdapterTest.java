/*
 * Replaces the adapter's popup with one that records where it is asked to show. The test then
 * sends a right-button press marked as the popup trigger and a release that is not, and expects
 * exactly one show, at (5, 6).
 */
package com.dornelix.general.ui.iapi.widgets;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * A text field's context menu opens on the platform's popup trigger.
 */
public class TextComponentContextMenuAdapterTest
{
	@Test
	public void theMenuOpensWhenThePressIsThePopupTrigger()
	{
		final JTextField field = new JTextField( "text" );
		final List<Point> shown = new ArrayList<Point>();
		// The instance is not stored, so the test relies on the constructor attaching it to the
		// field.
		new TextComponentContextMenuAdapter( field )
		{
			@Override
			JPopupMenu getContextPopup()
			{
				return new JPopupMenu()
				{
					@Override
					public void show( final Component invoker, final int x, final int y )
					{
						// Records the point instead of opening a window, so nothing is shown
						// during the test.
						shown.add( new Point( x, y ) );
					}
				};
			}
		};
		// As on Linux: the press is the trigger and the release is not.
		field.dispatchEvent( new MouseEvent( field, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 6, 1, true, MouseEvent.BUTTON3 ) );
		field.dispatchEvent( new MouseEvent( field, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 6, 1, false, MouseEvent.BUTTON3 ) );
		assertEquals( Arrays.asList( new Point( 5, 6 ) ), shown );
	}
}
