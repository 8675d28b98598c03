/*
 * Draws a CircularSlider as a ring with a round thumb and a centered degree label, and turns mouse
 * and keyboard input into angle changes. installUI registers the handlers and computes the
 * geometry, and uninstallUI removes them. paint recomputes the ring and thumb from the component
 * bounds and the current value, then draws the track, the label and the thumb in that order. A
 * press off the thumb jumps to the pressed angle, while a press on it starts a drag that follows
 * the pointer and snaps to π/4 steps when snap mode is on. The handlers share the slider, thumb,
 * track center and isDragging fields with the painting code.
 */
package com.dornelix.general.ui.iapi.gradient;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.ComponentUI;

/**
CircularSlider的ComponentUI实现。

安装到CircularSlider中时，此类会注册鼠标、键盘和组件大小变化的监听器，
并在绘制时根据滑块当前的值计算外观。
 * 
 */
public class CircularSliderUI extends ComponentUI {
	/**
	 * 构造CircularSlider UI类
	 * @param c 
	 */
    public CircularSliderUI(CircularSlider c) {
    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.ComponentUI#installUI(javax.swing.JComponent)
     */
    public void installUI(JComponent c) {
        // The cast limits this UI to CircularSlider, and the slider is made focusable so the key
        // listener can receive the snap-mode key.
        slider = (CircularSlider) c;
        slider.setFocusable(true);
        
        mouseHandler = new MouseHandler();
        slider.addMouseListener(mouseHandler);
        slider.addMouseMotionListener(mouseHandler);

        keyboardHandler = new KeyboardHandler();
        slider.addKeyListener(keyboardHandler);

        // The geometry depends on the bounds, so each resize recomputes the track and thumb and
        // then repaints.
        sliderListener = new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                calculateGeometry();
                slider.repaint();
            }
        };
        slider.addComponentListener(sliderListener);

        // The geometry is computed here so that track and thumb exist before any mouse press calls
        // thumb.contains or paint runs.
        calculateGeometry();
    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.ComponentUI#uninstallUI(javax.swing.JComponent)
     */
    public void uninstallUI(JComponent c) {
        // Removes exactly the listeners that installUI added; slider is cleared last because the
        // removals still need it.
        slider.removeComponentListener(sliderListener);

        slider.removeMouseListener(mouseHandler);
        slider.removeMouseMotionListener(mouseHandler);
        slider.removeKeyListener(keyboardHandler);
        
        slider = null;
    }
    
    /**
	 * 计算控件的形状、大小
	 */
    protected void calculateGeometry() {
        calculateTrackShape();
        updateThumbPosition();
    }

    /**
	 * 计算滑块的形状
	 */
    protected void calculateTrackShape() {
		Rectangle2D thumbBounds = sThumbShape.getBounds2D();
    	// The ring is inset by half the thumb height plus one pixel so a thumb centered on it is
    	// not clipped; with the 8×8 thumb the padding is 1 + 4 = 5.
    	double padding = 1.0 + thumbBounds.getHeight() / 2.0;

        Rectangle bounds = slider.getBounds();
		Insets insets = slider.getInsets();

        // This is the content area inside the border insets; for example, 46×46 bounds with no
        // insets give an ellipse frame at (5,5) sized 36×36.
        Rectangle availableSpace = new Rectangle(insets.left, insets.top,
                bounds.width - (insets.left + insets.right),
                bounds.height - (insets.top + insets.bottom));
        
		// The ellipse is reused and reframed on each recalculation rather than allocated again.
		if (null == track) {
        	track = new Ellipse2D.Double();
        }
        track.setFrame(availableSpace.x + padding, availableSpace.y + padding,
					   availableSpace.width - 2 * padding,
					   availableSpace.height - 2 * padding);
        
        trackCenterX = track.getCenterX();
        trackCenterY = track.getCenterY();
    }

    /**
	 * 更新滑块指针的位置
	 */
    protected void updateThumbPosition() {
		if (null == thumb) {
        	// The thumb is cloned from the shared static template so that moving it does not
        	// change the template.
        	thumb = (RectangularShape) sThumbShape.clone();
        }

		double theta = slider.getValueInRadians();
        // The thumb center uses the fixed radius sTrackRadius of 18, not the ellipse's size, and
        // at the preferred 46×46 size the ring radius is also 18. y is subtracted because screen y
        // grows downward, so at π/2 the thumb sits 18 pixels above the center.
        int x = (int) Math.round(trackCenterX + sTrackRadius * Math.cos(theta));
        int y = (int) Math.round(trackCenterY - sTrackRadius * Math.sin(theta));

        // Keeps the thumb's size and only moves its frame so that its center lands on (x, y).
        Rectangle2D oldBounds = thumb.getBounds2D();
        double width = oldBounds.getWidth();
        double height = oldBounds.getHeight();
        thumb.setFrame(x - width / 2.0, y - height / 2.0, width, height);
    }
  
    /**
     * 画滑块
     * @param g
     */
    public void paintTrack(Graphics g) {
        // Drawing goes to a copy of the Graphics so the antialiasing hint and the stroke do not
        // leak into later painting, and the copy is disposed afterward.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setColor((slider.isEnabled()) ? Color.DARK_GRAY : Color.LIGHT_GRAY);
        g2d.setStroke(new BasicStroke(sTrackThickness));
        g2d.draw(track);
        g2d.dispose();

    }
    
    /**
     * 画角度文字
     * @param g
     */
    public void paintLabels(Graphics g) {
    	// Unlike paintTrack, this changes the caller's Graphics directly, so its color, font and
    	// text hint stay set afterward.
    	g.setColor((slider.isEnabled()) ? Color.DARK_GRAY : Color.LIGHT_GRAY);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                   RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        g.setFont(labelFont);
    	
        double degrees = slider.getValueInDegrees();
        String label;
        Rectangle2D textBounds;
        int x, y;

        // The angle is rounded to whole degrees, so 359.6 is shown as "360°".
        label = "" + (int)Math.round(degrees) + "°";
        textBounds = g.getFontMetrics().getStringBounds(label, g);
        // The text is centered horizontally on the track center and shifted 2 pixels right; adding
        // a third of its height to the baseline lowers it so the text sits roughly centered
        // vertically.
        x = (int)Math.round(trackCenterX - textBounds.getWidth()/2.0 + 2);
        y = (int)Math.round(trackCenterY + textBounds.getHeight()/3);
        g.drawString(label, x, y);
    }

    private static final float sTrackThickness=2.0f;
    /**
     * Radius used to place the thumb, equal to half of sTrackDiameter.
     */
    private static final double sTrackRadius=18.0;
    
    /**
     * 画滑块指针
     * @param g
     */
    public void paintThumb(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        // The finally block disposes the Graphics copy even if filling or stroking throws.
        try {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    			 RenderingHints.VALUE_ANTIALIAS_ON);

            // A disabled slider gets a flat gray thumb with no outline.
            g2d.setPaint((slider.isEnabled()) ?
            			 ColorUtilities.getSelectionHandlePaint(thumb,false) :
            			 Color.LIGHT_GRAY);
            g2d.fill(thumb);
        
            if (slider.isEnabled()) {
                g2d.setPaint(Color.DARK_GRAY);
                g2d.draw(thumb);
            }
        }
        finally {
            g2d.dispose();
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.ComponentUI#getPreferredSize(javax.swing.JComponent)
     */
    public Dimension getPreferredSize(JComponent c) {
		double padding = 5.0;

    	// The side is the 36-pixel diameter plus 5 pixels of padding on each side, so 2*5 + 36 =
    	// 46.
    	int sideLength = (int) Math.round(2 * padding + sTrackDiameter);
        
    	return new Dimension(sideLength, sideLength);
    }
    
    /* (non-Javadoc)
     * @see javax.swing.plaf.ComponentUI#getMinimumSize(javax.swing.JComponent)
     */
    public Dimension getMinimumSize(JComponent c) {
        // Minimum and maximum both equal the preferred size, so layouts that honor them keep the
        // slider at 46×46.
        return this.getPreferredSize(c);
    }
    
    /* (non-Javadoc)
     * @see javax.swing.plaf.ComponentUI#getMaximumSize(javax.swing.JComponent)
     */
    public Dimension getMaximumSize(JComponent c) {
        return this.getPreferredSize(c);
    }
    
    /* (non-Javadoc)
     * @see javax.swing.plaf.ComponentUI#paint(java.awt.Graphics, javax.swing.JComponent)
     */
    public void paint(Graphics g, JComponent c) {
        // The geometry is recomputed on every paint so the thumb follows value changes made
        // without a resize, such as setValue called from code.
        calculateGeometry();
        paintTrack(g);
        paintLabels(g);
        paintThumb(g);
    }

    /**
     * 将坐标系从JComponent转换为以旋转中心为原点
     */
    protected Point pointFromCenter(int x, int y) {
		return new Point(x - (int) Math.round(trackCenterX),
				y - (int) Math.round(trackCenterY));
    }
    
    /**
     * 将坐标系从JComponent转换为以旋转中心为原点
     */
    protected int xFromCenter(int x) {
		return x - (int) Math.round(trackCenterX);
    }
    
    /**
     * 将坐标系从JComponent转换为以旋转中心为原点
     */
    protected int yFromCenter(int y) {
    	//屏幕坐标系和标准坐标系的y相反,所以要乘上-1
		return -1 * (y - (int) Math.round(trackCenterY));
    }
    
    /**
     * 将鼠标事件的坐标事件转为取值范围为0至2*PI的旋转角度
     */
    protected double pointToAngle(Point p) {
    	// atan2 takes y first and returns -π to π; adding 2π maps a point straight below the
    	// center from -π/2 to 3π/2.
    	double theta = Math.atan2(yFromCenter(p.y), xFromCenter(p.x));
    	if (theta < 0.0)
    		theta += 2*Math.PI;
		return theta;
    }
    
    //
    // 状态。
    //
    protected CircularSlider slider;
    protected ComponentListener sliderListener;
    protected MouseHandler mouseHandler;
    protected KeyboardHandler keyboardHandler;

    /**
     * This is true only between a press on the thumb and the next release, so drags that start off
     * the thumb are ignored.
     */
    protected boolean isDragging;
    
    //
    // 视觉参数。
    //
	private static final double sTrackDiameter = 36.0;
    /**
     * Help text for hovering over the thumb, formatted once with UIUtilities.cCtrlOrCommand as its
     * argument.
     */
    private static final String sThumbHelp;

    static 
    {
    	sThumbHelp = Printf.format(Messages.getString("CircularSliderUI_Help_DragToSetAngle"), //$NON-NLS-1$
    										new Object[] { UIUtilities.cCtrlOrCommand });
    }
    
    private static RectangularShape sThumbShape;

    static {
    	// An 8×8 template circle: each UI clones it, and its height sets the track padding.
    	sThumbShape = new Ellipse2D.Double(0, 0, 8, 8);
    }

    private RectangularShape thumb;
    private Ellipse2D.Double track;

    /**
     * Ring center in component coordinates, set by calculateTrackShape and used for placing the
     * thumb, drawing the label and computing mouse angles.
     */
    private double trackCenterX;
    private double trackCenterY;

    /**
     * Built once per class from a default JLabel font, resized to 11 points.
     */
    private static final Font labelFont = new JLabel().getFont().deriveFont(11.0f);

    class KeyboardHandler extends KeyAdapter {
     	@Override
		public void keyPressed(KeyEvent e) {
			// Only the menu shortcut key turns snap mode on, so holding it while dragging makes
			// mouseDragged snap.
			if (KeyboardUtilities.isMenuShortcutKey(e))
				slider.setSnapModeEnabled(true);
		}
	
		@Override
		public void keyReleased(KeyEvent e) {
			// Releasing any key turns snap mode off, not only the shortcut key.
			slider.setSnapModeEnabled(false);
		}
    }
    
    public class MouseHandler extends MouseInputAdapter {
        protected transient int mouseX;
        protected transient int mouseY;

        public MouseHandler() {
        }
        
        /* (non-Javadoc)
         * @see javax.swing.event.MouseInputAdapter#mouseReleased(java.awt.event.MouseEvent)
         */
        public void mouseReleased(MouseEvent e) {
        	if (!slider.isEnabled())
        		return;
        	
        	// A release ends the drag and snap mode together, while a release after a
        	// click-to-jump changes nothing.
        	if (isDragging) {
        		isDragging = false;
    		    slider.setSnapModeEnabled(false);
        		updateCursor(e);
        	}
        }
        
        /* (non-Javadoc)
         * @see javax.swing.event.MouseInputAdapter#mousePressed(java.awt.event.MouseEvent)
         */
        public void mousePressed(MouseEvent e) {
        	if (!slider.isEnabled())
        		return;
        
			Point p = e.getPoint();
            // Takes focus on press so that key events for snap mode reach this slider.
            if (slider.isRequestFocusEnabled())
            	slider.requestFocus();

            // A press on the thumb only arms dragging, and the value changes on the drag events
            // that follow.
            if (thumb.contains(p))
            {
    			isDragging = true;
    			updateCursor(e);
            } else {
			    isDragging=false;
			    // A press elsewhere jumps straight to the pointer's angle without snapping and
			    // fires the action through setValueInRadians.
			    slider.setValueInRadians(pointToAngle(p));
			    updateThumbPosition();
			    slider.repaint();
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.event.MouseInputAdapter#mouseDragged(java.awt.event.MouseEvent)
         */
        public void mouseDragged(MouseEvent e) {
        	if (!slider.isEnabled() || !isDragging)
        		return;

        	double theta;
        	theta = pointToAngle(e.getPoint());
		    // In snap mode the angle is passed through GeometryUtilities.snapToMultipleOf with a
		    // step of π/4, which is 45°.
		    slider.setValueInRadians(slider.isSnapModeEnabled() == true ?
		        	 GeometryUtilities.snapToMultipleOf(theta, Math.PI/4.0) :
		    		 theta);
		    // The thumb is moved and repainted at once instead of waiting for a resize.
		    updateThumbPosition();
		    slider.repaint();
        }
        
		/* (non-Javadoc)
		 * @see javax.swing.event.MouseInputAdapter#mouseMoved(java.awt.event.MouseEvent)
		 */
		public void mouseMoved(MouseEvent e) {
			updateCursor(e);
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseEntered(java.awt.event.MouseEvent)
		 */
		public void mouseEntered(MouseEvent e) {
			// Takes focus on hover so the snap-mode key works without clicking first.
			slider.requestFocusInWindow();
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
		 */
		public void mouseExited(MouseEvent e) {
			// Leaving during a drag keeps snap mode on so the drag can go on outside the
			// component.
			if (!isDragging)
				slider.setSnapModeEnabled(false);
		}

		/**
		 * 更新鼠标指针的显示
		 * @param e
		 */
		private void updateCursor(MouseEvent e) {
			// Shows a closed hand while dragging, an open hand plus help text over the thumb, and
			// elsewhere the default cursor with the help released.
			if (isDragging) {
				slider.setCursor(Cursors.cClosedHandCursor);
			} else if (thumb.contains(e.getPoint())) {
				slider.setCursor(Cursors.cOpenHandCursor);
				slider.getHelpState().setHelpText(sThumbHelp);
			} else {
				slider.setCursor(Cursor.getDefaultCursor());
				slider.getHelpState().release();
			}
		}
    }
}
