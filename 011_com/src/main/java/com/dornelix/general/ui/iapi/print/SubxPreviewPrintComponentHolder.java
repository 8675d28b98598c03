/*
 * Renders one page of a print component into an offscreen image sized to this component and paints
 * that image as a preview. setPageIndex asks the print component for the page's format and sizes
 * it to match. createPageImage then draws the page into the image through setupToPreviewPage
 * followed by previewSetupPage. The image is drawn lazily on the first paint. Resizes are
 * debounced by a timer, so the image is only re-rendered once resizing has settled.
 */
package com.dornelix.general.ui.iapi.print;

import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * 
 * A component that is used to render a PrintComponent to an image
 * in sizes suitable for a preview and renders the resulting image correctly.
 * The image is rendered again shortly after the component is resized.
 *
 */
public class SubxPreviewPrintComponentHolder extends JComponent implements ComponentListener {
	int pageIndex;
	SubxPrintComponent printComponent;
	PageFormat pageFormat;
	protected BufferedImage pageImage;
	protected Dimension imageSize;
	protected Timer resizeTimer;
	
	public SubxPreviewPrintComponentHolder(SubxPrintComponent printComponent, int pageIndex) {
		super();
		this.printComponent = printComponent;
		this.pageIndex = pageIndex;
		setOpaque(false);
		imageSize = new Dimension(0,0);
		validate();
		addComponentListener(this);

	}
	
	protected void paintComponent(Graphics g) {
		Rectangle bounds = getBounds();
		g.setColor(Color.white);
		// The white page stops 3 pixels short of the right and bottom edges. The two-pixel black
		// lines drawn next give it a drop shadow.
		g.fillRect(0, 0, bounds.width -3, bounds.height - 3);
		g.setColor(Color.BLACK);
		g.drawLine(1, bounds.height - 2, bounds.width, bounds.height - 2); 
		g.drawLine(1, bounds.height - 1, bounds.width, bounds.height - 1);
		g.drawLine(bounds.width - 1, 1, bounds.width - 1, bounds.height - 1); 
		g.drawLine(bounds.width - 2, 1, bounds.width - 2, bounds.height - 1);
		// If creating the image was skipped, for example while the size is still zero, this
		// retries on every paint.
		if (pageImage == null)
			setPageIndex(pageIndex);
		if (pageImage != null) {
			// imageSize is the component size at render time. After a resize the old image is
			// stretched to fit until the timer re-renders it.
			double drawScale = Math.min(((double)bounds.width)/imageSize.width, ((double)bounds.height)/imageSize.height);
			Graphics2D graphics = (Graphics2D)g.create();
			graphics.scale(drawScale, drawScale);
			graphics.drawImage(pageImage, 0, 0, null);
			graphics.dispose();
		}
	}
	
	protected double calculateScale(PageFormat pageFormat) {
		int width = getWidth();
		int height = getHeight();
		// Fits the page inside the component. A 200×300 component and a 600×800 page give
		// min(0.333, 0.375), which is 0.333.
		return Math.min(width/pageFormat.getWidth(), height/pageFormat.getHeight());
	}
	
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
		// A negative index clears the image, so paint shows only the blank page frame.
		if (pageIndex >= 0) {
			pageFormat = printComponent.getPageFormat(pageIndex);
			printComponent.setSize((int)pageFormat.getWidth(), (int)pageFormat.getHeight());
			Rectangle bounds = getBounds();
			createPageImage(bounds);
		} else {
			pageImage = null;
		}
	}

	protected void createPageImage(Rectangle bounds) {
		double scale = calculateScale(pageFormat);
		int scaledWidth = (int)(scale*bounds.width);
		int scaledHeight = (int)(scale*bounds.height);

		// Nothing is rendered at a zero or negative size or scale. pageImage keeps its previous
		// value.
		if (scaledWidth <=0 || scaledHeight <= 0 || scale <= 0)
			return;
		pageImage = UIUtilities.createScreenCompatibleBufferedImage(
			bounds.width,
			bounds.height,
			false);
		Graphics2D graphics = (Graphics2D)pageImage.getGraphics();
		graphics.setColor(Color.white);
		graphics.fillRect(0, 0, bounds.width, bounds.height);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setClip(0, 0, bounds.width, bounds.height);
		graphics.scale(scale, scale);
		imageSize = new Dimension(getWidth(), getHeight());
		printComponent.setupToPreviewPage(pageIndex);
		printComponent.previewSetupPage(graphics, pageFormat, pageIndex);
		graphics.dispose();
	}

	/**
	 * Cancels any pending re-render before releasing the print component's current pageable.
	 */
	public void reset() {
		if (resizeTimer != null) {
			resizeTimer.stop();
			resizeTimer = null;
		}
		printComponent.clearCurrentPageable();
	}
	
	public void componentResized(ComponentEvent e) {
		if (resizeTimer != null) {
			// Each resize event restarts the 100 ms delay. The timer fires only after 100 ms with
			// no further resizes, then stops and clears itself.
			resizeTimer.restart();
		} else {
			// Re-render only once the resizing has settled
			resizeTimer = new Timer(100, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Rectangle bounds = getBounds();
					if (pageIndex >= 0) {
						// Skips re-rendering when the settled size already matches the size the
						// image was made for.
						if (bounds.width != imageSize.width || bounds.height != imageSize.height) {
							createPageImage(bounds);
							repaint();
						}
					}
					resizeTimer.stop();
					resizeTimer = null;
				}
			});
			resizeTimer.start();
		}
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

}
