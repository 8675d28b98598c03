package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.Images;
import com.dornelix.general.ui.iapi.widgets.Label;

import java.awt.Dimension;

import javax.swing.Icon;

/**
 * <p>
 * An Error Indicator is an indicator for showing an error on a component. If the indicator has non-null text-value
 * it shows a stop-sign icon and depending on the setting of showText also shows this text.</p>
 */
@SuppressWarnings("serial")
public class ErrorIndicator extends Label {

	private static Icon sStopIcon = Images.instance().getIcon("stop.png");

	private boolean showText;

	/**
	 * Creates an ErrorIndicator which does NOT show text (only the icon) when in error state. 
	 */
	public ErrorIndicator() {
		this(false);
	}

	/**
	 * @param showText - Defines if the text will be shown or not when in error state.
	 */
	public ErrorIndicator(boolean showText) {
		super(null);
		this.showText = showText;
		setBorder(null);
	}

	/**
	 * Creates an ErrorIndicator which does NOT show text (only the icon) when in error state. 
	 */
	public ErrorIndicator(AbstractInspectorAction<String> updater) {
		this(updater, false);
	}
	/**
	 * @param showText - Defines if the text will be shown or not when in error state.
	 */
	public ErrorIndicator(AbstractInspectorAction<String> updater, boolean showText) {
		super("", updater);
		this.showText = showText;
		setBorder(null);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d;
		if (showText) {
			d = super.getPreferredSize();
		} else {
			// With text hidden, the size is always the icon size, even with no icon set. The
			// layout therefore stays the same when an error appears or clears.
			d = new Dimension(sStopIcon.getIconWidth(), sStopIcon.getIconHeight());
		}
		return d;
	}

	@Override
	public void setText(String text) {
		// With showText off, the message reaches the user only through the tooltip.
		if (showText) {
			super.setText(text);
		}
		// Null or empty text clears the error state, removing both the icon and the tooltip.
		if (text != null && text.length() > 0) {
			setIcon(sStopIcon);
			setToolTipText(text);
		} else {
			setIcon(null);
			setToolTipText(null);
		}
	}

}
