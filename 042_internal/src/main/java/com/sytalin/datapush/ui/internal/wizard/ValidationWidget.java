/*
 * Shows an error or warning icon, with the message as tooltip, for whatever its source's validate
 * method returns. update asks the source again and changes the icon and tooltip only when the
 * result differs from the last one. A null result clears both.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datapush.ui.internal.Images;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * Label showing a warning or error icon, with the message as tooltip,
 * for the current validation of its source.
 */
public class ValidationWidget extends JLabel implements IUpdatable {
	private final static Icon cWarningIcon = Images.instance().getIcon("warning.png"); //$NON-NLS-1$
	private final static Icon cErrorIcon = com.dornelix.general.ui.iapi.Images.instance().getIcon("stop.png");  //$NON-NLS-1$
	
	protected IValidationSource source;
	protected Validation validation;
	
	public ValidationWidget(IValidationSource source) {
		this.source = source;
		setBorder(new EmptyBorder(1,1,1,1));
		// The preferred size is sized to the error icon plus 2 pixels, which matches the 1-pixel
		// empty border on each side.
		setPreferredSize( new Dimension(cErrorIcon.getIconWidth() + 2, cErrorIcon.getIconHeight() + 2));
	}
	
	@Override
	public void update() {
		Validation newValidation = source.validate();
		// When the new result equals the previous one, the icon and tooltip are left as they are.
		if (!ObjectUtilities.equals(validation, newValidation)) {
			validation = newValidation;
			if (validation != null) {
				// Any type other than Error gets the warning icon.
				if (validation.getType() == Validation.Type.Error) 
					setIcon(cErrorIcon);
				else 
					setIcon(cWarningIcon);
				setToolTipText(validation.getMessage());
			}
			else {
				setIcon(null);
				setToolTipText(null);
			}
		}
	}
}
