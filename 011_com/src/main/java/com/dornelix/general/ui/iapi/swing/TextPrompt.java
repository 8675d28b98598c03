/*
 * The label puts itself inside the component and registers for the component's focus events and
 * its document's insert and remove events; each of these calls check, which recomputes visibility
 * from the document length and the focus, and the constructor calls it once so the starting state
 * is right.
 */
package com.dornelix.general.ui.iapi.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A prompt shown inside a text component while it is empty and does not have the focus.
 */
public class TextPrompt extends JLabel implements FocusListener, DocumentListener
{
	private final JTextComponent component;

	public TextPrompt( final String text, final JTextComponent component )
	{
		super( text );
		this.component = component;
		final Color color = UIManager.getColor( "TextPrompt.foreground" );
		setForeground( color != null ? color : Color.GRAY );
		setFont( component.getFont() );
		// The component's insets keep the prompt where its text would start.
		component.setLayout( new BorderLayout() );
		// Added without constraints, the label takes the centre of the BorderLayout.
		component.add( this );
		component.addFocusListener( this );
		component.getDocument().addDocumentListener( this );
		check();
	}

	private void check()
	{
		setVisible( component.getDocument().getLength() == 0 && !component.hasFocus() );
	}

	@Override
	public void focusGained( final FocusEvent e )
	{
		check();
	}

	@Override
	public void focusLost( final FocusEvent e )
	{
		check();
	}

	@Override
	public void insertUpdate( final DocumentEvent e )
	{
		check();
	}

	@Override
	public void removeUpdate( final DocumentEvent e )
	{
		check();
	}

	/**
	 * Attribute changes leave the length as it is, so visibility cannot change.
	 */
	@Override
	public void changedUpdate( final DocumentEvent e )
	{
	}
}
