package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Collection;

import net.miginfocom.swing.MigLayout;

/**
 * Edits the font of an object: face, size, bold, italic, underline and strikethrough, and the text
 * colour when the object has one and the panel shows colour. Mixed values across a selection show
 * as blank or unchecked.
 */
public class TextFormatPanel extends PanelWidget<IHasFont.Mutable>
{
	private IHasFont.Mutable value;

	public TextFormatPanel()
	{
		this( null );
	}

	public TextFormatPanel( final AbstractInspectorAction<IHasFont.Mutable> action )
	{
		this( action, true );
	}

	/**
	 * @param showColor whether the text colour can be edited as well
	 */
	public TextFormatPanel( final AbstractInspectorAction<IHasFont.Mutable> action, final boolean showColor )
	{
		super( action );
		setLayout( new MigLayout( MigLayoutConstants.extendZeroInsetConstraints( "insets 6 2 6 2, wrap 2" ) ) );

		add( new Label( Messages.getString( "TextFormatPanel_Face" ) ) );
		add( new FontComboBox( new FontAction<String>()
		{
			@Override
			public String getValue()
			{
				return value == null ? null : get( () -> value.getFontFace() );
			}

			@Override
			public void setValue( final String face )
			{
				if( face != null )
					value.setFontFace( face );
			}
		} ), "growx" );

		add( new Label( Messages.getString( "TextFormatPanel_Size" ) ) );
		add( new ComboBox<Number>( new FontAction<Number>()
		{
			@Override
			public Number getValue()
			{
				if( value == null )
					return null;
				final Float size = get( () -> value.getFontSize() );
				// Whole sizes show as the integers of the preset list.
				return size == null || size % 1 != 0 ? size : (Number) Integer.valueOf( size.intValue() );
			}

			@Override
			public void setValue( final Number size )
			{
				if( size != null )
					value.setFontSize( size.floatValue() );
			}

			@Override
			public Collection<? extends Number> getOptions()
			{
				return UIUtilities.cFontSizes;
			}
		} ), "w 80!" );

		add( style( Messages.getString( "TextFormatPanel_Bold" ), 0 ), "span 2, split 4" );
		add( style( Messages.getString( "TextFormatPanel_Italic" ), 1 ) );
		add( style( Messages.getString( "TextFormatPanel_Underline" ), 2 ) );
		add( style( Messages.getString( "TextFormatPanel_Strikethrough" ), 3 ) );

		if( showColor )
		{
			add( new Label( Messages.getString( "TextFormatPanel_Color" ) ) );
			add( new ColorComboBox( new FontAction<Color>()
			{
				@Override
				public boolean getIsEnabled()
				{
					return value instanceof IHasForeground.Mutable;
				}

				@Override
				public Color getValue()
				{
					return value instanceof IHasForeground ? get( () -> ( (IHasForeground) value ).getForegroundColor() ) : null;
				}

				@Override
				public void setValue( final Color color )
				{
					if( color != null )
						( (IHasForeground.Mutable) value ).setForegroundColor( color );
				}
			}, false ), "w 100!" );
		}
		update();
	}

	/**
	 * A check box for one of the styles: 0 bold, 1 italic, 2 underline, 3 strikethrough.
	 */
	private CheckBox style( final String name, final int style )
	{
		return new CheckBox( new FontAction<Boolean>( name )
		{
			@Override
			public Boolean getValue()
			{
				if( value == null )
					return Boolean.FALSE;
				final Boolean on = get( () -> style == 0 ? value.isFontBold() : style == 1 ? value.isFontItalic() : style == 2 ? value.isFontUnderline() : value.isFontStrikethrough() );
				return Boolean.TRUE.equals( on );
			}

			@Override
			public void setValue( final Boolean on )
			{
				final boolean b = Boolean.TRUE.equals( on );
				switch( style )
				{
				case 0:
					value.setFontBold( b );
					break;
				case 1:
					value.setFontItalic( b );
					break;
				case 2:
					value.setFontUnderline( b );
					break;
				default:
					value.setFontStrikethrough( b );
					break;
				}
			}
		} );
	}

	private interface Getter<V>
	{
		V get() throws MultipleValueException;
	}

	/**
	 * An action on one font property of the edited object: enabled while there is one, and passing
	 * each change on to the panel's own action.
	 */
	private abstract class FontAction<V> extends AbstractSimpleInspectorAction<V>
	{
		FontAction()
		{
		}

		FontAction( final String name )
		{
			super( name );
		}

		@Override
		public boolean getIsEnabled()
		{
			return value != null;
		}

		/**
		 * The property, or null when it differs across the objects edited.
		 */
		<R> R get( final Getter<R> getter )
		{
			try
			{
				return getter.get();
			}
			catch( final MultipleValueException e )
			{
				return null;
			}
		}

		@Override
		protected void performAction( final ActionEvent e )
		{
			super.performAction( e );
			fireAction();
		}
	}

	@Override
	public IHasFont.Mutable getValue()
	{
		return value;
	}

	@Override
	public void setValue( final IHasFont.Mutable value )
	{
		this.value = value;
		update();
	}
}
