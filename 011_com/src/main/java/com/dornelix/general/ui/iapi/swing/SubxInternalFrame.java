package com.dornelix.general.ui.iapi.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Version of the {@link javax.swing.JInternalFrame} which supports non-opaque regions.
 * <p>
 * The regions returned by {@link #calculateNonOpaqueRegions()} are repainted from the parent
 * component whenever the frame paints, so that the parent shows through them.
 * <p>
 * While dragging ({@link #beginDrag()} / {@link #endDrag()}) the frame paints from a cached image.
 */
public class SubxInternalFrame extends JInternalFrame implements PartiallyNonOpaque
{
  /**
   * the list of non opaque rects
   */
  protected transient Rectangle nonOpaqueRects[] = new Rectangle[8];

  /**
   * hold onto our last size to see if it changed
   */
  protected transient Dimension nonOpaqueCachedSize = new Dimension(-1, -1);

  /**
   * Hold onto cached selected state because it effects if you render background
   */
  protected transient boolean cachedSelected = false;

  /**
   * Construct a default {@link JInternalFrame} with non opaque support
   *
   * @param title the title of the internal frame
   * @param resizable whether the frame can be resized
   * @param closable whether the frame can be closed
   * @param maximizable whether the frame can be maximized
   * @param iconifiable whether the frame can be iconified
   */
  public SubxInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
  {
    super(title, resizable, closable, maximizable, iconifiable);
    this.setDoubleBuffered(false);
  }

  /**
   * Get the list of non opaque regions...
   * They are recomputed only when the size or selected state has changed.
   *
   * @see PartiallyNonOpaque#getNonOpaqueRegions()
   */
  @Override
  public Rectangle[] getNonOpaqueRegions()
  {
    // The cache key is only size and selected state. The initial (-1,-1) size guarantees the first
    // call computes. Other changes that alter the regions take effect only after the key changes.
    if(nonOpaqueCachedSize.width!=getWidth() || nonOpaqueCachedSize.height!=getHeight()
    || cachedSelected!=this.isSelected())
    {
      // recompute.. update our size
      nonOpaqueCachedSize.width = getWidth();
      nonOpaqueCachedSize.height = getHeight();
      cachedSelected = isSelected();
      // Later calls return this same array instance until the key changes.
      nonOpaqueRects = calculateNonOpaqueRegions();
    }
    return nonOpaqueRects;
  }

  /**
   * Subclasses can override this method to supply the non opaque regions.
   * {@link #getNonOpaqueRegions()} caches the result of this method (ie it is not called to often)
   *
   * @see #getNonOpaqueRegions()
   * @return the non opaque regions for this internal frame window... default is an EMPTY array
   */
  protected Rectangle[] calculateNonOpaqueRegions()
  {
    return new Rectangle[0];
  }


  /**
   * Painting non opaque regions... this allows me to NOT render non opaque regions
   * in the case I am currently painting non opaque regions...
   */
  private transient boolean paintingNonOpaqueRegions = false;

  /** Image used when dragging to avoid excessive repaint. */
  private Image buffer;
  
  /**
   * Paint the frame into an image which is used for painting until {@link #endDrag()} is called.
   */
  public void beginDrag()
  {
    // With the flag set, paint skips both the cached buffer and the parent regions, and isOpaque
    // reports false. The captured image therefore holds only the frame's own content.
    paintingNonOpaqueRegions = true;
    try
    {
      Image image = createImage(getWidth(), getHeight());
      Graphics g = image.getGraphics();
      paint(g);
      g.dispose();
      buffer = image;
    }
    finally
    {
      // Reset in finally so that a failed capture cannot leave region painting disabled.
      paintingNonOpaqueRegions = false;
    }
  }

  public void endDrag()
  {
    buffer = null;
  }
  
  /**
   * {@inheritDoc}
   *
   * Catch is that when we are painting non opaque regions, then we want to skip the
   * definition of isOpaque until we are not painting those regions...
   */
  @Override
  public boolean isOpaque()
  {
    // Reports non-opaque whenever the flag is set, whatever the opaque property says.
    if(!paintingNonOpaqueRegions && super.isOpaque())
      return true;
    return false;
  }

  /**
   * Paints nothing, so that the parent can show through the non opaque regions.
   */
  @Override
  protected void paintComponent(Graphics g)
  {
  }

  /**
   * Paint ALL of the non opaque regions immediately through the parent's
   * {@link JComponent#paintImmediately(Rectangle)}.
   *
   * @see #paintNonOpaqueRegions(Graphics)
   */
  public void paintNonOpaqueRegionsImmediately()
  {
    paintNonOpaqueRegions(null);
  }

  /**
   * Paint all the non opaque regions to the graphics (passed in) by painting the parent
   * clipped to each region. With a null graphics the parent paints each region immediately.
   *
   * @param g
   * @see #paintNonOpaqueRegionsImmediately()
   */
  public void paintNonOpaqueRegions(Graphics g)
  {
    if(!paintingNonOpaqueRegions)
    {
      // Guards against re-entry. parent.paint paints this frame as a child, and that paint calls
      // back here; the flag ends that recursion.
      paintingNonOpaqueRegions = true;
      try
      {
        // Requires the frame to have a JComponent parent.
        JComponent parent = (JComponent)this.getParent();

        /**
         * If we were given graphics, create a graphics in the parent's coordinates from it
         */
        Graphics parentGraphics = null;
        if(g!=null)
        {
          // Shifts the origin into parent coordinates. Example: a frame at (100,50) maps the
          // parent's origin to (-100,-50) in the frame's graphics.
          parentGraphics  = g.create(-this.getX(), -this.getY(), parent.getWidth(), parent.getHeight());
        }

        // paint all of the non opaque rects
        for(Rectangle r : getNonOpaqueRegions())
        {
          // see if the non opaque region intersects the graphics clip region
          // if so .. paint it
          if(g==null || g.getClipBounds()==null || g.getClipBounds().intersects(r))
          {
            Rectangle parentRect = SwingUtilities.convertRectangle(this, r, parent);

            if(parentGraphics!=null)
            {
              // create child graphics clipped to the region
              // this keeps the parent graphics clean
              Graphics parentGraphics2 = parentGraphics.create();
              parentGraphics2.clipRect(parentRect.x, parentRect.y, parentRect.width, parentRect.height);

              parent.paint(parentGraphics2);
              parentGraphics2.dispose();
            }
            // no graphics passed in.. callin parent.paintImmediately...
            else
            {
              parent.paintImmediately(parentRect);
            }
          }
        }

        // clean up
        if(parentGraphics!=null)
        {
          parentGraphics.dispose();
        }
      }
      finally
      {
        paintingNonOpaqueRegions = false;
      }
    }
  }
  
  @Override
  public void paint(Graphics g)
  {
    // While dragging, the cached image replaces normal painting. During a region paint or the
    // capture in beginDrag, the frame paints live instead.
    if(buffer!=null && !paintingNonOpaqueRegions)
      g.drawImage(buffer, 0, 0, null);
    else
      super.paint(g);
    
    // Regions are painted after the frame body, so the parent shows over the frame in those
    // regions.
    paintNonOpaqueRegions(g);
  }
}
