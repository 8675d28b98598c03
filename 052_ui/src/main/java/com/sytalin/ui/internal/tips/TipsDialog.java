/*
 * One shared instance reads all tip texts when the class loads and builds its modeless HTML dialog
 * lazily on the first run. Each run reopens that same dialog at the current tip. The buttons step
 * the index round in a circle, and close only hides the window, so the position survives between
 * showings.
 */
package com.sytalin.ui.internal.tips;

import com.sytalin.ui.internal.Application;
import com.dornelix.framework.FrameworkResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The hint tips: a small window beside the model window that shows one tip at a time (the texts
 * Tip1, Tip2 ... of com.sytalin.ui.internal.tips.tips), with buttons for the previous and next tip.
 */
public class TipsDialog
{
	/**
	 * Created eagerly, so the tip bundle is read when the class is first used.
	 */
	private static final TipsDialog cInstance = new TipsDialog();

	private final List<String> tips = new ArrayList<>();
	/**
	 * Null until the first run; createDialog also sets text, which show needs.
	 */
	private JDialog dialog;
	private JEditorPane text;
	/**
	 * Once a tip is shown, always within 0 to tips.size() - 1; it is kept while the window is
	 * hidden.
	 */
	private int index;

	public static TipsDialog instance()
	{
		return cInstance;
	}

	private TipsDialog()
	{
		final FrameworkResourceBundle bundle = new FrameworkResourceBundle( "com.sytalin.ui.internal.tips.tips" );
		try
		{
			// No bound in the loop: only the exception for the first missing key ends it. With
			// Tip1 to Tip3 present, Tip4 stops it at three tips.
			for( int i = 1;; i++ )
				tips.add( bundle.getString( "Tip" + i ) );
		}
		catch( final MissingResourceException e )
		{
			// the tips end at the first missing number
		}
	}

	public boolean isShowing()
	{
		return dialog != null && dialog.isShowing();
	}

	public void hide()
	{
		if( dialog != null )
			dialog.setVisible( false );
	}

	/** Shows the tips beside the active window of the application */
	public void run( final Application application )
	{
		if( dialog == null )
			dialog = createDialog( KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() );
		show( index );
		dialog.setVisible( true );
	}

	private JDialog createDialog( final Window owner )
	{
		final JDialog d = new JDialog( owner, Messages.getString( "TipsDialog_Title" ) );
		text = new JEditorPane( "text/html", "" );
		text.setEditable( false );
		text.setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
		final JScrollPane scroll = new JScrollPane( text );
		scroll.setPreferredSize( new Dimension( 360, 160 ) );
		final JButton previous = new JButton( Messages.getString( "TipsDialog_Previous" ) );
		previous.addActionListener( e -> show( index - 1 ) );
		final JButton next = new JButton( Messages.getString( "TipsDialog_Next" ) );
		next.addActionListener( e -> show( index + 1 ) );
		final JButton close = new JButton( Messages.getString( "TipsDialog_Close" ) );
		close.addActionListener( e -> hide() );
		final JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttons.add( previous );
		buttons.add( next );
		buttons.add( close );
		d.getContentPane().add( scroll, BorderLayout.CENTER );
		d.getContentPane().add( buttons, BorderLayout.SOUTH );
		d.pack();
		d.setLocationRelativeTo( owner );
		return d;
	}

	/** Shows the tip at the index, counting round */
	private void show( final int at )
	{
		// With no tips, the index and the empty pane stay as they are, and the buttons do nothing.
		if( tips.isEmpty() )
			return;
		// Adding the size before the second modulo wraps negative indices forward. With 5 tips, at
		// = -1 gives (-1 + 5) % 5 = 4, and at = 5 gives 0.
		index = ( at % tips.size() + tips.size() ) % tips.size();
		text.setText( tips.get( index ) );
		// Puts the caret at the start, so the scroll pane shows the new tip from its top.
		text.setCaretPosition( 0 );
	}
}
