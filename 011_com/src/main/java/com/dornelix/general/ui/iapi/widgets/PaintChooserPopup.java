/*
 * Wraps a chooser panel in a popup menu, choosing a color chooser or a paint chooser from the
 * requested value type. When shown, the popup binds the invoking widget's inspector action, if
 * there is one, to the chooser. A listener on that action hides the popup and unbinds the chooser
 * once an "ActionPerformed" property change arrives. Only one such dismisser stays registered,
 * because rebinding first removes the previous one.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPopupMenu;
import javax.swing.border.LineBorder;

/**
 * A popup chooser panel that allows user to select desired paint.
 */

@SuppressWarnings("serial")
public class PaintChooserPopup<T> extends JPopupMenu {

	private PanelWidget<T> popupBody;

	private AbstractInspectorAction<T> dismisserAction;

	private PropertyChangeListener dismisser;

	static public <T> PaintChooserPopup<T> createPopup( Class<T> valueType , Component invokingComponent ,
			boolean allowNone , boolean allowGradient ) {
		return new PaintChooserPopup<T>( valueType , invokingComponent , allowNone , allowGradient );
	}

	private PaintChooserPopup( Class<T> valueType , Component invokingComponent , boolean allowNone ,
			boolean allowGradient ) {
		setBorder( new LineBorder( Color.GRAY , 1 ) );
		// Color selects the color chooser and SubxPaint the paint chooser. Both are built with a
		// null action, and setAction binds one later. The allowGradient flag reaches only the
		// paint chooser.
		if ( valueType == Color.class ) {
			popupBody = (PanelWidget<T>) ObjectUtilities.cast( new ColorChooserPanel( null , invokingComponent ,
					allowNone ) );
		}
		else if ( valueType == SubxPaint.class ) {
			popupBody = (PanelWidget<T>) ObjectUtilities.cast( new PaintChooserPanel( null , invokingComponent ,
					allowNone , allowGradient ) );
		}
		add( popupBody );
		invalidate();
		validate();
	}

	/**
	 * The action is bound before super.show so the chooser reflects the invoker's settings and
	 * current value before it appears.
	 */
	public void show( Component invoker , int x , int y ) {
		IWidget<T> invokingWidget = IWidget.Utilities.getAsWidget( invoker );

		if ( invokingWidget != null ) {
			setAction( invokingWidget.getInspectorAction() );
		}

		super.show( invoker , x , y );
	}

	@SuppressWarnings("unchecked")
	public void setAction( AbstractInspectorAction<T> action ) {
		if ( popupBody == null ) {
			throw new RuntimeException( "component group not set" );
		}

		PropertyChangeListener popupDismisser = new PropertyChangeListener() {
			@Override
			public void propertyChange( PropertyChangeEvent evt ) {
				// The chooser's action is cleared before hiding, so the chooser no longer stays
				// attached to the action.
				if ( evt.getPropertyName().equals( "ActionPerformed" ) ) {
					// be sure any bindings to the popup chooser component are removed
					popupBody.setInspectorAction( null );
					// remove popup from display
					setVisible( false );
				}
			}
		};

		// A new dismisser is registered on every call, replacing the one registered before.
		if ( dismisserAction != null ) {
			dismisserAction.removePropertyChangeListener( dismisser );
		}
		dismisserAction = action;
		dismisser = popupDismisser;
		action.addPropertyChangeListener( popupDismisser );

		// For a PaintChooserPanel, this rebuilds the swatches from the action's allowNone and
		// allowGradient values and adopts its current value.
		popupBody.setAction( action );
	}
}
