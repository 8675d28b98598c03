/*
 * Loads images named relative to a resource folder that each subclass supplies, redraws each one
 * into a new buffered image, and caches the result by file name. getImage(String, boolean) checks
 * the cache first. On a miss it opens the resource through the class loader and hands the stream
 * to the static getImage(InputStream). A failed load is cached as a shared 1x1 marker image, so
 * later calls return null without touching the class loader again. The icon and cursor helpers go
 * through that same lookup, so they share its cache and also get null for missing files.
 */
package com.dornelix.general.ui.iapi;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public abstract class AbstractImages {
	/**
	 * Keyed by the exact file name passed in. Each value is either a decoded image or
	 * sNoImageMarker, never null.
	 */
	protected HashMap<String,Image> imageCache = new HashMap<String,Image>();

	/**
	 * Sentinel for a failed load, compared by identity and never handed back to callers.
	 */
	protected static Image sNoImageMarker = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	
	public static Rectangle sColorPaintRect = new Rectangle(0, 12, 16, 4);
	protected static final Color sTransparent = new Color(0, 0, 0, 0);
	
	public abstract String getImagePath();
	
	public Image getImage(String fileName) {
		return getImage(fileName, false); 
	}
	
	public Image getImage(final String fileName, boolean printNotFoundErrorMessage) {
		Image result = imageCache.get(fileName);
		if (result == null) {
			InputStream is = AccessController.doPrivileged(new PrivilegedAction<InputStream>() {
				public InputStream run() {
					// The resource path is getImagePath() + "/" + fileName; for Images and
					// "open.png" that is "images/open.png".
					return AbstractImages.this.getClass().getClassLoader().getResourceAsStream(getImagePath() + "/" + fileName);
				}
			});
			
			Image newImage = getImage(is);
			
			if (newImage != null) {
				imageCache.put(fileName, newImage);
				result = newImage;
	        }
			else {
				// Caching the miss means a missing file is searched for only once per instance.
				imageCache.put(fileName, sNoImageMarker);
			}
			
			if (is != null) {
				try {
					is.close();
				} catch(IOException e) {
					// ignore
				}
			}
		}
		else if (result == sNoImageMarker) {
			// A cached miss reaches the caller as null.
			result = null;
		}

		return result;
	}
	    
	public static Image getImage(InputStream is) {
		Image image = null;
		try {
			// ImageIO.read returns null when no reader fits, and a null stream makes it throw;
			// both paths end in the catch below and yield null.
			BufferedImage bi = ImageIO.read(is);
			
			int w = bi.getWidth();
			int h = bi.getHeight();
			BufferedImage newImage = UIUtilities.createScreenCompatibleBufferedImage(w, h, true);

			Graphics g = newImage.getGraphics();
			// Drawing over sTransparent, whose alpha is 0, keeps transparent source pixels
			// transparent in the copy.
			g.drawImage(bi, 0, 0, w, h,  0, 0, w, h, sTransparent, null);
			g.dispose();
			image = newImage;
			is.close();
		} catch (Exception e) {
			image = null;
		}

		return image;
	}

	/**
	 * A cursor from an image, placed unscaled in the corner of a canvas of the platform's best
	 * cursor size; the default cursor when the image is missing or the platform has no custom
	 * cursors.
	 */
	public Cursor createUnscaledCustomCursor(String fileName, String name, int hotX, int hotY, boolean printNotFoundErrorMessage) {
		Image image = getImage(fileName, printNotFoundErrorMessage);
		// Cursors cannot be created in a headless environment, so the default cursor is returned
		// there as well as for a missing image.
		if (image == null || GraphicsEnvironment.isHeadless())
			return Cursor.getDefaultCursor();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension best = toolkit.getBestCursorSize(image.getWidth(null), image.getHeight(null));
		// getBestCursorSize reports a zero size when the platform has no custom cursors.
		if (best.width <= 0 || best.height <= 0)
			return Cursor.getDefaultCursor();
		// An image larger than the best size is clipped, not scaled; a smaller one leaves the rest
		// of the canvas transparent.
		BufferedImage canvas = new BufferedImage(best.width, best.height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = canvas.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		// The hot spot is clamped into the canvas: with a 32x32 best size and hotX 40, x becomes
		// 31.
		return toolkit.createCustomCursor(canvas, new Point(Math.min(hotX, best.width - 1), Math.min(hotY, best.height - 1)), name);
	}

	public ImageIcon getIcon(String fileName) {
		return getIcon(fileName, false); 
	}

	public ImageIcon getIcon(String fileName, boolean printNotFoundErrorMessage) {
		Image image = getImage(fileName, printNotFoundErrorMessage);
		if(image == null) {
			return null;
		}
		else {
			return new ImageIcon(image, fileName);
		}
	}

	
	public ImageIcon getIcon(URL url) {
		if (url != null) {
			Image image = Toolkit.getDefaultToolkit().getImage(url);
			if (image != null) {
				return new ImageIcon(image);
			}
			else {
				return null;
			}
		}
		else {
			return null;
		}
	}

}
