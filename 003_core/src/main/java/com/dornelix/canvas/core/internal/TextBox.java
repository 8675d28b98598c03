package com.dornelix.canvas.core.internal;

import com.dornelix.canvas.core.internal.shape.RectangleShape;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.style.DrawLineStyle;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.Color;

/**
 * A Shape that is used to display grouped text.
 */
public class TextBox extends Shape {

	/**
	 * Creates a rectangular text box without border and with a transparent background.
	 */
	public TextBox() {
		super(new RectangleShape());
		// The no-line pattern and transparent fill leave only the text visible. The text is
		// anchored at the top-left.
		borderStyle = new DrawLineStyle(XLineStyle.LinePattern.cNoLine, 1, Color.BLACK);
		backgroundPaint = PaintUtilities.cTransparent;
		verticalAlignment = Alignment.VerticalAlignment.Top;
		horizontalAlignment = Alignment.HorizontalAlignment.Left;
	}

}
