package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;

/**
 * A convenience extension of the {@link IconButton} class which 
 * draws a rollover shading for the button.
 */
public class IconRolloverButton extends IconButton 
{
  public IconRolloverButton(Action action) 
  {
    super(action);
    // Runs after the super constructor, so the icon from the Action or the argument is already
    // installed and can be grayed.
    initButton();
  }

  public IconRolloverButton(Icon icon) 
  { 
    super(icon);
    initButton();
  }
  
  protected void initButton()
  {
    //Use a small empty border around the icon.
    setBorder(new EmptyBorder(2, 2, 2, 2));

    //If the icon provided to the button is an ImageIcon, we have a simple path
    //for grayscale the icon to create a disabled icon.
    if (getIcon() instanceof ImageIcon)
    {
      ImageIcon icon = (ImageIcon)getIcon();
      ImageIcon grayedOut = UIUtilities.createGrayedImageIcon(icon.getImage());
      setDisabledIcon(grayedOut);
    }
  }   

  @Override
  public void paintComponent(Graphics g)
  {
    // The background goes first so the icon and text painted by super land on top of the shading.
    paintBackground(g);
    super.paintComponent(g);
  }
  
  protected void paintBackground(Graphics g)
  {
    //Paint based on the parent component's background, ignoring whatever the
    //button itself provides, unless the button has no parent.
    Color parentBackground = null;
    if (getParent() != null)    
      parentBackground = getParent().getBackground();
    else
      parentBackground = getBackground();
    // With no color to base a shade on, nothing is painted and the button stays transparent.
    if (parentBackground == null)
      return;

    Color paintColor = null;
    if (isEnabled())
    {
      // Armed is checked before rollover, so a press shows the darker shade even while the pointer
      // hovers.
      if (getModel().isArmed())
      {
        paintColor = ColorUtilities.darker(parentBackground, 0.8f);
      }
      else if (isRolloverEnabled() && getModel().isRollover())
      {
        paintColor = ColorUtilities.soverColor(
            parentBackground,
            Color.LIGHT_GRAY, 
            0.5f);
      }
    }
    else if (isOpaque())
    {
      //If disable state, and if this button has been configured with opacity, we'll
      //paint the enclosing container color.  If opacity is false, the button naturally
      //will not paint anything.
      paintColor = parentBackground;
    }
    
    //If we have a paint color, paint the bounds of this component.
    if (paintColor != null)
    {
      g.setColor(paintColor);
      g.fillRect(0, 0, getWidth(), getHeight());
    }
  }
}
