/*
 * Builds the custom cursors for the gradient editor from bitmap resources in this package, passing
 * each bitmap through UIUtilities.getTransparentBitmap with a pure green background color. Four
 * fixed cursors are created once in a static block. getRotatedResizeCursor instead redraws a
 * double-arrow bitmap into one shared 32×32 scratch image, rotated by the given angle about the
 * arrow's center, and creates a new Cursor from it on each call. The arrow bitmap must load before
 * the static block that measures it, and a failed image read throws out of static initialization.
 */
package com.dornelix.general.ui.iapi.gradient;

import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
定义渐变编辑控件使用的自定义光标。
 * 
 */
public class Cursors {
	/**
	 * 创建按给定弧度旋转的调整大小箭头光标。
	 * 
	 * @param radians 光标旋转角度
	 * 
	 * @return 按给定弧度旋转的调整大小箭头光标
	 */
	public static Cursor getRotatedResizeCursor(double radians) {
        // Declared outside the try so that the finally block can dispose it.
        Graphics2D g2 = null;
        
		try {
            g2 = scratchCursorImage.createGraphics();
        	g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                                RenderingHints.VALUE_RENDER_QUALITY);
        	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);
            // The Clear composite wipes the previous arrow from the shared scratch image, and
            // drawing then switches back to normal SrcOver blending.
            g2.setComposite(AlphaComposite.Clear);
            g2.setPaint(new Color(0, 0, 0, 0));
            g2.fillRect(0, 0, cursorSize, cursorSize);
            g2.setComposite(AlphaComposite.SrcOver);
            
            	// The rotation is about the arrow's center, so π/2 turns a horizontal arrow
            	// vertical in place.
            	AffineTransform at = 
            		AffineTransform.getRotateInstance(radians,
                                                      centerOfArrowRotation.getX(),
        				   				   			centerOfArrowRotation.getY());
            	g2.transform(at);
            	g2.drawImage(resizeCursorImage,
            			   (int) defaultArrowLocation.getX(),
                           (int) defaultArrowLocation.getY(),
                           null);
            // The hot spot is the rotation center, which stays fixed under any rotation, so every
            // angle's cursor points at the same spot.
            Point cursorHotSpot = 
            	new Point((int)centerOfArrowRotation.getX(),
                          (int)centerOfArrowRotation.getY());

        	// Each call builds a new Cursor from the current contents of the scratch image.
        	return Toolkit.getDefaultToolkit().createCustomCursor(scratchCursorImage, cursorHotSpot, Messages.getString("Cursors_CursorName_MoveStop"));  //$NON-NLS-1$
        }
        finally {
            g2.dispose();
        }
	}
    
	
	/**
	 * Pure green marks the pixels treated as background in every bitmap loaded here.
	 */
	private static final Color sBackgroundColor = new Color(0, 255, 0); 	
	
    private static final BufferedImage resizeCursorImage =
    	UIUtilities.getTransparentBitmap(
    			getImageResource("doubleArrowCropped.bmp"), sBackgroundColor);
    /**
     * Side length of the scratch cursor image in pixels.
     */
    private static final int cursorSize = 32;
    private static final Point2D centerOfArrowRotation;
    private static final Point2D defaultArrowLocation;
    /**
     * One shared surface that each getRotatedResizeCursor call clears and redraws before making
     * its cursor.
     */
    private static final VolatileImage scratchCursorImage;
    static {
        double cursorWidth = resizeCursorImage.getWidth();
        double cursorHeight = resizeCursorImage.getHeight();
        // The box is square, with the arrow's width as its side, and the arrow is centered
        // vertically in it; a 20×8 arrow gets cursorTop (20-8)/2 = 6 and rotation center (10, 10).
        double cursorBoxSize = cursorWidth;
                
        double cursorTop = (cursorBoxSize - cursorHeight) / 2.0;
        defaultArrowLocation = new Point2D.Double(0.0, cursorTop);
        double rotateCenterX = cursorWidth / 2.0;
        double rotateCenterY = cursorTop + cursorHeight / 2.0;
        centerOfArrowRotation = new Point2D.Double(rotateCenterX, 
                                                   rotateCenterY);
        // This needs a screen device, so loading the class fails in a headless environment with a
        // HeadlessException.
        GraphicsConfiguration graphicsConfig = 
        	GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        
        // With BITMASK transparency each pixel is either fully opaque or fully transparent.
        scratchCursorImage =
            graphicsConfig.createCompatibleVolatileImage(cursorSize,
                                cursorSize, Transparency.BITMASK);
    }
    
	// 加载各个光标
    public static final Cursor cDeleteCursor;
    public static final Cursor cAddCursor;
    public static final Cursor cOpenHandCursor;
    public static final Cursor cClosedHandCursor;
    
    static {
    	BufferedImage deleteCursorImage =
           UIUtilities.getTransparentBitmap(getImageResource("delete.bmp"),
        		   						 	sBackgroundColor);
    	// The delete cursor's hot spot is at (7,7), and the other three use (8,8).
    	cDeleteCursor = Toolkit.getDefaultToolkit().createCustomCursor(deleteCursorImage,
                                              new Point(7, 7),
                                              Messages.getString("Cursors_CursorName_DeleteStop"));  //$NON-NLS-1$
    	
    	BufferedImage addCursorImage =
            UIUtilities.getTransparentBitmap(getImageResource("add.bmp"),
            								 sBackgroundColor);
     	cAddCursor = Toolkit.getDefaultToolkit().createCustomCursor(addCursorImage,
                                              new Point(8,8),
                                              Messages.getString("Cursors_CursorName_AddStop"));  //$NON-NLS-1$

     	BufferedImage openHandImage =
     		UIUtilities.getTransparentBitmap(
     				getImageResource("openHand.bmp"), sBackgroundColor);
     	cOpenHandCursor = Toolkit.getDefaultToolkit().createCustomCursor(openHandImage, 
     													 new Point(8,8),
     													 Messages.getString("Cursors_CursorName_OpenHand"));  //$NON-NLS-1$

     	BufferedImage closedHandImage =
     		UIUtilities.getTransparentBitmap(
     				getImageResource("closedHand.bmp"), sBackgroundColor);
     	cClosedHandCursor = Toolkit.getDefaultToolkit().createCustomCursor(closedHandImage,
                                                      new Point(8,8),
                                                      Messages.getString("Cursors_CursorName_ClosedHand"));  //$NON-NLS-1$
    }
	
    /**
     * 获取资源图片
     * @param imageName
     * @return 资源图片
     */
    private static BufferedImage getImageResource(String imageName) {
    	// The package name becomes a path, e.g. "com/dornelix/general/ui/iapi/gradient/add.bmp",
    	// without a leading slash as the class loader expects.
    	imageName = Cursors.class.getPackage().getName().replaceAll("\\.", "/") +"/"+imageName;
    	// try-with-resources closes the stream, and an IOException is rethrown unchecked, which
    	// inside a static initializer stops the class from loading.
    	try (InputStream resourceAsStream = Cursors.class.getClassLoader().getResourceAsStream(imageName)) {
			return ImageIO.read(resourceAsStream);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
    }

}
