package com.dornelix.general.ui.iapi.clipboard;

import com.dornelix.general.ui.iapi.IntersectionClipGraphics;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageWriterSpi;

import org.freehep.graphicsio.pdf.PDFGraphics2D;
import org.freehep.graphicsio.raw.RawImageWriterSpi;

public class ClipboardPDFGraphics extends PDFGraphics2D implements IntersectionClipGraphics {
	
	static {
		// This runs once at class load, so the raw image writer is registered with ImageIO before
		// any instance draws.
		IIORegistry registry = IIORegistry.getDefaultInstance();
		registry.registerServiceProvider(new RawImageWriterSpi(), ImageWriterSpi.class);
	}

	public ClipboardPDFGraphics(File file, Dimension dim) throws FileNotFoundException { 
		super(file, dim);
		setup(dim);
	}

	public ClipboardPDFGraphics(File file, Component c) throws FileNotFoundException { 
		super(file, c);
		// A null component passes a null size to setup.
		setup(c != null ? c.getSize() : null);
    }

	public ClipboardPDFGraphics(OutputStream ros, Dimension dim) { 
        super(ros, dim);
		setup(dim);
	}

    public ClipboardPDFGraphics(OutputStream ros, Component c) { 
    	super(ros, c);
    	setup(c != null ? c.getSize() : null);
    }

	public ClipboardPDFGraphics(PDFGraphics2D graphics, boolean doRestoreOnDispose) { 
        // Unlike the other constructors, the copy constructor never calls setup.
        super(graphics, doRestoreOnDispose);
	}

	
	/**
	 * This is a hook for subclasses and does nothing here.
	 */
	protected void setup(Dimension size) {}

    /**
     * Creates a new graphics object that is
     * a copy of this graphics object.
     *
     * @return     a new graphics context that is a copy of
     *                       this graphics context.
     * @see        java.awt.Graphics#dispose
     */
    @Override
    public Graphics create() {
        try {
	        // The state save is written before the child exists. Passing true asks the child to
	        // pair it with a restore when it is disposed.
	        writeGraphicsSave();
        } catch (IOException ioe) {
            // A failed write is passed to handleException, and the copy is still returned.
            handleException(ioe);
        }
        return new ClipboardPDFGraphics(this, true);
    }

    /**
     * Creates a new graphics object based on this graphics object
     * but with a new translation and clip area.
     * The new graphics object has the same properties as this graphics object.
     * This is equivalent to: (but may be more efficient)
     * <pre>g.create().translate(x,y).clipRect(0,0,width,height)</pre>.
     *
     */
    public Graphics create(double x, double y, double width, double height) {
        try {
            writeGraphicsSave();
        } catch (IOException ioe) {
            handleException(ioe);
        }
        PDFGraphics2D g = new ClipboardPDFGraphics(this, true);
        // The translation comes before the clip, so the clip is in translated coordinates. For
        // example, create(10, 20, 100, 50) clips to x 10..110 and y 20..70 in the parent's space.
        g.translate(x, y);
        g.clipRect(0.0, 0.0, width, height);
        return g;
	}

}
