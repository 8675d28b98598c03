package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.Platform;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.SystemColor;

import javax.swing.JFrame;

/**
 * Extension of {@link JFrame}, that can override various behaviors for purposes of SubX.
 */
public class SubxFrame extends JFrame
{
  public SubxFrame() throws HeadlessException
  {
    super();
  }

  public SubxFrame(GraphicsConfiguration gc)
  {
    super(gc);
  }

  public SubxFrame(String title) throws HeadlessException
  {
    super(title);
  }

  public SubxFrame(String title, GraphicsConfiguration gc)
  {
    super(title, gc);
  }
  
  /**
   * Size recorded at the previous validate. It stays null until the first call, so the first
   * validate never fills anything.
   */
  Dimension lastValidateSize = null;
  /**
   * Overridden to fill the newly exposed area of a grown frame before its root pane is validated
   * (not on OS X).
   */
  @Override
  public void validate()
  {
    if(!Platform.isOSX())
    {
      // Only growth is filled; a shrink or an unchanged size skips the fill. Example: going from
      // 800x600 to 1000x700 fills the strip x 800..1000 at full height, then y 600..700 at full
      // width.
      if(lastValidateSize!=null && (lastValidateSize.width < getSize().width || lastValidateSize.height < getSize().height))
      {
        // If our size is larger, fill in the newly exposed extents with a color
        // until the root pane paints over them.
        Graphics graphics = getGraphics();
        if(graphics!=null)
        {
          graphics.setColor(SystemColor.activeCaptionBorder);
          if(lastValidateSize.width < getSize().width)
            graphics.fillRect(lastValidateSize.width, 0, getSize().width-lastValidateSize.width, getSize().height);
          if(lastValidateSize.height < getSize().height)
            graphics.fillRect(0, lastValidateSize.height, getSize().width, getSize().height-lastValidateSize.height);
  
          // discard graphics context.. the next paint will need a new one.
          graphics.dispose();
        }
      }
      // Recorded on every non-OS X call, so the next validate compares against this size.
      lastValidateSize = getSize();
    }
    
    // do normal super's validate
    super.validate();
  }
}
