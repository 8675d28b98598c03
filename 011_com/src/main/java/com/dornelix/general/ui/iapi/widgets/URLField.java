package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.SubxURL;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.swing.ErrorIndicator;

import java.util.regex.Pattern;

import net.miginfocom.swing.MigLayout;

/**
 * URL input widget: a text field with an error indicator beside it. Text that is not a valid URL
 * (or does not match the optional pattern) shows an error and gives the value null; an empty
 * field gives null without an error.
 */
public class URLField extends PanelWidget<SubxURL>
{
	private final Pattern pattern;

	private final TextField<String> field;

	private final ErrorIndicator errorIndicator;

	private SubxURL value;

	/**
	 * Text typed since the value was last set from outside; null when the field shows the value.
	 */
	private String typed;

	public URLField( final AbstractInspectorAction<SubxURL> action )
	{
		this( action, null, false );
	}

	/**
	 * @param pattern a pattern the URL text must match, or null for any URL
	 * @param validateEveryKeystroke whether each keystroke is checked and passed on, or only
	 *        the text committed by Enter or leaving the field
	 */
	public URLField( final AbstractInspectorAction<SubxURL> action, final Pattern pattern, final boolean validateEveryKeystroke )
	{
		super( action );
		this.pattern = pattern;
		setLayout( new MigLayout( "insets 0", "[grow,fill][]" ) );
		final SimpleWidgetAction<String> textAction = new SimpleWidgetAction<String>( "SetURL", this );
		addAction( textAction );
		field = new TextField<String>( textAction, validateEveryKeystroke );
		add( field, "growx" );
		errorIndicator = new ErrorIndicator( false );
		add( errorIndicator );
		update();
	}

	public TextField<String> getField()
	{
		return field;
	}

	public void actionDoSetURL( final IWidget<String> widget )
	{
		final String text = widget.getValue() == null ? "" : widget.getValue().trim();
		typed = text;
		final SubxURL url = text.length() == 0 || validate( text ) != null ? null : new SubxURL( text );
		if( !ObjectUtilities.equals( url, value ) )
		{
			value = url;
			fireAction();
		}
		else
			update();
	}

	public void actionUpdateSetURL( final SimpleWidgetAction<String> textAction )
	{
		if( typed == null )
			textAction.setCurrentValue( value == null ? "" : value.toString() );
	}

	@Override
	public void update()
	{
		super.update();
		if( errorIndicator != null )
			errorIndicator.setText( typed == null || typed.length() == 0 ? null : validate( typed ) );
	}

	/**
	 * @return null for an acceptable URL, else the message to show
	 */
	protected String validate( final String text )
	{
		if( !new SubxURL( text ).isValid() )
			return Messages.getString( "URLField_Invalid" );
		if( pattern != null && !pattern.matcher( text ).matches() )
			return Messages.getString( "URLField_NoMatch" );
		return null;
	}

	@Override
	public SubxURL getValue()
	{
		return value;
	}

	@Override
	public void setValue( final SubxURL value )
	{
		// The widget's own firing echoes its value back; the typed text stays then.
		if( firing || ObjectUtilities.equals( value, this.value ) )
			return;
		this.value = value;
		typed = null;
		update();
	}
}
