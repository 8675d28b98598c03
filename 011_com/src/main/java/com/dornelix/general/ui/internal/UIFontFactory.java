/*
 * Builds AWT fonts from a family, style and size or from a text attribute map; on Windows it
 * derives them from the Swing label font, elsewhere it creates them from the attributes alone.
 */
package com.dornelix.general.ui.internal;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;

public class UIFontFactory implements FontUtilities.FontFactory {

	@Override
	public Font createFont(Map<TextAttribute, Object> attributes) {
		if (Platform.isWindows()) {
			Font labelFont = UIManager.getFont("Label.font"); //$NON-NLS-1$
			// Attributes missing from the map keep the label font's values.
			return labelFont.deriveFont(attributes);
		}
		else {
			return Font.getFont(attributes);
		}
	}

	@Override
	public Font createFont(String face, int style, int size) {
		Map<TextAttribute, Object> attributes = new HashMap<>();
		attributes.put(TextAttribute.FAMILY, face);
		attributes.put(TextAttribute.SIZE, size);
		// Style bits map to weight and posture: Font.BOLD | Font.ITALIC (3) gives bold and
		// oblique, while Font.PLAIN (0) gives regular for both.
		attributes.put(TextAttribute.WEIGHT,
				(style & Font.BOLD) != 0 ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
		attributes.put(TextAttribute.POSTURE,
				(style & Font.ITALIC) != 0 ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
		return createFont(attributes);
	}

}
