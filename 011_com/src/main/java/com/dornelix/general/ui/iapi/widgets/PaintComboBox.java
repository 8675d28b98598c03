package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;

import java.awt.Paint;

/**
 * PaintComboBox consists of paint (color or gradient) well and combo box that displays a pulldown
 * paint chooser panel.
 */
@SuppressWarnings("serial")
public class PaintComboBox extends AbstractPaintComboBox<SubxPaint> {

	SubxPaint paint;

	/**
	 * Constructor.
	 * 
	 * @param action
	 *            Inspector action for this widget.
	 * @param allowNone
	 *            whether the "None" option is offered
	 * @param allowGradient
	 *            whether gradients are offered
	 */
	public PaintComboBox(
		AbstractInspectorAction<SubxPaint> action,
		boolean allowNone,
		boolean allowGradient ) {
		super( action );

		// paint has no initializer, so a value stored by setValue during super(action) survives.
		// Otherwise it is null here.
		popupAction.setCurrentValue( paint );
		setPopupBody( createPopupPanel( popupAction , this , allowNone , allowGradient ) );

		setFocusable( false );
	}

	/**
	 * The chooser shown in the popup; a subclass may offer one with more buttons. Called from the
	 * constructor.
	 */
	protected PaintChooserPanel createPopupPanel( AbstractInspectorAction<SubxPaint> popupAction , PaintComboBox comboBox , boolean allowNone ,
		boolean allowGradient ) {
		return new PaintChooserPanel( popupAction , comboBox , allowNone , allowGradient );
	}

	/** Action of the popup chooser; applies the chosen paint to this combo box. */
	AbstractInspectorAction<SubxPaint> popupAction = new AbstractWidgetAction<SubxPaint>() {

		@Override
		protected void performAction( IWidget<SubxPaint> widget ) {
			PaintComboBox.this.setValue( widget.getValue() );
			setPopupVisible( false );
			WidgetAdapter.fireAction( PaintComboBox.this );
		}
	};

	@Override
	protected Paint getPaint() {
		return getValue();
	};

	@Override
	public void setValue( SubxPaint value ) {
		// A null value, or a disabled box with blankOnDisable set, shows empty and stores null.
		if ( value != null && ( !blankOnDisable || isEnabled() ) ) {
			setSelectedItem( value );

			this.paint = value;
		}
		else {
			setSelectedItem( null );

			this.paint = null;
		}
		
		repaint();

		// setValue can run before the field initializers, for example from the superclass
		// constructor, when popupAction is still null.
		if ( popupAction != null ) {
			// The popup receives the requested value even when the box itself is shown blank.
			popupAction.setCurrentValue( value );
		}

	}

	@Override
	public SubxPaint getValue() {
		return paint;
	}
}
