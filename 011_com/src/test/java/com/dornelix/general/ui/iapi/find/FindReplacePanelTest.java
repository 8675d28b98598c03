/*
 * Drives the find/replace dialog against an in-memory findable. The test opens the dialog, finds
 * both matches of "needle" without regard to case, replaces the second, then types "hay" into the
 * find box, presses Enter and finally closes the dialog. The panel's fields are set and its action
 * methods called directly on the event thread. TextFindable holds the text that replace rewrites,
 * so the test reads the result straight from it.
 */
package com.dornelix.general.ui.iapi.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.dornelix.general.core.api.find.FindLocation;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.find.XFindOptions;
import com.dornelix.general.core.iapi.find.FindOptions;
import com.dornelix.general.core.iapi.find.FindableRoot;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J13: the find/replace dialog finds text in a findable and replaces it.
 */
public class FindReplacePanelTest
{
	/**
	 * A findable over one text, searched forwards, ignoring case.
	 */
	static class TextFindable implements FindableRoot
	{
		/**
		 * Not final, because replace swaps in the edited string and the test asserts on it.
		 */
		String text;

		private final FindOptions options = new FindOptions();

		TextFindable( final String text )
		{
			this.text = text;
		}

		@Override
		public XFindOptions getFindOptions()
		{
			return options;
		}

		@Override
		public boolean beginReplaceAll()
		{
			return true;
		}

		@Override
		public void endReplaceAll()
		{
		}

		@Override
		public String getContextName()
		{
			return "text";
		}

		@Override
		public String[] getFindableTypes()
		{
			return new String[] { IFindable.cOtherType };
		}

		@Override
		public IFindLocation findNext( final IFindLocation location, final String findString, final XFindOptions options, final boolean changeSelection )
		{
			// A search after a match starts one past its offset, so the same match is not found
			// twice. For example, after the match at 19 the next search starts at 20.
			final int from = location == null ? 0 : location.getOffset() + 1;
			// Both strings are lowered, so "Needle" at 19 matches "needle". The options argument
			// plays no part.
			final int at = text.toLowerCase().indexOf( findString.toLowerCase(), from );
			if( at < 0 )
				return null;
			final FindLocation found = new FindLocation();
			found.setContextObject( this );
			found.setContextString( text );
			found.setOffset( at );
			found.setLocationName( getContextName() );
			return found;
		}

		@Override
		public IFindLocation replace( final IFindLocation location, final int length, final String replaceString, final XFindOptions options, final boolean changeSelection )
		{
			final int at = location.getOffset();
			// Splices the replacement over length characters from the offset, so "needle" at 32
			// becomes "pin". The returned location keeps offset 32.
			text = text.substring( 0, at ) + replaceString + text.substring( at + length );
			final FindLocation replaced = new FindLocation();
			replaced.setContextObject( this );
			replaced.setContextString( text );
			replaced.setOffset( at );
			replaced.setLocationName( getContextName() );
			return replaced;
		}

		@Override
		public boolean canReplace( final IFindLocation location, final int length, final String replaceString, final XFindOptions options )
		{
			return true;
		}
	}

	@Test
	public void findsAndReplacesText() throws Exception
	{
		final TextFindable findable = new TextFindable( "a hay stack with a Needle and a needle" );
		// The call returns with the dialog still open, so unlike the dialog tests above it can be
		// made with invokeAndWait.
		SwingUtilities.invokeAndWait( () -> FindReplacePanel.showFindReplaceDialog( null, findable, null, false ) );
		final AtomicReference<FindReplacePanel> panel = new AtomicReference<FindReplacePanel>();
		final AtomicReference<JDialog> dialog = new AtomicReference<JDialog>();
		SwingUtilities.invokeAndWait( () -> {
			for( final Window w : Window.getWindows() )
				if( w instanceof JDialog && w.isShowing() && ( (JDialog) w ).getContentPane() instanceof FindReplacePanel )
				{
					dialog.set( (JDialog) w );
					panel.set( (FindReplacePanel) ( (JDialog) w ).getContentPane() );
				}
		} );
		assertNotNull( panel.get() );
		try
		{
			SwingUtilities.invokeAndWait( () -> {
				final FindReplacePanel p = panel.get();
				p.findString = "needle";
				p.actionDoFindNext( null );
				// The text before the capitalised "Needle" is "a hay stack with a ", which is 19
				// characters.
				assertEquals( 19, p.currentContext.getOffset() );
				p.actionDoFindNext( null );
				// The second match is at 32, found by searching again from 20.
				assertEquals( 32, p.currentContext.getOffset() );
				p.replaceString = "pin";
				p.actionDoReplace( null );
				assertEquals( "a hay stack with a Needle and a pin", findable.text );
				// Enter in the find box finds, and the status line shows the match.
				final Component editor = p.findCombo.getEditor().getEditorComponent();
				p.findCombo.getEditor().setItem( "hay" );
				p.updateFindString();
				// Both the key press and the typed newline are sent, as a real keystroke would
				// deliver them.
				editor.dispatchEvent( new KeyEvent( editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n' ) );
				editor.dispatchEvent( new KeyEvent( editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n' ) );
			} );
			// Checked in a later event-thread task, after the task that dispatched the keys has
			// finished.
			SwingUtilities.invokeAndWait( () -> assertEquals( "hay", panel.get().contextField.getSelectedText() ) );
			// Close disposes the dialog.
			SwingUtilities.invokeAndWait( () -> panel.get().actionDoCancel( null ) );
			assertFalse( dialog.get().isDisplayable() );
		}
		finally
		{
			// Disposing again after the close does no harm, and it cleans up when an assertion
			// failed before the close.
			SwingUtilities.invokeAndWait( () -> dialog.get().dispose() );
		}
	}
}
