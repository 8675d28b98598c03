package com.dornelix.general.ui.iapi.editors;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Edits table cells as text: a click starts editing, Enter or leaving the cell commits.
 */
public class TextCellEditor extends DefaultCellEditor
{
	public TextCellEditor()
	{
		super( new JTextField() );
		setClickCountToStart( 1 );
	}
}
