/*
 * Draws a status light: an optional text label placed by the model's label position, then a ring
 * border and a filled inner disc whose colour shows whether the light is on or off. The circle's
 * diameter is the smaller side of the object bounds, and the circle is centred within them. The
 * border thickness and the gap inside it scale with the diameter and are passed through constrain
 * with fixed limits. canRenderComponent reports false.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.sytalin.canvas.core.iapi.QStatusLight;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.canvas.render.iapi.BasicComponentWrapperRenderer;
import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

public class StatusLightRenderer extends BasicComponentWrapperRenderer
{
	@Override
	protected void renderComponent(Graphics2D graphics, XComponentModelCanvasObject object, XAnonymousPropertyStore renderProperties)
	{
		QStatusLight model = (QStatusLight) object;
		// The font is set first so the label metrics below are measured with the object's own
		// font.
		graphics.setFont(FontUtilities.getFont(model));


		// Draw the label, if any
		SubxRectangle bounds = model.getObjectBounds();
		String text = model.getLabel();
		// A null or empty label skips all label work, and only the circle is drawn.
		if (text != null && text.length() > 0)
		{
			FontMetrics fontMetrics = graphics.getFontMetrics();
			Rectangle2D stringBounds = fontMetrics.getStringBounds(text, graphics);

			SubxRectangle labelRect = bounds.clone();

			Position position = model.getLabelPosition();
			// The text's line height and width drive the label layout, while the measured string
			// bounds are handed to renderText for placement.
			int h = fontMetrics.getHeight();
			int w = fontMetrics.stringWidth(text);
			WidgetRenderUtilities.layoutLabel(position, bounds, labelRect, w, h);
			graphics.setColor(model.getForegroundColor());
			WidgetRenderUtilities.renderText(graphics, model.getLabel(), position, labelRect, stringBounds.getWidth(), stringBounds.getHeight());
		}


		// Use the object's bounds to determine the lighted and unlighted areas.
		double diameter = Math.min(bounds.width, bounds.height);

		// Border width
		double boundaryWidth = GeometryUtilities.constrain(diameter / 12, 1, 8);

		// Space between border and colored area
		double gap = GeometryUtilities.constrain(diameter / 18, 1, 6);

		// Center the circle within the bounds
		double dx = (bounds.width - diameter) / 2;
		double dy = (bounds.height - diameter) / 2;

		// Draw outer border
		graphics.setColor(model.getBorderColor());
		// The stroke width is truncated to an int (3.33 becomes 3), while the ellipse is inset by
		// half the unrounded width so the stroke, centred on the path, stays inside the diameter.
		graphics.setStroke(new BasicStroke((int) boundaryWidth));
		Ellipse2D.Double boundaryShape = new Ellipse2D.Double(bounds.x + dx + (boundaryWidth / 2), bounds.y + dy + (boundaryWidth / 2), diameter - boundaryWidth, diameter - boundaryWidth);
		graphics.draw(boundaryShape);

		// Now draw the colored area
		graphics.setColor(model.isOn() ? model.getOnColor() : model.getOffColor());
		// The coloured disc is inset by border plus gap on every side: 40 - 2 × (3.33 + 2.22)
		// gives a disc about 28.9 wide.
		Ellipse2D.Double fillShape = new Ellipse2D.Double(bounds.x + dx + boundaryWidth + gap, bounds.y + dy + boundaryWidth + gap, diameter - 2 * (boundaryWidth + gap), diameter - 2 * (boundaryWidth + gap));
		graphics.fill(fillShape);
	}

	@Override
	public boolean canRenderComponent()
	{
		return false;
	}

}
