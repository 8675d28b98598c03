package com.sytalin.ui.internal.grid;

import com.dornelix.general.core.api.Direction;
import com.dornelix.general.ui.iapi.SubxLineBorder;
import com.dornelix.general.ui.iapi.swing.NotifyingViewport;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * The MatrixGridScrollPane is a special ScrollPane used to draw the outline
 * over the actual MatrixGridComponent.  It uses special scrollbars.
 * It also creates the viewports with appropriate attributes.
 */
@SuppressWarnings("serial")
public class MatrixGridScrollPane
    extends SubxScrollPane {

    //
    //  Constructors and Copiers
    //

    public MatrixGridScrollPane() {
	super(SubxScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
	SubxScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	// This border is what paintComponent draws. With any other border no outline is painted,
	// setShowBorder does nothing and isShowBorder returns false.
	setBorder(new SpreadsheetBorder());
    }

    //
    //  Methods
    //

    /**
     * Scrollbars are SpecialScrollBars with a gray line border.
     */

    public JScrollBar createHorizontalScrollBar() {
	JScrollBar hsb = new SpecialScrollBar(JScrollBar.HORIZONTAL);
	hsb.setBorder(new SubxLineBorder(0, 1, 1, 1, Color.gray));
	return hsb;
    }

    public JScrollBar createVerticalScrollBar() {
    	JScrollBar vsb = new SpecialScrollBar(JScrollBar.VERTICAL);
	vsb.setBorder(new SubxLineBorder(1, 0, 1, 1, Color.gray));
	return vsb;
    }

    /**
     * Whether the outline is painted; turning it off lets the sheet paint without the lines.
     */

    public boolean isPaintOutline() {
	return paintOutline;
    }

    public void setPaintOutline(boolean po) {
	paintOutline = po;
    }

    boolean paintOutline = true;

    public static final Color cViewportBackground = Color.white;
    public static final Color cShadowBorderLineColor = Color.gray;
    /**
     * Shadow and highlight share one gray, so all four outline sides look alike on screen. When
     * printing, both are drawn in black.
     */
    public static final Color cHighlightBorderLineColor = cShadowBorderLineColor;

    /**
     * Only the outline is painted here. The pane is not opaque, and each viewport fills its own
     * white background.
     */
    protected void printComponent(Graphics g) {
	paintOrPrintBorder(g, true);
    }

    protected void paintComponent(Graphics g) {
	paintOrPrintBorder(g, false);
    }

    /**
     * Only a SpreadsheetBorder paints anything here. The printing flag switches the outline from
     * gray to black.
     */
    protected void paintOrPrintBorder(Graphics g, boolean printing) {
	Border border = getBorder();
	if (border instanceof SpreadsheetBorder) 
	    ((SpreadsheetBorder)border).paintOrPrint(g, printing);
    }

    // whenever we change the visibility of scrolls, invalidate the corner
    // associated with that scroll.

    public void doLayout() {

	JScrollBar horizontalScrollBar = getHorizontalScrollBar();
	JScrollBar verticalScrollBar = getVerticalScrollBar();

	// Visibility is read before super.doLayout() because that layout may show or hide a bar.
	// Comparing before and after tells which corner needs repainting.
	boolean horizontalVisible = horizontalScrollBar.isVisible();
	boolean verticalVisible = verticalScrollBar.isVisible();

	super.doLayout();

	if (horizontalVisible != horizontalScrollBar.isVisible()) {
	    // the corner changed, repaint it
	    JComponent rowHeader = getRowHeader();
	    if (rowHeader != null) {
		int h = getHorizontalScrollBar().getHeight();
		// This is the strip at the foot of the row header, as tall as the horizontal bar. It
		// starts one pixel left, at the outline's leftX.
		Rectangle corner = new Rectangle(rowHeader.getX() - 1, rowHeader.getY() + rowHeader.getHeight() - h, rowHeader.getWidth(), h);
		// When the bar appears, the whole strip is repainted. When it disappears, only the 1-pixel
		// outline column is repainted.
		if (horizontalScrollBar.isVisible())
		    repaint(corner.x, corner.y, corner.width, corner.height);
		else
		    // just invalidate the dividing line
		    repaint(corner.x, corner.y, 1, corner.height);
	    }
	}
	if (verticalVisible != verticalScrollBar.isVisible()) {
	    // the corner changed, repaint it
	    JComponent columnHeader = getColumnHeader();
	    if (columnHeader != null) {
		int w = getVerticalScrollBar().getWidth();
		// This is the strip at the right end of the column header, as wide as the vertical bar. It
		// starts one pixel up, at the outline's topY.
		Rectangle corner = new Rectangle(columnHeader.getX() + columnHeader.getWidth() - w, columnHeader.getY() - 1, w, columnHeader.getHeight());
		if (verticalScrollBar.isVisible())
		    repaint(corner.x, corner.y, corner.width, corner.height);
		else
		    // just invalidate the dividing line
		    repaint(corner.x, corner.y, corner.width, 1);
	    }
	}
    }

    /**
     * Setup stuff to just draw the appropriate border segments to the
     * perimeter.
     */

    public void setShowBorder(Direction edge, boolean showIt) {
	// Each shown edge adds one pixel of inset, so revalidate is needed to relayout the viewports.
	if (getBorder() instanceof SpreadsheetBorder) {
	    SpreadsheetBorder border = (SpreadsheetBorder)getBorder();
	    switch (edge) {
		case cUp: 
		    border.hasTop = showIt; break;
		case cDown: 
		    border.hasBottom = showIt; break;
		case cLeft:
		    border.hasLeft = showIt; break;
		case cRight:
		    border.hasRight= showIt; break;
	    }
	    revalidate();
	}
    }

    public boolean isShowBorder(Direction edge) {
	if (getBorder() instanceof SpreadsheetBorder) 
	    switch (edge) {
		case cUp: 
		    return ((SpreadsheetBorder)getBorder()).hasTop;
		case cDown: 
		    return ((SpreadsheetBorder)getBorder()).hasBottom;
		case cLeft:
		    return ((SpreadsheetBorder)getBorder()).hasLeft;
		case cRight:
		    return ((SpreadsheetBorder)getBorder()).hasRight;
	    }
	return false;
    }

    /**
     * Not opaque, so Swing paints whatever lies behind the pane before the outline is drawn.
     */
    public boolean isOpaque() {
	return false;
    }

    /**
     * True by default, so revalidation stops at this pane. Setting it false lets it pass on to
     * ancestors.
     */
    private boolean validateRoot = true;

    public void setValidateRoot(boolean isValidate) {
	validateRoot = isValidate;
    }

    public boolean isValidateRoot() {
	return validateRoot;
    }

    // make viewports.

    protected JViewport createViewport() {
	return new Viewport();
    }

    // set the scroll modes and backgrounds of the viewports

    public void setViewport(JViewport vp) {
	super.setViewport(vp);
	if (vp != null) {
	    vp.setScrollMode(JViewport.BLIT_SCROLL_MODE); // to take advantage of blitting (this is faster for pane scrolling)
			vp.setBackground(cViewportBackground);
		}
	}

    public void setColumnHeader(JViewport vp) {
	super.setColumnHeader(vp);
	if (vp != null) {
	    // Headers repaint on each scroll instead of copying pixels, unlike the body viewport.
	    vp.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
	    vp.setBackground(cViewportBackground);
	}
    }

    public void setRowHeader(JViewport vp) {
	super.setRowHeader(vp);
	if (vp != null) {
	    vp.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
	    vp.setBackground(cViewportBackground);
	}
    }

    //-----------------------------------------------------------------------------

    // this just draws the spreadsheet border according to the constraints set by the user.

    protected class SpreadsheetBorder
	implements Border {

	// from the scrollpane's origin.

	public Insets getBorderInsets(Component c) {
	    // One pixel per shown edge, matching the 1-pixel lines drawn by paintOrPrint. A hidden
	    // edge takes no space.
	    int left = hasLeft ? 1 : 0;
	    int right = hasRight ? 1 : 0;
	    int top = hasTop ? 1: 0;
	    int bottom = hasBottom ? 1: 0;
	    return new Insets(top, left, bottom, right);
	}

	public boolean isBorderOpaque() {
	    return false;
	}

	/**
	 * Draws nothing. The outline comes from paintOrPrint, which follows header and viewport
	 * positions rather than this rectangle.
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
	}

	public void paintOrPrint(Graphics g, boolean printing) {
	    
	    // todo eliminate all of these ifs and calculations and just cache as we go
	    
				if(!paintOutline) return;
	    // leftX and topY sit one pixel before the row and column headers, or at 0 when there is no
	    // header.
	    int leftX = 0;
	    if (getRowHeader() != null) 
			leftX = getRowHeader().getX() - 1;
	    else
		leftX = 0;
		    
	    int topY = 0;
	    if (getColumnHeader() != null)
		topY = getColumnHeader().getY() - 1;
	    else
		topY = 0;

	    // get the boundaries of the scrollpanes.
	    
	    int notchX = getViewport().getX() - 1;
	    // The notch is one pixel above and left of the viewport: a viewport at (40, 20) gives a
	    // notch at (39, 19).
	    int notchY = getViewport().getY() - 1;
	    // rightX and bottomY are just past the viewport, where the right and bottom lines go.
	    int rightX = getViewport().getX() + getViewport().getWidth();
	    int bottomY = getViewport().getY() + getViewport().getHeight();

		    // first the shadow on the left and top sides

			if (printing)
			    g.setColor(Color.BLACK);
			else
			    g.setColor(cShadowBorderLineColor);
				    
	    if (hasLeft) {
		g.drawLine(leftX, notchY + 1, leftX, bottomY);
	    }
	    
	    // if there is no row header just that little line otherwise from the left util the notch
	    
	    if (leftX != notchX) {
		g.drawLine(leftX, notchY, notchX - 1, notchY); // start the corner from 1 to the left of the start of the viewport
	    }
	    
	    // This vertical segment is drawn whether or not the left or top edge is shown.
	    g.drawLine(notchX, notchY, notchX, topY + 1); // start from the notch

	    if (hasTop) {
		g.drawLine(notchX, topY, rightX - 1, topY); // start from the notch
	    }
				
	    // now the highlight (right and bottom)

	    if (!printing)
		g.setColor(cHighlightBorderLineColor);
	    
	    if (hasRight) {
		g.drawLine(rightX, topY, rightX, bottomY - 1); 
	    }
	    
	    // we are starting at the leftX on the bottom so it rejoins the left 
	    // start too low

	    if (hasBottom) 
 	    	g.drawLine(rightX, bottomY, leftX + 1, bottomY);
  	}

	/**
	 * All four edges are shown until setShowBorder turns one off.
	 */
	boolean hasTop = true;
	boolean hasBottom = true;
	boolean hasLeft = true;
	boolean hasRight = true;
    }

    // a viewport that drops its backing store image when the layout changes.

    class Viewport
	extends NotifyingViewport {

	/**
	 * this does normal stuff and if on the EDT, it invalidates the
	 * backing store, otherwise it queues it up to be invalidated on the
	 * EDT as well
	 */

	public void layoutChanged() {
	    // backingStoreImage is only cleared on the event thread. From other threads the clear is
	    // queued, but repaint is requested at once.
	    if (SwingUtilities.isEventDispatchThread()) {
		// a tiny speedup.. if it is called on the EDT go ahead and invalidate it
		backingStoreImage = null;
	    } else {
		SwingUtilities.invokeLater(
		new Runnable() {
		    public void run() {
			// invalidate the cache on the EDT
			backingStoreImage = null;
		    }
		}
		);
	    }
	    repaint();
	}
    }

    /** scrollPane draws a 1 pixel border on right/left and top/bottom since we have 
     *  a border that targets it.  If we dont this scrollpane the margins are 1 pixel off.
     */

    protected class SpecialScrollBar
	extends JScrollPane.ScrollBar {

	public SpecialScrollBar(int orientation) {
	    super(orientation);
	}

	/**
	 * The bar is shifted to cover the pane's 1-pixel outline. A vertical bar at (100, 0, 15, 200)
	 * becomes (101, -1, 15, 202). A horizontal bar moves one pixel left and down and grows two
	 * pixels wider.
	 */
	public void setBounds(int x, int y, int width, int height) {
	    if (getOrientation() == JScrollBar.VERTICAL) {
		y--;
		height += 2;		
		x++;
	    } else {
		x--;
		width += 2;
		y++;
	    }
	    super.setBounds(x, y, width, height);
	}
    }    
}
