/*
 * Paints shape objects that can carry text and handles input for them. Painting runs the
 * background fill and image, then the model's own drawing, then the display text, unless the
 * editingText flag set through setIsEditingText says an editor is showing it. A drop shadow is
 * made by painting the shape into an off-screen image and blurring its alpha with a two-pass box
 * filter. Double-clicks hand the shape to the canvas component for text editing, and getDragIcon
 * renders a small copy of the shape type.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.canvas.core.iapi.XInternalShape;
import com.dornelix.canvas.core.iapi.XInternalTextObject;
import com.dornelix.canvas.ui.iapi.CanvasObjectUI;
import com.dornelix.canvas.ui.iapi.CanvasTextEditor;
import com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI;
import com.dornelix.canvas.ui.iapi.XTextObjectUI;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.ui.iapi.swing.BackgroundImageRenderer;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ShapeUI extends CanvasObjectUI implements XTextObjectUI {

	/**
	 * True while the shape's text is being edited; paintSelf then skips the text.
	 */
	private boolean editingText = false;

	@Override
	public XInternalShape getModel(){
		return (XInternalShape)model;
	}

	@Override
	public XTextObject getTextObject(){
		return (XTextObject)getModel();
	}

	@Override
	protected void paintShadow(Graphics2D g) {
		BufferedImage shadow = getShadow();
		// The shadow image is drawn centred on the current origin.
		g.drawImage(getShadow(), -shadow.getWidth()/2, -shadow.getHeight()/2, null);
	}

	@Override
	protected void paintSelf(Graphics2D g){
		paintBackground(g);
		getModel().paint(g);
		SubxStyledDocument doc = ((XInternalTextObject)getModel()).getDisplayDocument();
		if (doc != null){
			if (!editingText){
				paintText(g, getModel());
			}
		}
	}

	@Override
	public SubxRectangle getObjectBounds(){
		SubxRectangle bounds = super.getObjectBounds();
		if (getModel() != null){
			// Only a visible outline widens the bounds, by its thickness on each side. The text
			// bounds are then unioned in, so text lying outside the shape stays inside the bounds.
			if (getModel().getLinePattern() != XLineStyle.LinePattern.cNoLine){
				double d = getModel().getLineThickness();
				bounds.grow(d, d);
			}
			bounds.add(getModel().getTextBounds());
		}
		return bounds;
	}

	private BufferedImage shadow;
	/**
	 * Blur window width in pixels, and also the margin added around the shape for the shadow.
	 */
	private static final int			cShadowSize = 8;
	private static final Color			cShadowColor = Color.black;
	/**
	 * Applied once, in the vertical pass of applyShadow.
	 */
	private static final float			cShadowOpacity = .5f;

	private BufferedImage getShadow(){
		SubxRectangle bounds = getObjectBounds();
		// The margin leaves room for the blur to spread: a 100 by 60 shape gives a 116 by 76
		// image.
		bounds.grow(cShadowSize, cShadowSize);
		shadow = new BufferedImage(bounds.intWidth(), bounds.intHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = shadow.createGraphics();
		// Moves the grown bounds' top-left to the image's top-left, leaving the shape 8 pixels in
		// from each edge.
		g.translate(-bounds.x, -bounds.y);

		paintSelf(g);

		g.dispose();

		applyShadow(shadow);
		return shadow;
	}

	private void applyShadow(BufferedImage image){
		int				dstWidth = image.getWidth();
		int				dstHeight = image.getHeight();

		// With a window of 8, left is 3 and right is 5, so each output pixel averages the 3 pixels
		// before it, itself and the 4 after it.
		int			left = (cShadowSize-1)>>1;
		int			right = cShadowSize - left;
		int			yStop = dstHeight - right;
		int			xStop = dstWidth - right;

		// The shadow colour with its alpha bits cleared, so each written pixel is the blurred
		// alpha ORed with this colour.
		int			shadowRgb = cShadowColor.getRGB() & 0x00FFFFFF;

		int[]		aHistory = new int[cShadowSize];
		int			historyIdx = 0;

		int			aSum;

		// Works directly on the raster's int array, which needs an image backed by DataBufferInt,
		// as the TYPE_INT_ARGB image from getShadow is.
		int[]		dataBuffer = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
		int			lastPixelOffset = right * dstWidth;
		float		sumDivider = cShadowOpacity / cShadowSize;

		// horizontal pass
		for (int y = 0, bufferOffset = 0; y < dstHeight; y++, bufferOffset = y * dstWidth)
		{
			// Each row starts by summing the alphas of its first 8 pixels and keeping them in the
			// history ring.
			aSum = 0;
			historyIdx = 0;
			for (int x = 0; x < cShadowSize; x++, bufferOffset++)
			{
				int a = dataBuffer[bufferOffset] >>> 24;
				aHistory[x] = a;
				aSum += a;
			}

			// The loop left the offset 8 pixels into the row; stepping back by right puts it at
			// column left, the first pixel the window is centred on.
			bufferOffset -= right;

			for (int x = left; x < xStop; x++, bufferOffset++)
			{
				// The horizontal pass stores the plain average, with no opacity applied.
				int a = aSum / cShadowSize;
				dataBuffer[bufferOffset] = a << 24 | shadowRgb;

				// subtract the oldest pixel from the sum
				aSum -= aHistory[historyIdx];

				// get the latest pixel
				a = dataBuffer[bufferOffset + right] >>> 24;
				// The history keeps the original alpha values, because pixels behind the window
				// have already been overwritten; the pixel read ahead at right has not been
				// written yet.
				aHistory[historyIdx] = a;
				aSum += a;

				if (++historyIdx >= cShadowSize) historyIdx -= cShadowSize;
			}
		}

		// vertical pass
		for (int x = 0, bufferOffset = 0; x < dstWidth; x++, bufferOffset = x)
		{
			aSum = 0;
			historyIdx = 0;
			for (int y = 0; y < cShadowSize; y++, bufferOffset += dstWidth)
			{
				int a = dataBuffer[bufferOffset] >>> 24;
				aHistory[y] = a;
				aSum += a;
			}

			// The same step back as for rows, counted in whole rows: from row 8 back to row left.
			bufferOffset -= lastPixelOffset;

			for (int y = left; y < yStop; y++, bufferOffset += dstWidth)
			{
				// Averages and applies opacity in one multiply: a window of 8 opaque pixels sums
				// to 2040, and 2040 times 0.0625 gives 127.
				int a = (int) (aSum * sumDivider);
				dataBuffer[bufferOffset] = a << 24 | shadowRgb;

				// subtract the oldest pixel from the sum
				aSum -= aHistory[historyIdx];

				// get the latest pixel
				a = dataBuffer[bufferOffset + lastPixelOffset] >>> 24;
				aHistory[historyIdx] = a;
				aSum += a;

				if (++historyIdx >= cShadowSize) historyIdx -= cShadowSize;
			}
		}
	}

	protected void paintBackground(Graphics2D g){
		ISubxShape shape = getModel().getShapeType().getObjectOutline();
		SubxPaint bg = getModel().getBackgroundColor();
		if (bg != null){
			// Fills the shape type's outline only when a background paint is set.
			bg.fill(g, shape);
		}
		IHasBackgroundImage.Single imageSrc = getModel().getInterface(IHasBackgroundImage.Single.class);
		if (imageSrc != null){
			if (imageSrc.getBackgroundImage() != null){
				// The image is drawn only when the model offers a single background image and one
				// is set, placed within the object bounds and the outline.
				BackgroundImageRenderer.renderBackgroundImage(imageSrc, g, getModel().getObjectBounds().getBounds(), shape);
			}
		}
	}

	protected void paintText(Graphics g, XShape model){
		// Works on a copy of the graphics so the translate below doesn't reach the caller; the
		// copy is disposed at the end.
		Graphics2D gc = (Graphics2D)g.create();
		SubxRectangle rect = model.getTextBounds();
		// When attached to a canvas UI, the canvas component paints the text. Otherwise a
		// standalone CanvasTextEditor is set up with the display document, vertical alignment and
		// text bounds, and painted at the bounds' top-left.
		if (getCanvasUI() != null){
			((XInternalCanvasObjectUI)getCanvasUI()).getCanvasComponent().paintText(gc, rect.getBounds(), model);
		} else {
			CanvasTextEditor textPainter = new CanvasTextEditor(null, false);
			textPainter.setDocument(((XInternalTextObject)model).getDisplayDocument());
			Alignment.VerticalAlignment verticalAlign = model.getVerticalAlignment();
			textPainter.setVerticalAlignment(verticalAlign);
			textPainter.setBounds(rect.getBounds());
			gc.translate(rect.x, rect.y);
			textPainter.paint(gc);
		}
		gc.dispose();
	}

	@Override
	public void setModel(XCanvasObject object){
		super.setModel(object);
	}

	@Override
	public boolean processLayoutDoubleClick(SubxMouseEvent e){
		// Editing starts only when the shape is showing and its model accepts text; the canvas
		// component then runs the editor.
		if (isShowing() && getModel().canSetText()){
			((XInternalCanvasObjectUI)parent.getCanvasUI()).getCanvasComponent().beginEdit(getModel(), e);
			return true;
		}
		return false;
	}

	@Override
	public SubxRectangle getTextBounds(){
		return ((XTextObject)model).getTextBounds();
	}

	@Override
	public void setIsEditingText(boolean edit){
		this.editingText = edit;
	}

	@Override
	public SubxPoint getLocation() {
		// Falls back to a new SubxPoint when no model is set.
		return getModel() != null ? getModel().getLocation() : new SubxPoint();
	}

	@Override
	public Icon getDragIcon(){
		// Builds a throwaway shape with a copy of this shape type and 14 by 14 bounds, and paints
		// it anti-aliased in dark grey into a 16 by 16 translucent image for the icon.
		XInternalShape shape = XInternalShape.cFactory.create();
		
		BufferedImage image = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(16, 16, Transparency.TRANSLUCENT);
		Graphics2D g = (Graphics2D)image.getGraphics();
		g.translate(8, 8);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		shape.setObjectBounds(new SubxRectangle(1.0, 1.0, 14.0, 14.0));
		shape.setShapeType(getModel().getShapeType().copy());
		g.setColor(Color.darkGray);
		shape.paint(g);

		g.dispose();
		
		return new ImageIcon(image);
	}
}
