package com.sytalin.chartgrid.ui.internal;

import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.security.AccessController;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Used to display animation from snapshot in source component to destination component.
 * Callback is used to do UI setup that must be initialized to display the new component. 
 */
public class ZoomTransition
    extends JComponent
{
  /**
   * Snapshots the parent before and after the callback installs the destination component,
   * then animates between them. The animation is skipped when suppressed or for areas over 1280x1024.
   * Example: To zoom from a cell to the screen,
   *   pass the small rectangle and the size of the component (the big screen), then
   *   pass a callback that sets the layout for the big screen content.
   */
  public static void zoom(final Component parent, Rectangle bigBounds, Rectangle smallBounds, boolean grow, Callback callback)
  {
    // Large areas and the suppress property skip the animation. The destination is still
    // installed, laid out and repainted.
    if (cSuppressZoom || bigBounds.width > 1280 || bigBounds.height > 1024)
    {
      // No animation: install the destination component directly.
      callback.installDestinationComponent();
      parent.invalidate();
      parent.validate();
      parent.repaint();
      return;
    }

    final long start = System.currentTimeMillis();
    BufferedImage b0, b1;
    // Each snapshot must be taken after invalidate/validate so the new layout is painted. b0 is
    // always the static background and b1 the mover. Grow fades the new view in over the old one.
    // Shrink keeps the old big view as the mover and fades it out over the new one.
    if (grow)
    {
      b0 = snap(parent, bigBounds);
      callback.installDestinationComponent();
      parent.invalidate();
      parent.validate();
      b1 = snap(parent, bigBounds);
    }
    else
    {
      b1 = snap(parent, bigBounds);
      callback.installDestinationComponent();
      parent.invalidate();
      parent.validate();
      b0 = snap(parent, bigBounds);
    }
    final Screen screen = new Screen(bigBounds, smallBounds, b0, b1, grow);
    final JLayeredPane layered =
      (JLayeredPane) SwingUtilities.getAncestorOfClass(JLayeredPane.class, parent);
    screen.setBounds(SubxSwingUtilities.convertRectangle(parent, bigBounds, layered));
    layered.add(screen, JLayeredPane.DRAG_LAYER);
    screen.repaint();
    // About 15 ticks at 12 ms or more each, so the animation takes at least roughly 180 ms.
    final Timer timer = new Timer(cDelayMillis, null);
    timer.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        screen.update();

        // After playback done, remove the screen and stop the timer.
        if (screen.progress >= 1.0)
        {
          layered.remove(screen);
          parent.repaint();
          timer.stop();

          if (cTiming)
          {
            long end = System.currentTimeMillis();
            System.out.println("TOTAL: " + (end - start));
          }
        }
      }
    });
    timer.setRepeats(true);
    timer.start();
  }

  private static class Screen
      extends JComponent
  {
    public Screen(Rectangle bigBounds, Rectangle smallBounds, BufferedImage background, BufferedImage mover,
                  boolean grow)
    {
      this.bigBounds = bigBounds;
      this.smallBounds = smallBounds;
      this.background = background;
      this.mover = mover;
      this.grow = grow;
      setOpaque(true);
    }

    @Override
    public void paintComponent(Graphics graphics)
    {
      Graphics2D g = (Graphics2D) graphics.create();
      // The snapshots are bigBounds-sized. Scaling fits them to whatever size the overlay was
      // given.
      double xScale = (double) getWidth() / bigBounds.width;
      double yScale = (double) getHeight() / bigBounds.height;
      g.scale(xScale, yScale);

      // Draw background.
      g.drawImage(background,
        0, 0, bigBounds.width, bigBounds.height,
        0, 0, bigBounds.width, bigBounds.height, null);

      // Draw mover.
      if (grow)
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) progress));
      else
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1.0 - progress)));
      Rectangle current;
      if (grow)
      {
        // Grow: the mover's rectangle moves from smallBounds to bigBounds. Subtracting
        // bigBounds.x/y puts it in the snapshot's own coordinates. Example: small (100,50,40,30),
        // big (0,0,400,300), progress 0.5 gives x = 100 + (0-100)*0.5 - 0 = 50 and width = 40 +
        // 360*0.5 = 220. At progress 1 the result is (0,0,400,300).
        current = (Rectangle) smallBounds.clone();
        current.x =
          (int) (current.x + ((bigBounds.x - smallBounds.x) * progress - bigBounds.x)); // Move left toward 0
        current.y =
          (int) (current.y + ((bigBounds.y - smallBounds.y) * progress - bigBounds.y)); // Move up toward 0
        current.width = (int) (current.width + (bigBounds.width - smallBounds.width) * progress);
        current.height = (int) (current.height + (bigBounds.height - smallBounds.height) * progress);
      }
      else
      {
        // Shrink mirrors grow. At progress 0 the rectangle is (0,0,big size), and at 1 it is
        // smallBounds offset by -bigBounds.x/y.
        current = (Rectangle) bigBounds.clone();
        current.x =
          (int) (current.x + ((smallBounds.x - bigBounds.x) * progress - bigBounds.x)); // Move right toward small left
        current.y =
          (int) (current.y + ((smallBounds.y - bigBounds.y) * progress - bigBounds.y)); // Move down toward small top
        current.width = (int) (current.width + (smallBounds.width - bigBounds.width) * progress);
        current.height = (int) (current.height + (smallBounds.height - bigBounds.height) * progress);
      }
      g.drawImage(mover,
        current.x, current.y, current.x + current.width, current.y + current.height,
        0, 0, bigBounds.width, bigBounds.height, null);
      g.dispose();
    }

    public void update()
    {
      // Clamped so the timer's progress >= 1.0 test is reached even when 15 additions of 1/15 fall
      // just short of 1.0.
      progress = Math.min(1.0, progress + 1.0 / cSteps);
      repaint();
    }

    Rectangle bigBounds;
    Rectangle smallBounds;
    BufferedImage background;
    BufferedImage mover;
    boolean grow; // else shrink
    double progress; // in range 0-1. 0=initial state, 1=final state
  }

  private static BufferedImage snap(Component parent, Rectangle bounds)
  {
    GraphicsConfiguration gc = parent.getGraphicsConfiguration();
    BufferedImage buffer = gc.createCompatibleImage(bounds.width, bounds.height, Transparency.BITMASK);
    Graphics g = buffer.getGraphics();
    // The image is bounds-sized. Translating makes bounds.x/y land at the image origin.
    g.translate(-bounds.x, -bounds.y);
    parent.paint(g);
    g.dispose();
    return buffer;
  }

  public interface Callback
  {
    /**
     * Sets up the UI immediately before the new component is drawn.
     */
    void installDestinationComponent();
  }

  private static boolean cTiming = AccessController.doPrivileged(
      Priv.getBooleanSystemProperty("com.sytalin.chartgrid.ZoomTransition.Timing"));
  private static boolean cSuppressZoom = AccessController.doPrivileged(
      Priv.getBooleanSystemProperty("com.sytalin.chartgrid.ZoomTransition.Suppress"));

  private static int cSteps = 15; // Number of steps in the animation
  private static int cDelayMillis = 12; // Delay between steps (plus work time for each step)
}
