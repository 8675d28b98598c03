/*
 * Sizes a desktop pane held in a JScrollPane so that its preferred size covers the visible area
 * plus every visible internal frame, and switches the scroll pane's bars between always and never
 * to match. Each added child gets this pane as its component listener, and its moves, resizes,
 * shows and hides, as well as the end of a drag, run handleSizeChange. That method computes a
 * size, stores it as the preferred size and then updates the scroll-bar policies. The scroll-bar
 * switch noScrollBars is static, so every instance shares it, and each constructor reloads it from
 * the user preferences.
 */
package com.dornelix.document.ui.iapi;

import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.general.ui.iapi.swing.SubxDesktopPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.prefs.Preferences;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class SubxScrollableDesktopPane extends SubxDesktopPane implements ComponentListener,Scrollable 
{
  XDocumentFrame parentFrame;
  /**
   * Shared by all instances; when true the getScrollableTracks methods always return true, so no
   * bars are shown. Set by setUseScrollers and getUseScrollers.
   */
  private static boolean noScrollBars = false;
  /**
   * False when the last size given to handleScrollBars exceeded the scroll pane's size in either
   * dimension.
   */
  private boolean scrollableTracks = true;
  /**
   * Set by notifyFrameMaximized and cleared by notifyFrameUnmaximized; while true the pane tracks
   * the viewport and bars stay off.
   */
  private boolean isMaximized = false;
  public static final String cUseDesktopScollersKey = "use-desktop-scrollers";
  
  public SubxScrollableDesktopPane(XDocumentFrame frame)
  {
	super();
	parentFrame = frame;
	// The stored preference is read with the current session value as its default, so a missing
	// key leaves the shared flag unchanged.
	getUseScrollers(DocumentUIApplication.runningInstance().getDocumentApplication().getUserPreferences());
  }
  
  public void componentHidden(ComponentEvent e) 
  {
    // Events whose source is the parent are ignored; only a child being hidden changes the area to
    // cover.
    if (e.getComponent() != getParent())
    {
      handleSizeChange(false);
    }
  }

  public void componentMoved(ComponentEvent e) 
  {
    // Moves during a drag are skipped, and setIsDragging(false) recomputes once the drag ends.
    if (e.getComponent() != getParent() && !isDragging())
    {
      handleSizeChange(false);
    }
}

  public void componentResized(ComponentEvent e) 
  {
    // A resize of the parent forces the size to start from the parent's full size rather than from
    // the visible viewport area.
    if (e.getComponent() == getParent())
    {
      handleSizeChange(true);
    }
    else if (!isDragging())
    {
      handleSizeChange(false);
    }
  }
  
  public void componentShown(ComponentEvent e) 
  {
    if (e.getComponent() != getParent())
    {
      handleSizeChange(false);
    }
  }

  public void handleSizeChange(boolean force)
  {
    if (isDisplayable())
    {
      Dimension size = computeSize(force);
      setPreferredSize(size);
      handleScrollBars(size);
    }
  }

	protected void handleScrollBars(Dimension size) 
	{
		Dimension paneSize = getScrollParent().getSize();
		// Example: a size of 1050x700 in a 900x700 scroll pane fails the width test, so
		// scrollableTracks becomes false.
		if (size.width <= paneSize.width && size.height <= paneSize.height) 
		{
			scrollableTracks = true;
		} 
		else 
		{
		    scrollableTracks = false;
        }
        
        Dimension vsize = getScrollParent().getViewport().getSize();
		if (size.width > vsize.width)
		{
			// A bar is set to ALWAYS only when the size exceeds the viewport and tracking is off.
			// Tracking stays on when scrollers are disabled or a frame is maximized, which keeps
			// the bar at NEVER.
			setScrollBarPolicy(!getScrollableTracksViewportHeight(), true);
		} 
		else
		{
		    setScrollBarPolicy(false, true);
        }
        
		if (size.height > vsize.height)
		{
		    setScrollBarPolicy(!getScrollableTracksViewportWidth(), false);
		}
		else
		{
            setScrollBarPolicy(false, false);
		}
		// Revalidation makes the scroll pane lay out again with the new preferred size and
		// policies.
		revalidate();
	}
    
  protected void setScrollBarPolicy(boolean visible, boolean horizontal) 
  {
    JScrollPane parentScrollPane = getScrollParent();
    if (horizontal) 
    {
      // The policy is only set when it differs, which avoids a needless relayout.
      int sbp = visible ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
      if (parentScrollPane.getHorizontalScrollBarPolicy() != sbp) 
      {
          parentScrollPane.setHorizontalScrollBarPolicy(sbp);
      }
    } 
    else 
    {
      int sbp = visible ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER;
      if (parentScrollPane.getVerticalScrollBarPolicy() != sbp) 
      {
          parentScrollPane.setVerticalScrollBarPolicy(sbp);
      }
    }
  }

  protected void addImpl(Component comp, Object constraints, int index)
  {
	super.addImpl(comp, constraints, index);
    // Every child reports its events to this pane; remove(int) detaches the listener again.
    comp.addComponentListener(this);
  }
  
  private void grow(Rectangle aRect)
  {
    // Works on a copy. Example: a preferred size of 800x600 and a rect at x=700 with width 200
    // give width 900; the height stays unless y+height exceeds 600.
    Dimension size = new Dimension(getPreferredSize());
    boolean setSize = false;

    if (aRect.x + aRect.width > size.width) 
    {
      size.width = aRect.x + aRect.width;
      setSize = true;
    }
    if (aRect.y + aRect.height > size.height) 
    {
      size.height = aRect.y + aRect.height;
      setSize = true;
    }
    // The size is only ever enlarged here, and bars are updated only when the rectangle reaches
    // past it.
    if (setSize)
    {
    	setPreferredSize(size);
      handleScrollBars(size);
    }
  }

  private Dimension computeSize(boolean absolute)
  {
    Dimension preferredSize;
    // Start from the parent or visible viewport size; without a parent use the default content size.
    if (getParent() != null) 
    {
      if (absolute)
      {
        preferredSize = getParent().getSize();
      }
      else
      {
        // The viewport bounds are converted into this pane's coordinates. Example: own bounds of
        // 1000x800 and a 900x700 viewport give a start of 900x700, the smaller value in each
        // dimension.
        Rectangle viewBounds = getScrollParent().getViewport().getBounds(); 
        Rectangle bounds = getBounds();
        viewBounds = SwingUtilities.convertRectangle(getParent(), viewBounds, this);
        preferredSize = 
            new Dimension(Math.min(bounds.width, viewBounds.width), Math.min(bounds.height, viewBounds.height));
      }
    }
    else 
    {
      // Before the pane has a parent it starts from the frame's default content size; the cast
      // requires the frame to be a DocumentFrame.
      preferredSize = ((DocumentFrame)parentFrame).defaultContentSize();
    }
    // Grow to width of all frames.
    JInternalFrame[] frames = getAllFrames();
    int end = frames.length;
    for (int ct = 0; ct < end; ct++) 
    {
      // Hidden frames do not enlarge the area. Example: starting at 900x700, a visible frame at
      // x=850 with width 200 widens the size to 1050.
      if (frames[ct].isVisible()) 
      {
        Rectangle rect = frames[ct].getBounds();
        
        if (rect.x + rect.width > preferredSize.width) 
        {
          preferredSize.width = rect.x + rect.width;
        }
        if (rect.y + rect.height > preferredSize.height) 
        {
          preferredSize.height = rect.y + rect.height;
        }
      }
    }
    return preferredSize;
  }
  
  private JScrollPane getScrollParent()
  {
    Component p;
    // Walks up the ancestors to the nearest JScrollPane and returns null when there is none.
    for (p = getParent(); p != null && !(p instanceof JScrollPane); p = p.getParent())
    {
    }
    return (JScrollPane)p;
  }
  
  public void remove(int index)
  {
    Component comp = getComponent(index);
    comp.removeComponentListener(this);
    super.remove(index);
  }

  public Dimension getPreferredScrollableViewportSize() 
  {
    return getPreferredSize();
  }
  
  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) 
  {
	// Block and unit scrolling both move a fixed 5 pixels, whatever the orientation or direction.
	return 5;
  }
  
  public boolean getScrollableTracksViewportHeight() 
  {
	// Returns false only when scrollers are enabled, the content exceeded the scroll pane and no
	// frame is maximized; otherwise the pane is stretched to the viewport.
	if (!noScrollBars && !scrollableTracks && !isMaximized)
	{
		return false;
	}
	return true;
  }
  
  public boolean getScrollableTracksViewportWidth() 
  {
	if (!noScrollBars && !scrollableTracks && !isMaximized)
	{
		return false;
	}
    return true;
  }
  
  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) 
  {
	return 5;
  }

  public void scrollRectToVisible(Rectangle aRect) 
  {
	// The preferred size grows first, so the rectangle lies inside the scrollable area before the
	// default scrolling runs.
	grow(aRect);
	super.scrollRectToVisible(aRect);
  }

  public void setIsDragging(boolean b) 
  {
    super.setIsDragging(b);
    if (!b)
    {
      handleSizeChange(false);
    }
  }
  
  public void notifyFrameMaximized()
  {
	  isMaximized = true;
  }
  
  public void notifyFrameUnmaximized()
  {
	  isMaximized = false;
  }

  
    /**
     * Set whether the pane will have scroll bars when it is required or not.
     * @param preferences A preferences object.
     * @param useScrollers If false, the pane will never show scroll bars.
     */
    public static void setUseScrollers(
            Preferences preferences,
            boolean useScrollers) {
        // Changes the flag for all panes at once and stores the choice under
        // cUseDesktopScollersKey.
        noScrollBars = !useScrollers;
        preferences.putBoolean(cUseDesktopScollersKey, useScrollers);
    }
  
    /**
     * Get whether the pane will have scroll bars when it is required or not.
     * @param preferences A preferences object. Default is the current session setting.
     * @return If false, the pane will never show scroll bars.
     */
    public static boolean getUseScrollers(Preferences preferences) {
        noScrollBars = !preferences.getBoolean(cUseDesktopScollersKey, isUseScrollers());
        return !noScrollBars;
    }
  
    /**
     * Get whether the pane will have scroll bars when it is required or not for
     * this session, but does not affect application preferences.
     * @return If false, the pane will never show scroll bars.
     */
    public static boolean isUseScrollers() {
        return !noScrollBars;
    }
  
}
